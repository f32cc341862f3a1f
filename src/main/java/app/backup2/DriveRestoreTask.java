/*
 * Runs on a worker thread started by RestoreClickListener and opens the Drive side of a restore.
 * It makes sure the local gpx folder exists, collects the local gpx names, builds a DriveService
 * from the last signed-in account and searches for the "demo.tripmeter" folder. The outcome goes
 * to RestoreSearchSuccessListener or RestoreSearchFailListener, which reach the dialog widgets and
 * the fragment through this object's public fields.
 */
package app.backup2;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.drive.DriveService;
import app.track.FileUtils;
import app.util.AnalyticsLogger;
import luo.speedometergpspro.R;

public class DriveRestoreTask implements Runnable {
    public final RestoreClickListener clickListener;
    /**
     * These fields hold the restore dialog's widgets, passed in the constructor order that
     * RestoreClickListener uses: progressBar is pb_dialog and spinner is pb_dialog1.
     */
    public final AlertDialog dialog;
    public final ProgressBar progressBar;
    public final TextView googleView;
    public final TextView fileView;
    public final ProgressBar spinner;
    public final TextView databaseView;
    public final NumberProgressBar numberProgressBar;

    public DriveRestoreTask (
            RestoreClickListener clickListener,
            AlertDialog dialog,
            ProgressBar progressBar,
            TextView googleView,
            TextView fileView,
            ProgressBar spinner,
            TextView databaseView,
            NumberProgressBar numberProgressBar) {
        this.clickListener = clickListener;
        this.dialog = dialog;
        this.progressBar = progressBar;
        this.googleView = googleView;
        this.fileView = fileView;
        this.spinner = spinner;
        this.databaseView = databaseView;
        this.numberProgressBar = numberProgressBar;
    }

    @Override
    public void run () {
        //--- Folder holding the gpx files ---//
        final String BASE_FOLDER = FileUtils.getAppDataDir(clickListener.fragment.getContext ())
                + clickListener.fragment.getString (R.string.app_folder) + File.separator
                + clickListener.fragment.getString (R.string.gpx_folder);
        // The folder is created when missing, unlike in the backup flow, so the restore goes on
        // even with no local tracks; its path is passed down the listener chain as BASE_FOLDER.
        if (!FileUtils.exists(BASE_FOLDER)) {
            FileUtils.createDirectory(BASE_FOLDER);
        }
        //--- Get names of gpx files in gpx folder ---//
        ArrayList<String> fileNameList = new ArrayList<> ();
        FileUtils.collectFileNames(BASE_FOLDER, "gpx", fileNameList);
        //--- No check file number ---//
        final List<String> remoteIds = new ArrayList<> ();
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount (clickListener.fragment.getContext ());
        // Without a signed-in account the hosting activity is finished and no Drive request is
        // made.
        if (account == null) {
            clickListener.fragment.getActivity ().finish ();
        }
        else {
            //--- Add the google drive service api.  Use credential to access the Drive REST API. ---//
            final DriveService driveService = new DriveService (AnalyticsLogger.createDriveService (clickListener.fragment.getContext (), account));
            //--- Search the folders with the app name; the first one found is used ---//
            driveService.findFolders ("demo.tripmeter", "files(id,name)")
                    .addOnSuccessListener (new RestoreSearchSuccessListener (this, remoteIds, driveService, fileNameList, BASE_FOLDER))
                    .addOnFailureListener (new RestoreSearchFailListener (this));
        }
    }
}
