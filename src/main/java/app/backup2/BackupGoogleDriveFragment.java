/*
 * Backs up the local gpx track files to a Drive folder named "demo.tripmeter" when the backup
 * button on this fragment is tapped. A tap opens a non-cancelable progress dialog. A worker thread
 * lists the gpx files, then builds a DriveService from the last signed-in Google account and
 * searches for the folder, creating it when none is found. Once a folder id is held in remoteIds,
 * uploadFiles sends the files one at a time, each upload starting only after the previous Drive
 * Task completes, and reports progress through UploadCallback. Error paths dismiss the dialog with
 * a toast; the done paths show the animated hook icon.
 */
package app.backup2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.FileList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.utils.AppHelper;
import app.drive.CreateFolderTask;
import app.drive.DriveService;
import app.drive.QueryFilesTask;
import app.util.ClickFilter;
import app.track.FileUtils;
import app.util.AnalyticsLogger;
import luo.customview.HookIcon;
import luo.speedometergpspro.R;

    /**
     * Fragment whose public status views are written from the click handler and its nested
     * listeners; they are assigned only in onCreateView, so the backup flow relies on the view
     * having been created.
     */
    public class BackupGoogleDriveFragment extends Fragment {
        /**
         * Log tag passed to AppHelper.printPair, by the click flow and by the static uploadFiles
         * alike.
         */
        public static final String TAG = BackupGoogleDriveFragment.class.getSimpleName();
        /**
         * Shows the name of the file currently being uploaded; it is cleared at the start of each
         * backup.
         */
        public TextView itemNameView;
        /**
         * Shows the "n/total" upload counter, or the no_file_need_to_backup text when there is
         * nothing to send.
         */
        public TextView fileCountView;
        /**
         * Completion mark: hidden when a backup starts, then made visible with its animator
         * started when a run ends without an error.
         */
        public HookIcon hookIcon;
        @Override
        public void onCreate (Bundle savedInstanceState) {
            super.onCreate (savedInstanceState);
        }

        /**
         * Inflates the fragment layout, keeps the three status views in fields and attaches the
         * backup click handler; no Drive work starts until the button is tapped.
         */
        @Override
        public View onCreateView (final LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
            View root = inflater.inflate (R.layout.fragment_backup_google_drive, container, false);

            itemNameView = root.findViewById (R.id.tv_file_name);
            fileCountView = root.findViewById (R.id.tv_file_count);
            hookIcon = root.findViewById (R.id.progress_complete);

            //--- Backup button: upload the local gpx files to the app folder on Google Drive ---//
            root.findViewById (R.id.ib_backup).setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    // A tap is dropped whenever ClickFilter.isFastClick returns true for this
                    // button's id; otherwise each tap builds a new dialog and a new backup run.
                    if (ClickFilter.isFastClick(v.getId())) {
                        return;
                    }
                    // The dialog shows three values: tv_database gets the total number of gpx
                    // files, tv_file the number uploaded so far, and the NumberProgressBar a 0 to
                    // 100 percentage.
                    final View dialogView = inflater.inflate (R.layout.dialog_backup_android_q_google_drive, null);
                    final TextView gpxTotalView = dialogView.findViewById (R.id.tv_database);
                    final TextView gpxNumberView = dialogView.findViewById (R.id.tv_file);
                    final NumberProgressBar numberProgressBar = dialogView.findViewById (R.id.number_progress_bar);
                    numberProgressBar.setMax(100);
                    final ProgressBar progressBar = dialogView.findViewById (R.id.pb_dialog);

                    // The dialog is built non-cancelable so it cannot be closed while the search,
                    // folder creation or uploads run; the later ending paths switch it back with
                    // setCancelable(true).
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    builder.setView (dialogView);
                    final AlertDialog dialog = builder.create();
                    dialog.show ();
                    // Status views from an earlier run are cleared and the hook icon hidden before
                    // the new run reports anything.
                    fileCountView.setText ("");
                    itemNameView.setText ("");
                    hookIcon.setVisibility (View.INVISIBLE);

                    //--- Folder holding the gpx files ---//
                    final String BASE_FOLDER = FileUtils.getAppDataDir(getContext())
                            + getString (R.string.app_folder) + File.separator
                            + getString (R.string.gpx_folder);

                    // The folder path is the app data directory followed by the app_folder and
                    // gpx_folder strings; when it does not exist the run ends at once, showing
                    // zero counts, a full bar and the hook icon, and the dialog is dismissed right
                    // after being shown.
                    if (!FileUtils.exists(BASE_FOLDER)) {
                        //--- No gpx folder, so nothing to back up ---//
                        fileCountView.setText (R.string.no_file_need_to_backup);
                        gpxNumberView.setText ("0");
                        gpxTotalView.setText ("0");
                        numberProgressBar.setProgress (100);
                        progressBar.setVisibility(View.INVISIBLE);
                        dialog.setCancelable (true);
                        dialog.dismiss ();
                        hookIcon.setVisibility (View.VISIBLE);
                        hookIcon.animator.start();
                    }
                    else {
                        //--- There is gpx path => Check number of gpx file (0 => No file to backup) ---//
                        //--- Get names of gpx files in gpx folder ---//
                        // Taken here, on the UI thread: once the fragment is detached,
                        // getActivity() and getContext() are null on the worker thread.
                        final Activity activity = getActivity ();
                        // The file listing and the start of the Drive search happen off the UI
                        // thread; the size of the listing decides between the empty path and the
                        // Drive path.
                        Thread thread = new Thread (new Runnable () {
                            @Override
                            public void run () {
                                ArrayList<String> fileNameList = new ArrayList<> ();
                                // collectFileNames fills fileNameList with the names found under
                                // BASE_FOLDER for the "gpx" extension; these names later serve
                                // uploadFiles both as remote names and as the source of the local
                                // paths.
                                FileUtils.collectFileNames(BASE_FOLDER, "gpx", fileNameList);
                                //--- No gpx file means nothing to back up ---//
                                final int numberOfGpx = fileNameList.size();
                                if (numberOfGpx == 0) {
                                    // Views may only be touched on the UI thread, so the empty
                                    // result is posted there.
                                    activity.runOnUiThread (new Runnable () {
                                        @Override
                                        public void run () {
                                            fileCountView.setText (R.string.no_file_need_to_backup);
                                            gpxNumberView.setText ("0");
                                            gpxTotalView.setText ("0");
                                            numberProgressBar.setProgress (100);
                                            progressBar.setVisibility(View.INVISIBLE);
                                            dialog.setCancelable (true);
                                            dialog.dismiss ();
                                            hookIcon.setVisibility (View.VISIBLE);
                                            hookIcon.animator.start();
                                        }
                                    });
                                }
                                else {
                                    // remoteIds starts empty and receives a single folder id,
                                    // either from the search or from folder creation, and the list
                                    // is passed as is to every driveService.uploadFile call.
                                    final List<String> remoteIds = new ArrayList<> ();
                                    // The Drive service is built from the last signed-in account;
                                    // when there is none the hosting activity is finished and no
                                    // Drive request is made.
                                    final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount (activity);
                                    if (account == null) {
                                        activity.finish ();
                                    }
                                    else {
                                        //--- Add the google drive service api.  Use credential to access the Drive REST API. ---//
                                        final DriveService driveService = new DriveService (
                                                AnalyticsLogger.createDriveService(activity, account)
                                        );
                                        //--- Search the folders with the app name; the first one found is used ---//
                                        driveService.findFolders ("demo.tripmeter", "files(id,name)")
                                                .addOnSuccessListener (new OnSuccessListener<FileList> () {
                                                    @Override
                                                    public void onSuccess (FileList fileList) {
                                                        AppHelper.printPair (TAG, "queryFoldersByName=onSuccess");
                                                        // A null FileList is handled like a network failure;
                                                        // across this flow the numeric prefix of each toast,
                                                        // 0 to 3, tells which stage stopped the run.
                                                        if (fileList == null) {
                                                            //--- Query failed: Probably not connected to Google (network issue) ---//
                                                            dialog.setCancelable (true);
                                                            dialog.dismiss ();
                                                            AnalyticsLogger.showToast(activity, "0:Check network : queryFoldersByName", Toast.LENGTH_LONG);
                                                        } else {
                                                            List<com.google.api.services.drive.model.File> folderList = fileList.getFiles ();
                                                            // When several folders share the name, only the
                                                            // first returned id is used, so uploads go to that
                                                            // one folder.
                                                            if (folderList != null && folderList.size () > 0) {
                                                                remoteIds.add (fileList.getFiles ().get (0).getId ());     //--- Use the first folder ---//
                                                                AppHelper.printPair (TAG, "remoteParentFolderId=" + remoteIds.get (0));
                                                            }

                                                            //--- Prepare for the folder to upload files to google drive ---//
                                                            //---     remoteIds list may be 0 (not existed), or >=1 (existed, and use first one) ---//
                                                            if (remoteIds.size () == 0) {
                                                                //--- Create a folder with the app name ---//
                                                                TaskCompletionSource<String> createFolderSource = new TaskCompletionSource<> ();
                                                                // CreateFolderTask runs on the service's own
                                                                // executor and completes createFolderSource, whose
                                                                // Task drives the listeners below; a null id from it
                                                                // is handled the same way as a null search result.
                                                                driveService.executor.execute (new CreateFolderTask (driveService, "demo.tripmeter", createFolderSource));
                                                                createFolderSource.getTask ()
                                                                        .addOnSuccessListener (new OnSuccessListener<String> () {
                                                                            @Override
                                                                            public void onSuccess (String createdFolderId) {
                                                                                if (createdFolderId == null) {
                                                                                    //--- Query failed: Probably not connected to Google (network issue) ---//
                                                                                    dialog.setCancelable (true);
                                                                                    dialog.dismiss ();
                                                                                    AnalyticsLogger.showToast(activity, "0:Check network : createFolder", Toast.LENGTH_LONG);
                                                                                }
                                                                                else {
                                                                                    // The new folder id fills the still empty remoteIds,
                                                                                    // so the uploads go into the folder just created.
                                                                                    remoteIds.add (createdFolderId);
                                                                                    //--- Start uploading gpx files to folder
                                                                                    List<String> files = fileNameList;
                                                                                    // totalFiles equals fileNameList.size(), which is at
                                                                                    // least 1 here because the empty case was handled
                                                                                    // before any Drive call.
                                                                                    final int totalFiles = files.size ();
                                                                                    gpxTotalView.setText ("" + totalFiles);
                                                                                    fileCountView.setText ("0/" + totalFiles);
                                                                                    // The counters are one-element arrays so the
                                                                                    // anonymous callback can change their contents while
                                                                                    // the captured references stay final; successCount
                                                                                    // is shown in tv_file after each successful upload.
                                                                                    final int[] successCount = {0};
                                                                                    final int[] failCount = {0};
                                                                                    final UploadCallback progressCallback = new UploadCallback() {
                                                                                        @Override
                                                                                        public void onFileStarted(int index, String fileName) {
                                                                                            // The zero-based index is turned into a one-based
                                                                                            // position before use; for 3 files, index 0 shows
                                                                                            // "1/3" and 1*100/3 = 33 percent, index 2 shows
                                                                                            // "3/3" and 100, so the bar reaches 100 when the
                                                                                            // last upload starts rather than when it ends.
                                                                                            fileCountView.setText ((index += 1) + "/" + totalFiles);
                                                                                            itemNameView.setText (fileName);
                                                                                            numberProgressBar.setProgress (index * 100 / totalFiles);
                                                                                        }

                                                                                        @Override
                                                                                        public void onFileSucceeded(int index, String fileName) {
                                                                                            successCount[0]++;
                                                                                            gpxNumberView.setText ("" + successCount[0]);
                                                                                        }

                                                                                        @Override
                                                                                        public void onFileFailed(int index, String fileName) {
                                                                                            failCount[0]++;
                                                                                        }

                                                                                        @Override
                                                                                        public void onAllDone() {
                                                                                            // The dialog is not dismissed here: it stays open
                                                                                            // with the final counts, but becomes cancelable, its
                                                                                            // spinner is removed and the hook icon animation
                                                                                            // plays.
                                                                                            dialog.setCancelable (true);
                                                                                            progressBar.setVisibility(View.GONE);
                                                                                            hookIcon.setVisibility (View.VISIBLE);
                                                                                            hookIcon.animator.start();
                                                                                        }
                                                                                    };
                                                                                    //--- Start recursive uploading from index 0 ---//
                                                                                    uploadFiles (
                                                                                            BackupGoogleDriveFragment.this,
                                                                                            activity,
                                                                                            driveService,
                                                                                            files,
                                                                                            0,
                                                                                            remoteIds,
                                                                                            progressCallback
                                                                                    );
                                                                                }
                                                                            }
                                                                        })
                                                                        .addOnFailureListener (new OnFailureListener () {
                                                                            @Override
                                                                            public void onFailure (Exception e) {
                                                                                // A failed creation Task ends the run with the "2:"
                                                                                // toast before any file has been uploaded.
                                                                                dialog.setCancelable (true);
                                                                                dialog.dismiss ();
                                                                                AnalyticsLogger.showToast(activity, "2:Create App folder failed", Toast.LENGTH_LONG);
                                                                            }
                                                                        })
                                                                ;
                                                            }
                                                            else {
                                                                //--- Query the gpx files already in the app folder ---//
                                                                TaskCompletionSource<List<String>> queryFilesSource = new TaskCompletionSource<> ();
                                                                // QueryFilesTask is given the found folder id, the
                                                                // ".gpx" filter and the id and name fields, and
                                                                // completes queryFilesSource; on success the upload
                                                                // starts from index 0 with the full local list.
                                                                driveService.executor.execute (new QueryFilesTask (driveService, remoteIds.get (0), ".gpx", "files(id,name)", queryFilesSource));
                                                                queryFilesSource.getTask ()
                                                                        .addOnSuccessListener (new OnSuccessListener<List<String>> () {
                                                                            @Override
                                                                            public void onSuccess (List<String> remoteFileList) {
                                                                                //--- Start uploading gpx files to folder
                                                                                List<String> files = fileNameList;
                                                                                // The counter and callback setup match the
                                                                                // folder-created branch: the counter reads "0/total"
                                                                                // before the first file starts.
                                                                                final int totalFiles = files.size ();
                                                                                gpxTotalView.setText ("" + totalFiles);
                                                                                fileCountView.setText ("0/" + totalFiles);
                                                                                final int[] successCount = {0};
                                                                                final int[] failCount = {0};
                                                                                final UploadCallback progressCallback = new UploadCallback () {
                                                                                    @Override
                                                                                    public void onFileStarted (int index, String fileName) {
                                                                                        // Same mapping as in the created-folder branch:
                                                                                        // index 1 among 4 files shows "2/4" and a bar at
                                                                                        // 1*100/4... corrected to the one-based value,
                                                                                        // 2*100/4 = 50.
                                                                                        fileCountView.setText ((index += 1) + "/" + totalFiles);
                                                                                        itemNameView.setText (fileName);
                                                                                        numberProgressBar.setProgress (index * 100 / totalFiles);
                                                                                    }

                                                                                    @Override
                                                                                    public void onFileSucceeded (int index, String fileName) {
                                                                                        successCount[0]++;
                                                                                        gpxNumberView.setText ("" + successCount[0]);
                                                                                    }

                                                                                    @Override
                                                                                    public void onFileFailed (int index, String fileName) {
                                                                                        failCount[0]++;
                                                                                    }

                                                                                    @Override
                                                                                    public void onAllDone () {
                                                                                        dialog.setCancelable (true);
                                                                                        progressBar.setVisibility(View.GONE);
                                                                                        hookIcon.setVisibility (View.VISIBLE);
                                                                                        hookIcon.animator.start();
                                                                                    }
                                                                                };

                                                                                //--- Start recursive uploading from index 0 ---//
                                                                                uploadFiles (
                                                                                        BackupGoogleDriveFragment.this,
                                                                                        activity,
                                                                                        driveService,
                                                                                        files,
                                                                                        0,
                                                                                        remoteIds,
                                                                                        progressCallback
                                                                                );
                                                                            }
                                                                        })
                                                                        .addOnFailureListener (new OnFailureListener () {
                                                                            @Override
                                                                            public void onFailure (Exception e) {
                                                                                // A failed folder listing ends the run with the "3:"
                                                                                // toast before any upload.
                                                                                dialog.setCancelable (true);
                                                                                dialog.dismiss ();
                                                                                AnalyticsLogger.showToast(activity, "3:queryFiles files failed", Toast.LENGTH_LONG);
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    } // onSuccess (FileList fileList)
                                                }) // .addOnSuccessListener (new OnSuccessListener<FileList> ()
                                                .addOnFailureListener (new OnFailureListener () {
                                                    @Override
                                                    public void onFailure (Exception e) {
                                                        // The search Task itself failed, so no folder id
                                                        // exists; the run stops with the "1:" toast.
                                                        dialog.setCancelable (true);
                                                        dialog.dismiss ();
                                                        AnalyticsLogger.showToast(activity, "1:Search App folder failed", Toast.LENGTH_LONG);
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                        // The worker thread ends after the listing and after starting the search
                        // Task; the rest of the run continues in Task listeners.
                        thread.start();
                    }

                } // public void onClick
            }); // Backup click listener

            return root;
        }

        //--- Helper interface for callbacks ---//
        public interface UploadCallback {
            /**
             * Called before each upload with the file's zero-based position and its name.
             */
            void onFileStarted(int index, String fileName);
            /**
             * Called when that file's upload Task succeeds.
             */
            void onFileSucceeded(int index, String fileName);
            /**
             * Called when that file's upload Task fails; the chain still moves on to the next
             * file.
             */
            void onFileFailed(int index, String fileName);
            /**
             * Called when the index has passed the end of the list, which for an empty list
             * happens on the first call.
             */
            void onAllDone();
        }

        //--- Upload each file recursively ---//
        public static void uploadFiles(
                final BackupGoogleDriveFragment fragment,
                final Context context,
                final DriveService driveService,
                final List<String> files,
                final int currentIndex,
                final List<String> remoteIds,
                final UploadCallback callback
        ) {
            //--- If we've gone through the entire list, finish ---//
            if (currentIndex >= files.size()) {
                // The end is detected by the index reaching files.size(); every callback use is
                // null-checked, so uploadFiles also runs with no callback.
                if (callback != null) {
                    callback.onAllDone();
                }
                return;
            }

            // The list entry is used unchanged as the remote file name, while only its first 19
            // characters go to AppHelper.getTrackFilePath to find the local file; a name shorter
            // than 19 characters makes substring throw StringIndexOutOfBoundsException.
            final String remoteFile = files.get (currentIndex);
            String strDate = remoteFile.substring (0, 19);  //--- Local file path is built from the leading part of the name ---//
            String gpxFilePath = AppHelper.getTrackFilePath (context, strDate);
            AppHelper.printPair (TAG, "filePath=" + gpxFilePath);
            final File localFile = new File (gpxFilePath);
            // onFileStarted fires before the upload is requested, so the UI names the file while
            // it is being sent.
            if (callback != null) {
                callback.onFileStarted(currentIndex, remoteFile);
            }
                // uploadFile returns a Task for this one file; the success and failure listeners
                // update the counters, and the complete listener advances the chain.
                driveService.uploadFile (localFile, remoteFile, remoteIds)
                        .addOnSuccessListener(new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String uploadedFile) {
                                if (callback != null) {
                                    callback.onFileSucceeded(currentIndex, remoteFile);
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFileFailed(currentIndex, remoteFile);
                        }
                    }
                }).addOnCompleteListener (new OnCompleteListener<String> () {
                    // The next call is made only from this completion listener, so uploads run
                    // strictly one after another, and the chain ends when currentIndex + 1 reaches
                    // the list size.
                    @Override
                    public void onComplete (@NonNull Task<String> task) {
                        //--- Whether success or fail, move on to the next file ---//
                        uploadFiles(
                                fragment,
                                context,
                                driveService,
                                files,
                                currentIndex + 1,  // Next index
                                remoteIds,
                                callback
                        );
                    }
                });
            } // public static void uploadFiles(

    } // public class BackupGoogleDriveFragment extends Fragment {
