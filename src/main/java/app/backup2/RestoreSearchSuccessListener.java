/*
 * Receives the result of the "demo.tripmeter" folder search for a restore. A null result ends the
 * run with the "0:" toast, and no folder ends it with the no_backup_found text and the hook icon.
 * Otherwise the first folder's id is stored in remoteIds and a QueryFilesToPairsTask lists the
 * ".gpx" files in that folder. The listing goes to BackupListListener, which receives this object
 * and so its task, service, local names and BASE_FOLDER; a failure goes to
 * RestoreFileQueryFailListener.
 */
package app.backup2;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

import app.utils.AppHelper;
import app.drive.DriveService;
import app.drive.QueryFilesToPairsTask;
import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

/**
 * The raw OnSuccessListener type is implemented, so onSuccess takes an Object and casts it to
 * FileList itself.
 */
public class RestoreSearchSuccessListener implements OnSuccessListener {
    public final DriveRestoreTask task;
    /**
     * Shared with DriveRestoreTask; it is empty on entry and given at most one folder id here.
     */
    public final List<String> remoteIds;
    public final DriveService driveService;
    /**
     * Names of the local gpx files, collected before the search and kept here for the later
     * listeners.
     */
    public final ArrayList<String> fileNameList;
    public final String BASE_FOLDER;

    public RestoreSearchSuccessListener (DriveRestoreTask task,
                                         List<String> remoteIds,
                                         DriveService driveService,
                                         ArrayList<String> fileNameList,
                                         String BASE_FOLDER) {
        this.task = task;
        this.remoteIds = remoteIds;
        this.driveService = driveService;
        this.fileNameList = fileNameList;
        this.BASE_FOLDER = BASE_FOLDER;
    }

    @Override
    public void onSuccess (Object searchResult) {
        FileList fileList = (FileList) searchResult;
        AppHelper.printPair (RestoreGoogleDriveFragment.TAG, "queryFoldersByName=onSuccess");
        if (fileList == null) {
            //--- Query failed: Probably not connected to Google (network issue) ---//
            task.dialog.setCancelable (true);
            task.dialog.dismiss ();
            AnalyticsLogger.showToast(task.clickListener.fragment.getContext (), "0:Check network : queryFoldersByName", Toast.LENGTH_LONG);
        } else {
            List<File> folderList = fileList.getFiles ();
            if (folderList != null && folderList.size () > 0) {
                remoteIds.add (fileList.getFiles ().get (0).getId ());     //--- Use the first folder ---//
                AppHelper.printPair (RestoreGoogleDriveFragment.TAG, "remoteParentFolderId=" + remoteIds.get (0));
            }

            //---     remoteIds list may be 0 (not existed), or >=1 (existed, and use first one) ---//
            if (remoteIds.size () == 0) {
                //--- No app folder on Drive, so there is no backup ---//
                task.dialog.setCancelable (true);
                task.progressBar.setVisibility (View.GONE);
                task.dialog.dismiss ();
                task.clickListener.fragment.progressIcon.setVisibility (View.VISIBLE);
                task.clickListener.fragment.progressIcon.animator.start ();
                task.clickListener.fragment.fileCountView.setText (R.string.no_backup_found);
            }
            else {
                //--- Start downloading through files ---//
                TaskCompletionSource source = new TaskCompletionSource<> ();
                // The query runs on the service's executor for the chosen folder, asking only for
                // id and name fields, and completes source for the listeners below.
                driveService.executor.execute (new QueryFilesToPairsTask (
                        driveService,
                        remoteIds.get (0),
                        ".gpx",
                        "files(id,name)",
                        source));
                source.getTask ().addOnSuccessListener (new BackupListListener (this))
                        .addOnFailureListener (new RestoreFileQueryFailListener (this));
            }
        }
    } // onSuccess (Object searchResult)
}
