/*
 * Lets the user copy the app's GPX folder to a chosen SD-card folder and restore from a chosen
 * folder back into it, using two image buttons that each open a directory chooser. onCreateView
 * resolves both folders, prepares the progress dialog and finds the views. onActivityCreated,
 * which runs after it, attaches the click handlers that rely on those fields. Each operation shows
 * a non-cancelable spinner, runs BackupManager work on a new thread, and dismisses the spinner on
 * the UI thread only while the fragment is still attached. The layout is vertical in portrait and
 * horizontal otherwise.
 */
package luo.googledrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import luo.b.BackupManager;
import luo.customview.ToastHelper;
import luo.n.DirectoryChooserDialog;
import luo.n.FileUtils;
import luo.speedometergpspro.R;

import org.xml.sax.SAXException;

/**
 * 备份到SD卡文件夹或者从SD卡文件夹恢复
 */
public class BackupAndRestoreLocalFragment extends Fragment {
    /**
     * Root layout whose orientation follows the screen orientation.
     */
    private LinearLayout linearLayout;
    private ImageView backupButton;
    private ImageView restoreButton;
    private TextView backupPathText;
    private TextView restorePathText;
    private Resources resources;
    private ProgressDialog progressDialog;
    /**
     * Backup target, first taken from the saved preference or a default, then replaced on each
     * backup by the chosen folder plus the GPX folder name.
     */
    private String backupFolder;
    private SharedPreferences preferences;
    /**
     * Source of backups and destination of restores.
     */
    private String appGpxFolder;

    public BackupAndRestoreLocalFragment() {

    }

