/*
 * Copies the GPX folder inside the app folder to a directory the user picks, or restores that
 * folder from one, each folder picked with a DirectoryChooserDialog. A click first checks for a
 * mounted SD card and then opens the chooser. The chooser's callback starts a background thread
 * while a non-cancelable spinner shows, and the thread posts back to the UI thread to dismiss it.
 * Backup and restore share gpxFolderPath as their source and target. The two panels stack
 * vertically in portrait and sit side by side otherwise.
 */
package luo.speedometergps;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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

public class BackupRestoreActivity extends BaseActivity {

    private LinearLayout contentLayout;
    private ImageView backupFolderButton;
    private ImageView restoreFolderButton;
    private TextView backupPathText;
    private TextView restorePathText;
    private SharedPreferences preferences;
    /**
     * Shared by backup and restore; it is set non-cancelable in onCreate, so it stays up until a
     * worker thread's UI-thread callback dismisses it.
     */
    private ProgressDialog progressDialog;//进度条对话框
    private Resources resources;
    /**
     * The live GPX folder, the source of every backup and the target of every restore, so neither
     * flow may pick it as the other end.
     */
    private String gpxFolderPath;
    /**
     * Starts as the saved preference value or the default under the storage root, is later
     * overwritten with the chosen folder plus the gpx folder name, and is then read by the backup
     * thread.
     */
    private String backupPath;

