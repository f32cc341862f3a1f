/*
 * Starts a restore from the folder chosen in the browser into the app's GPX folder. It stores the
 * chosen path on the restore fragment and shows a progress dialog that cannot be cancelled. If the
 * source path does not exist, it shows zero results at once; otherwise it runs RestoreTask on a
 * new thread and passes it the dialog's views. The browser's listener is always cast to
 * RestoreFolderCallback, so it must be one.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.backup2.RestoreFolderCallback;
import app.backup2.RestoreFragment;
import app.backup2.RestoreTask;
import app.track.FileUtils;
import androidx.appcompat.app.AlertDialog;

import java.io.File;

import luo.speedometergpspro.R;

public class RestoreConfirmListener implements DialogInterface.OnClickListener
{
    public final FolderBrowser folderBrowser;

    public RestoreConfirmListener(FolderBrowser folderBrowser)
    {
        this.folderBrowser = folderBrowser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        FolderBrowser.FolderSelectionListener listener = this.folderBrowser.listener;
        // With no selection listener, the click does nothing.
        if (listener != null)
        {
            String currentPath = this.folderBrowser.currentPath;
            RestoreFolderCallback callback = (RestoreFolderCallback)listener;
            RestoreFragment fragment = callback.fragment;
            fragment.selectedPath = currentPath;
            // The destination is the app data directory followed by the app folder and GPX folder
            // names, and it is compared to the chosen path as a plain string.
            String destPath = FileUtils.getAppDataDir(fragment.getContext()) + fragment.getString(R.string.app_folder) + File.separator + fragment.getString(R.string.gpx_folder);
            // Restoring from the app's own GPX folder would copy it onto itself
            if (!fragment.selectedPath.equals(destPath))
            {
                String backupPath = fragment.selectedPath;

                View dlgView = fragment.getLayoutInflater().inflate(R.layout.dialog_restore_android_q,null);
                final TextView tv_db_info = (TextView)dlgView.findViewById(R.id.tv_database);
                final TextView tv_file_info = (TextView)dlgView.findViewById(R.id.tv_file);
                final NumberProgressBar number_progress_bar = (NumberProgressBar)dlgView.findViewById(R.id.number_progress_bar);
                number_progress_bar.setMax(100);
                final ProgressBar pb_dialog = (ProgressBar)dlgView.findViewById(R.id.pb_dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
                // The dialog starts non-cancelable; only the missing-source branch below makes it
                // cancelable, after filling in its zero results.
                builder.setCancelable(false);
                builder.setView(dlgView);
                final AlertDialog dlg = builder.create();
                dlg.show();
                // The fragment's completion indicator is hidden until a restore outcome is known.
                fragment.progressComplete.setVisibility(View.INVISIBLE);

                // When the source folder is absent, no thread starts: the counts read zero, the
                // bar shows 100, the spinner hides and the completion animation plays.
                if (!FileUtils.exists(backupPath))
                {
                    fragment.tvFileCount.setText("0/0");
                    fragment.tvFileName.setText("N/A");
                    tv_file_info.setText("0");
                    tv_db_info.setText("0");
                    number_progress_bar.setProgress(100);
                    pb_dialog.setVisibility(View.INVISIBLE);
                    dlg.setCancelable(true);
                    fragment.progressComplete.setVisibility(View.VISIBLE);
                    fragment.progressComplete.animator.start();
                    return;
                }

                // The restore runs off the UI thread, and the task receives the dialog and its
                // widgets.
                new Thread(new RestoreTask(fragment, backupPath, destPath, pb_dialog,tv_db_info,tv_file_info,number_progress_bar,dlg)).start();
            }

        }
    }
}
