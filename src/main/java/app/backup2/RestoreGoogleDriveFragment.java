/*
 * Hosts the restore screen and its download loop. onCreateView keeps the status views that the
 * restore listeners write to and attaches a RestoreClickListener to the button. downloadFiles
 * walks a list of (name, Drive id) pairs one file at a time, starting the next download only when
 * the previous Task completes. When the list is exhausted it hides the spinner and starts
 * RestoreDownloadRunnable on a new thread. Names that are not a single plain file name are counted
 * as failures and skipped without a download.
 */
package app.backup2;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

import app.utils.AppHelper;
import app.drive.DownloadFileTask;
import app.drive.DriveService;
import luo.customview.HookIcon;
import luo.speedometergpspro.R;

public class RestoreGoogleDriveFragment extends Fragment {

    /**
     * The interface has no methods; downloadFiles casts every non-null callback to
     * RestoreDownloadCallback, so any other implementation would throw ClassCastException.
     */
    public interface RestoreCallback {
    }

    public static final String TAG = RestoreGoogleDriveFragment.class.getSimpleName ();

    /**
     * The three views are assigned in onCreateView and then written by RestoreClickListener,
     * RestoreSearchSuccessListener and RestoreDownloadRunnable.
     */
    public TextView fileNameView;
    public TextView fileCountView;
    public HookIcon progressIcon;

    public static void downloadFiles (final RestoreGoogleDriveFragment fragment,
                                                     final DriveService driveService,
                                                     final List<Pair<String, String>> remoteFiles,
                                                     final int currentIndex,
                                                     final String BASE_FOLDER,
                                                     final RestoreCallback callback) {
        //--- If we've gone through the entire list, finish ---//
        if (currentIndex >= remoteFiles.size ()) {
            // With a null callback, reaching the end does nothing and no restore is started;
            // otherwise the restore runs on its own thread.
            if (callback != null) {
                ((RestoreDownloadCallback) callback).parent.holder.task.spinner.setVisibility (View.INVISIBLE);

                //--- Restore the tracks from the downloaded files ---//
                new Thread (new RestoreDownloadRunnable ((RestoreDownloadCallback) callback)).start ();
            }
        }
        else {
            Pair<String, String> remotePair = remoteFiles.get (currentIndex);
            String downloadFileId = remotePair.second;  //--- Drive file id ---//
            final String remoteFileName = remotePair.first;   //--- Name of the file on Drive ---//

            // For example, "track.gpx" passes, while "sub/track.gpx" or ".." is counted in
            // failCounts and the loop goes straight to the next index.
            if (!isPlainFileName (remoteFileName)) {
                //--- Name does not denote a single file in the download folder: skip it ---//
                if (callback != null) {
                    ((RestoreDownloadCallback) callback).failCounts[0]++;
                }
                downloadFiles (
                        fragment,
                        driveService,
                        remoteFiles,
                        currentIndex + 1,
                        BASE_FOLDER,
                        callback);
                return;
            }

            //--- Use download file folder and name from Google ---//
            AppHelper.printPair (TAG, "downloadFolderPath + fileName=" + BASE_FOLDER + remoteFileName);
            // The target path is BASE_FOLDER with the name appended directly, so the check above
            // keeps the name from adding directory levels.
            String downloadFolderPath = BASE_FOLDER + remoteFileName;

            TaskCompletionSource source = new TaskCompletionSource<> ();
            // DownloadFileTask runs on the service's executor and completes source; success goes
            // to DownloadSuccessListener with the index and the pair, while failure only adds to
            // failCounts.
            driveService.executor.execute (new DownloadFileTask (driveService, downloadFolderPath, downloadFileId, source));
            source.getTask ()
                    .addOnSuccessListener (new DownloadSuccessListener (fragment, callback, currentIndex, remotePair))
                        .addOnFailureListener (new OnFailureListener () {
                            @Override
                            public void onFailure (Exception e) {
                                if (callback != null) {
                                    ((RestoreDownloadCallback) callback).failCounts[0]++;
                                }
                            }
                        })
                        .addOnCompleteListener (new OnCompleteListener<Object> () {
                            // The completion listener runs after either outcome, so one failed
                            // download does not stop the remaining ones.
                            @Override
                            public void onComplete (@NonNull Task<Object> task) {
                                //--- Whether success or fail, move to the next file ---//
                                downloadFiles (
                                        fragment,
                                        driveService,
                                        remoteFiles,
                                        currentIndex + 1,
                                        BASE_FOLDER,
                                        callback);
                            }
                        });
        } // public static void downloadFiles(
    }

    /**
     * Accepts a name only if it is non-empty, is neither "." nor "..", has no '/', '\\' or NUL
     * character, and equals the last path element java.io.File derives from it; "a.gpx" returns
     * true, "x/a.gpx" returns false.
     */
    private static boolean isPlainFileName (String name) {
        if (name == null || name.isEmpty () || name.equals (".") || name.equals ("..")) {
            return false;
        }
        return name.indexOf ('/') < 0
                && name.indexOf ('\\') < 0
                && name.indexOf ('\0') < 0
                && new java.io.File (name).getName ().equals (name);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View root = inflater.inflate (R.layout.fragment_restore_google_drive, container, false);

        fileNameView = root.findViewById (R.id.tv_file_name);
        fileCountView = root.findViewById (R.id.tv_file_count);
        progressIcon = root.findViewById (R.id.progress_complete);

        //--- Restore button: download the gpx backups from Google Drive ---//
        root.findViewById (R.id.ib_backup).setOnClickListener (new RestoreClickListener (this));

        return root;
    }
}