    //根据屏幕横竖向调整布局
    private void updateOrientation(int orientation) {
        // Portrait stacks the two panels vertically; landscape and any other value put them side
        // by side.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the panel direction when the configuration changes without the activity being
        // recreated.
        updateOrientation(resources.getConfiguration().orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        progressDialog = new ProgressDialog(BackupRestoreActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(BackupRestoreActivity.this);
        //读取存储在Preference中的上次备份地址[可选，默认为"存储根目录 + backupGPX/appfloder"]
        backupPath = preferences.getString("pathBackupToGPXFolder", FileUtils.getStorageRoot() + "backupGPX" + File.separator + resources.getString(R.string.app_floder));
        //如果不存在就新建一个
        if (!FileUtils.exists(backupPath))
            FileUtils.createDirectory(backupPath);
        //获取appfloder/gpx路径
        gpxFolderPath = FileUtils.getStorageRoot()+resources.getString(R.string.app_floder)+ File.separator +resources.getString(R.string.gpx_floder);
        // The layout is set after the paths are worked out and before any findViewById, which
        // finds views only once a layout is set.
        setContentView(R.layout.activity_backup_restore);

        backupFolderButton = (ImageView) findViewById(R.id.backup_to_folder);
        restoreFolderButton = (ImageView) findViewById(R.id.restore_from_folder);
        backupPathText = (TextView) findViewById(R.id.text_backup_to_folder);
        restorePathText = (TextView) findViewById(R.id.text_restore_from_folder);
        contentLayout=(LinearLayout)findViewById(R.id.linearlayout_all);
        updateOrientation(resources.getConfiguration().orientation);

        //备份目录选择点击事件处理函数
        backupFolderButton.setOnClickListener(new View.OnClickListener() {
            // Seeded once from backupPath when the listener is built, so the first chooser opens
            // at the saved or default folder and later ones open at the last folder picked.
            private String backupPathAtClick = backupPath;

            @Override
            public void onClick(View v) {
                //检测SDCard是否插入后才使用备份功能
                if (FileUtils.isSdCardMounted()) {
                    //选择备份路径文件夹，出现如下对话框
                    DirectoryChooserDialog folderChooserDialog = new DirectoryChooserDialog(BackupRestoreActivity.this, resources.getString(R.string.backup),
                            new DirectoryChooserDialog.FolderSelectedCallback() {
                                @Override
                                public void onFolderSelected(final String path) {
                                    backupPathAtClick = path;
                                    // The target is the chosen folder plus the gpx folder name, so
                                    // picking /sdcard/Backups gives /sdcard/Backups followed by
                                    // that name; if this equals gpxFolderPath, the callback does
                                    // nothing further, with no copy, no message and no saved path.
                                    backupPath = backupPathAtClick + File.separator + resources.getString(R.string.gpx_floder);
                                    //备份目录不能为作为当前活动目录
                                    if (!backupPath.equals(gpxFolderPath)) {
                                        progressDialog.setMessage(resources.getString(R.string.backup)+"......");
                                        progressDialog.show();
                                        // Both folders are created here on the UI thread if they
                                        // are absent, before the copy starts.
                                        if (!FileUtils.exists(backupPath))
                                            FileUtils.createDirectory(backupPath);
                                        if (!FileUtils.exists(gpxFolderPath))
                                            FileUtils.createDirectory(gpxFolderPath);
                                        // The label shows the new target at once, before the copy
                                        // has finished and even if the copy fails.
                                        backupPathText.setText(backupPath);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An IOException from the copy is only logged and
                                                // turns the result false; the value is copied into a
                                                // final local so the UI-thread runnable can read it.
                                                boolean succeeded = true;
                                                try {
                                                    BackupManager.backup(gpxFolderPath, backupPath);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    succeeded = false;
                                                }
                                                final boolean backupSucceeded = succeeded;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Posted to the UI thread for the dialog and the
                                                        // toast; the dialog closes whether or not the copy
                                                        // worked, and the value saved is the chosen folder,
                                                        // not backupPath with the gpx suffix.
                                                        progressDialog.dismiss();
                                                        if (backupSucceeded)
                                                            preferences.edit().putString("pathBackupToGPXFolder", path).commit();
                                                        else
                                                            ToastHelper.show(BackupRestoreActivity.this, "Backup failed!", Toast.LENGTH_LONG);
                                                    }
                                                });
                                            }
                                        }).start();
                                        // The path is saved only after the backup has finished
                                        // without error.
                                    }
                                }
                            });
                    folderChooserDialog.setNewFolderEnabled(true);
                    //设置起始选择目录
                    folderChooserDialog.chooseDirectory(backupPathAtClick);
                } else {
                    // Without a mounted SD card no chooser opens.
                    ToastHelper.show(BackupRestoreActivity.this, "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });

        //恢复目录选择点击事件处理函数
        restoreFolderButton.setOnClickListener(new View.OnClickListener() {
            // Empty until the first pick and held only in this listener, so it is lost when
            // onCreate builds a new listener.
            private String restorePathAtClick="";
            // Set for each pick: true when the folder holds DB.xml, false to fall back to scanning
            // the folder's gpx files.
            private boolean useDbXml=true;

            @Override
            public void onClick(View v) {
                //检测SDCard是否插入后才使用恢复功能
                if (FileUtils.isSdCardMounted()) {
                    DirectoryChooserDialog folderChooserDialog = new DirectoryChooserDialog(BackupRestoreActivity.this, resources.getString(R.string.restore),
                            new DirectoryChooserDialog.FolderSelectedCallback() {
                                @Override
                                public void onFolderSelected(final String path) {
                                    restorePathAtClick = path;
                                    // The label turns green and shows the pick before any check
                                    // runs; it goes red below when DB.xml is missing, and it is
                                    // updated even when the pick is the live folder.
                                    restorePathText.setTextColor(resources.getColor(R.color.green));
                                    restorePathText.setText(restorePathAtClick);
                                    // Picking the live gpx folder itself returns below, so no
                                    // dialog or thread starts.
                                    if (!restorePathAtClick.equals(gpxFolderPath)) {
                                        useDbXml = true;
                                        if (!FileUtils.exists(restorePathAtClick + File.separator + "DB.xml")) {
                                            ToastHelper.show(BackupRestoreActivity.this, "No DB.xml found!\nSearch for gpx files,it will take long time!",
                                                    Toast.LENGTH_LONG);
                                            restorePathText.setTextColor(resources.getColor(R.color.red));
                                            useDbXml = false;
                                        }
                                    }else
                                        return;
                                    progressDialog.setMessage(resources.getString(R.string.restore)+"......");
                                    progressDialog.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Without DB.xml the restore searches the folder's gpx
                                            // files, which the toast above warns can take a long
                                            // time; otherwise it reads DB.xml.
                                            if (!useDbXml)
                                                BackupManager.restoreFromGpxFiles(restorePathAtClick, gpxFolderPath);
                                            else {
                                                // Failures while reading or parsing DB.xml are only
                                                // logged; the refresh and the dismiss below still
                                                // run, and the user sees no error.
                                                try {
                                                    BackupManager.restoreFromDbXml(restorePathAtClick, gpxFolderPath, true);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (ParserConfigurationException e) {
                                                    e.printStackTrace();
                                                } catch (SAXException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The live folder is refreshed after either kind of
                                            // restore, and its exceptions are also only logged.
                                            try {
                                                BackupManager.refreshFolder(gpxFolderPath);
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The dialog is dismissed on the UI thread once the
                                                    // restore and the refresh have returned.
                                                    progressDialog.dismiss();
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                    // Restore only picks existing folders, so creating a folder is disabled here;
                    // the chooser opens at the last pick.
                    folderChooserDialog.setNewFolderEnabled(false);
                    //设置起始选择目录
                    folderChooserDialog.chooseDirectory(restorePathAtClick);
                } else {
                    ToastHelper.show(BackupRestoreActivity.this, "No SD card found!", Toast.LENGTH_LONG);
                }
            }
        });
    }
}