    private void setLayoutOrientation(int orientation) {
        // Any orientation other than portrait, including undefined, gives a horizontal layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backupButton.setOnClickListener(new View.OnClickListener() {

            // Starts at backupFolder as it stands when the listener is created, then holds the
            // last chosen folder so the chooser reopens there.
            private String selectedPath = backupFolder;

            @Override
            public void onClick(View v) {
                // Without a mounted SD card, a toast is shown instead of the chooser.
                if (FileUtils.isSdCardMounted()) {

                    DirectoryChooserDialog dialog = new DirectoryChooserDialog(getActivity(), resources.getString(R.string.backup), new DirectoryChooserDialog.FolderSelectedCallback() {
                        @Override
                        public void onFolderSelected(String path) {
                            selectedPath = path;

                            // Choosing "/sdcard/Backups" targets "/sdcard/Backups" plus a
                            // separator and the gpx_floder string.
                            backupFolder = selectedPath + File.separator + resources.getString(R.string.gpx_floder);

                            // A target equal to the app's own GPX folder would copy the folder
                            // onto itself, so nothing is shown, copied or saved; backupFolder
                            // still keeps the new value.
                            if (backupFolder.equals(appGpxFolder)) {
                                return;
                            }

                            //创建进度对话框
                            progressDialog.setMessage(resources.getString(R.string.backup) + "......");
                            progressDialog.show();
                            //如果备份文件夹不存在 创建备份文件夹
                            if (!FileUtils.exists(backupFolder)) {
                                FileUtils.createFolder(backupFolder);
                            }
                            //如果程序gpx文件夹不存在
                            if (!FileUtils.exists(appGpxFolder)) {
                                FileUtils.createFolder(appGpxFolder);
                            }

                            backupPathText.setText(backupFolder);

                            //backup
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    boolean failed = false;
                                    try {
                                        // An IOException is printed and the user is told the
                                        // backup failed once the dialog is dismissed.
                                        BackupManager.backup(appGpxFolder, backupFolder);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        failed = true;
                                    }
                                    // Copied into a final local because the anonymous UI runnable
                                    // below can only capture final locals.
                                    final boolean backupFailed = failed;
                                    // getActivity() returns null if the fragment is detached
                                    // before the copy ends, so the UI update is skipped then.
                                    final Activity activity = getActivity();
                                    if (activity != null) {
                                        // The dialog is dismissed on the UI thread, because this
                                        // code runs on the worker thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                if (backupFailed) {
                                                    ToastHelper.show(activity, "Backup failed!", Toast.LENGTH_LONG);
                                                }
                                            }
                                        });
                                    }
                                }
                            }).start();

                            // Saves the chosen parent folder, not backupFolder, and onCreateView
                            // later reads it back as backupFolder. This runs right after the
                            // thread starts, so the path is saved even if the copy later fails.
                            preferences.edit().putString("pathBackupToGPXFolder",path).commit();
                        }
                    });

                    // Backup targets may be new folders; the restore chooser does not allow
                    // creating them.
                    dialog.setNewFolderEnabled(true);
                    dialog.chooseDirectory(selectedPath);

                } else {
                    ToastHelper.show(getActivity(), "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {

            // Starts empty, then remembers the last chosen folder for the next opening.
            private String selectedPath = "";
            private boolean hasDbXml = true;

            @Override
            public void onClick(View v) {
                if (FileUtils.isSdCardMounted()) {
                    DirectoryChooserDialog dialog = new DirectoryChooserDialog(getActivity(), resources.getString(R.string.restore), new DirectoryChooserDialog.FolderSelectedCallback() {
                        @Override
                        public void onFolderSelected(final String path) {
                            selectedPath = path;

                            // The chosen path is shown in green before any checks, even when the
                            // restore is skipped below.
                            restorePathText.setTextColor(resources.getColor(R.color.green));
                            restorePathText.setText(path);

                            // Restoring from the app's GPX folder into itself is skipped before
                            // the spinner appears.
                            if (selectedPath.equals(appGpxFolder)) {
                                return;
                            }

                            // Whether the chosen folder holds a DB.xml decides which restore
                            // routine runs on the worker.
                            hasDbXml = FileUtils.exists(selectedPath + File.separator + "DB.xml");

                            //创建进度对话框
                            progressDialog.setMessage(resources.getString(R.string.restore) + "......");
                            progressDialog.show();

                            //restore
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (!hasDbXml) {
                                        BackupManager.restoreWithoutDbXml(selectedPath, appGpxFolder);
                                    } else {
                                        // Exceptions are only printed, and execution carries on to
                                        // the index rebuild with no message to the user.
                                        try {
                                            BackupManager.restoreWithDbXml(selectedPath, appGpxFolder, true);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (ParserConfigurationException e) {
                                            e.printStackTrace();
                                        } catch (SAXException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    try {
                                        // The index is rebuilt after either restore routine, even
                                        // when the restore threw.
                                        BackupManager.rebuildIndex(appGpxFolder);
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Unlike backup, no failure toast follows; the spinner is only
                                    // dismissed, and only while the fragment is attached.
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }

                                }
                            }).start();
                        }
                    });

                    dialog.setNewFolderEnabled(false);
                    dialog.chooseDirectory(selectedPath);

                } else {
                    ToastHelper.show(getActivity(), "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the layout orientation when a configuration change is delivered to the
        // fragment.
        setLayoutOrientation(resources.getConfiguration().orientation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // These fields are set here because the click handlers added in onActivityCreated use
        // them.
        resources = getResources();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only the worker's UI-thread dismiss closes it.
        progressDialog.setCancelable(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Default target: the SD root, then "backupGPX", a separator and the app folder name.
        backupFolder = FileUtils.getSdCardRoot() + "backupGPX" + File.separator + resources.getString(R.string.app_floder);

        // A previously saved backup path overrides the default.
        backupFolder = preferences.getString("pathBackupToGPXFolder", backupFolder);

        // The backup folder is created whenever the view is created, before any backup is
        // requested.
        if (!FileUtils.exists(backupFolder)) {
            FileUtils.createFolder(backupFolder);
        }

        // App GPX folder: the SD root, the app folder name, a separator and the GPX folder name.
        appGpxFolder = FileUtils.getSdCardRoot() + resources.getString(R.string.app_floder) + File.separator
                + resources.getString(R.string.gpx_floder);

        View view = inflater.inflate(R.layout.fragment_backup_restore_local, container, false);

        backupButton = (ImageView) view.findViewById(R.id.backup_to_folder);
        restoreButton = (ImageView) view.findViewById(R.id.restore_from_folder);
        backupPathText = (TextView) view.findViewById(R.id.text_backup_to_folder);
        restorePathText = (TextView) view.findViewById(R.id.text_restore_from_folder);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_all);

        // Applies the orientation at creation as well as on later configuration changes.
        setLayoutOrientation(resources.getConfiguration().orientation);

        return view;
    }
}
