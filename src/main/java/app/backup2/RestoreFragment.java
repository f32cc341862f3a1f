/*
 * Fragment whose button restores tracks from GPX files. When external storage is mounted, the
 * button opens a folder chooser built on FolderBrowser. Choosing a folder opens a non-cancelable
 * progress dialog and runs a RestoreTask on a new thread. The chooser's current path, items, path
 * view and adapter are set on the FolderBrowser object before its dialog is built, and the
 * listeners made from it read that state back. RestoreTask updates the public view fields filled
 * in onCreateView.
 */
package app.backup2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.ClickFilter;
import app.ui.FolderBackKeyListener;
import app.ui.FolderBrowser;
import app.ui.FolderItemClickListener;
import app.ui.NewFolderClickListener;
import app.ui.RestoreConfirmListener;
import com.daimajia.numberprogressbar.NumberProgressBar;
import app.util.AnalyticsLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import luo.customview.HookIcon;
import luo.speedometergpspro.R;

public class RestoreFragment extends Fragment {

    /**
     * Starting folder for the chooser, and the srcPath given to RestoreTask. While it does not
     * name an existing directory, the chooser opens at FolderBrowser's rootPath.
     */
    public String selectedPath = "";
    public TextView tvFileName;
    public TextView tvFileCount;
    public HookIcon progressComplete;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_restore, container, false);
        tvFileName = v.findViewById(R.id.tv_file_name);
        tvFileCount = v.findViewById(R.id.tv_file_count);
        progressComplete = v.findViewById(R.id.progress_complete);
        ImageButton restoreButton = v.findViewById(R.id.ib_backup);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }

                String externalStorageState = Environment.getExternalStorageState();
                // Only a mounted external storage state opens the chooser; any other state shows a
                // toast instead.
                if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                    String title = RestoreFragment.this.getString(R.string.restore);
                    // Runs when a folder is confirmed. path is the chosen folder and goes to
                    // RestoreTask as dstPath, with selectedPath as srcPath.
                    FolderBrowser.FolderSelectionListener listener = new RestoreFolderCallback(RestoreFragment.this) {
                        @Override
                        public void onFolderSelected(String path) {

                            final View inflaterView = getLayoutInflater().inflate(R.layout.dialog_backup_android_q, null);
                            final TextView dbText = inflaterView.findViewById(R.id.tv_database);
                            final TextView fileText = inflaterView.findViewById(R.id.tv_file);
                            final NumberProgressBar numberProgressBar = inflaterView.findViewById(R.id.number_progress_bar);
                            final ProgressBar progressBar = inflaterView.findViewById(R.id.pb_dialog);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(RestoreFragment.this.getContext());
                            // The progress dialog is an androidx AlertDialog, while the chooser
                            // below uses the platform one. It stays uncancelable until
                            // RestoreTask's onComplete enables it.
                            builder.setCancelable(false);
                            builder.setView(inflaterView);
                            final androidx.appcompat.app.AlertDialog dialog = builder.create();
                            dialog.show();
                            // Hides any check icon left from an earlier restore.
                            progressComplete.setVisibility(View.INVISIBLE);

                            RestoreTask task = new RestoreTask(RestoreFragment.this, selectedPath, path, progressBar, dbText, fileText, numberProgressBar, dialog);
                            new Thread(task).start();

                        }
                    };
                    FolderBrowser fileChooser = new FolderBrowser(RestoreFragment.this.getContext(), title, listener);
                    fileChooser.enabled = false;
                    String defaultPath = RestoreFragment.this.selectedPath;
                    File file = new File(defaultPath);
                    // Falls back to rootPath when selectedPath does not exist or is not a
                    // directory.
                    String startPath = !file.exists() || !file.isDirectory() ? fileChooser.rootPath : defaultPath;
                    String canonicalPath;
                    // The canonical form gives the path view and the listing the same resolved
                    // path. If resolving fails, the click ends without a dialog.
                    try {
                        canonicalPath = new File(startPath).getCanonicalPath();
                    } catch (IOException e) {
                        return;
                    }
                    fileChooser.currentPath = canonicalPath;
                    // The same list is stored in fileChooser.items and given to the adapter below,
                    // so clicks and display use one list.
                    List list = fileChooser.items = fileChooser.listSubfolders(canonicalPath);
                    FolderItemClickListener itemClickListener = new FolderItemClickListener(fileChooser);
                    AlertDialog.Builder builder = new AlertDialog.Builder(fileChooser.context);
                    View titleView = LayoutInflater.from(fileChooser.context).inflate(R.layout.dialog_select_folder_title, null);
                    (fileChooser.pathView = (TextView) titleView.findViewById(R.id.text_path_folder_select)).setText(canonicalPath);
                    Button button = (Button) titleView.findViewById(R.id.btn_new_folder);
                    button.setText(R.string.create_new_folder);
                    button.setOnClickListener(new NewFolderClickListener(fileChooser));
                    // enabled was just set false, so the new-folder button is always
                    // hidden here.
                    if (!fileChooser.enabled) {
                        button.setVisibility(View.GONE);
                    }
                    builder.setCustomTitle(titleView);
                    // A checked index of -1 means no folder is preselected.
                    builder.setSingleChoiceItems(fileChooser.adapter = fileChooser.new FolderAdapter(fileChooser.context, list), -1, itemClickListener);
                    // Back and outside touches do not cancel the chooser; back keys go to the
                    // FolderBackKeyListener set below.
                    builder.setCancelable(false);
                    // The positive button is labelled with the chooser title, the restore string,
                    // and handled by RestoreConfirmListener. Cancel has a null listener, so it
                    // only closes the dialog.
                    builder.setPositiveButton(fileChooser.title, new RestoreConfirmListener(fileChooser)).setNegativeButton(R.string.cancel, null);
                    AlertDialog dialog = builder.create();
                    dialog.setOnKeyListener(new FolderBackKeyListener(fileChooser));
                    dialog.show();
                } else {
                    AnalyticsLogger.showToast(getContext(), "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });
        return v;
    }

}
