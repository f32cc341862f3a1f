/*
 * Copies every regular file under a source folder, recursively, into the shared Downloads
 * collection through MediaStore. The folder tree is mirrored beneath a per-run directory named
 * from the given timestamp. For each file the code looks up an existing Downloads row with the
 * same relative path and display name, deletes it, inserts a fresh row and streams the bytes into
 * the new row's file descriptor. Subfolders are handled by the method calling itself with a longer
 * relative subdirectory. A static counter shared by all calls numbers the copied files, and an
 * optional callback receives each count and relative name.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import app.utils.AppHelper;
import app.track.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 辅助类：负责将指定目录中的文件递归复制到公共的 Download 目录（通过 MediaStore）。
 */
public class DownloadCopier {

    /**
     * Log tag passed to AppHelper.printPair for every log line written by this class.
     */
    public static final String TAG = "b";

    /** Download 目录下的相对存放路径前缀，后面接本次备份的时间戳 */
    public static final String relativeDownloadDir = "Download" + File.separator
            + "com.example.tracks" + File.separator + "gpx_q_";

    /**
     * 递归复制指定目录中的文件到公共下载目录
     * @param context            上下文
     * @param currentTime        本次备份的时间戳，用于区分存放子目录
     * @param folderBackupFrom   需要遍历的源目录
     * @param relativeSubDir     currentTime 目录下的相对子目录
     * @param callback           可选回调，用于文件复制完成时通知外部（比如更新进度 UI）
     */
    public static void copyFilesToDownloads(Context context,
                                            long currentTime,
                                            String folderBackupFrom,
                                            String relativeSubDir,
                                            CopyCallback callback) {
        // A missing source folder only logs and returns, so nothing is counted and the callback is
        // never invoked for it.
        File f = new File(folderBackupFrom);
        if(!f.exists()) {
            AppHelper.printPair(TAG, folderBackupFrom + ":is not exist!");
            return;
        }
        // listFiles yields null when the path is not a readable directory. In that case length
        // stays 0 and the loop below does nothing.
        File[] file = f.listFiles();
        int length = 0;
        if (file == null) {
            length = 0;
        }else{
            length = file.length;
        }
        for (int i = 0; i < length; i++) {
            // Each level appends a separator to the subdirectory it received. With relativeSubDir
            // "" and currentTime 42, currentSubDir is "/" and files land under relativeDownloadDir
            // + "42/". A child folder named sub is passed relativeSubDir "/sub", which gives
            // "/sub/" and puts its files under ...42/sub/.
            String currentSubDir = relativeSubDir + File.separator;
            if (file[i].isFile()) {
                AppHelper.printPair(TAG, "copy start:" + folderBackupFrom + "/" + file[i].getName());
                String sourcePath = file[i].getAbsolutePath();
                String fileName = file[i].getName();
                // Used both for the lookup and for the insert, so the RELATIVE_PATH compared in
                // the query is exactly the string this method stores.
                String relativePath = relativeDownloadDir
                        + currentTime + currentSubDir;
                AppHelper.printPair(TAG, "relativePath="+relativePath);
                Uri oldUri;
                {
                    ContentResolver resolver = context.getContentResolver();
                    String[] projection = new String[]{MediaStore.Downloads._ID};
                    // Matching on both relative path and display name finds only a file copied
                    // earlier into this same timestamped folder under the same name.
                    String selection = MediaStore.Downloads.RELATIVE_PATH + "=?"
                            + " and " + MediaStore.Downloads.DISPLAY_NAME + "=?";
                    String[] selectionArgs = new String[]{relativePath, fileName};
                    Cursor cursor = resolver.query(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            null);
                    oldUri = null;
                    if (cursor != null) {
                        // Only the first matching row is used. Its _id is turned into a content
                        // Uri for the delete below, and the cursor is closed on both branches.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int idCol = cursor.getColumnIndex(MediaStore.Downloads._ID);
                            int id = cursor.getInt(idCol);
                            oldUri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id);
                            cursor.close();
                        } else {
                            cursor.close();
                        }
                    }
                }
                AppHelper.printPair(TAG, "oldUri=" + oldUri);
                {
                    ContentResolver resolver = context.getContentResolver();
                    // Deleting the earlier entry before inserting means a repeated run with the
                    // same currentTime replaces the file rather than adding another row with the
                    // same name and path.
                    if (oldUri != null) {
                        resolver.delete(oldUri, null, null);
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Downloads.TITLE, fileName);
                    values.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
                    // insert can return null. Then no descriptor is opened, out stays null and the
                    // copy loop is skipped, although the source file is still opened.
                    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    AppHelper.printPair(TAG, "newUri=" + uri);
                    ParcelFileDescriptor pfd = null;
                    if (uri != null) {
                        try {
                            // Mode "w" opens the new row's file for writing. A
                            // FileNotFoundException is only printed and leaves pfd null.
                            pfd = resolver.openFileDescriptor(uri, "w");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    FileOutputStream out = null;
                    FileInputStream input = null;
                    try {
                        AppHelper.printPair(TAG, "is file exist:" + FileUtils.exists(sourcePath));
                        input = new FileInputStream(new File(sourcePath));
                        if (pfd != null) {
                            out = new FileOutputStream(pfd.getFileDescriptor());
                        }
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // source. A short final chunk is written with its actual length.
                        if (out != null) {
                            byte[] buffer = new byte[4096];
                            int length2 = -1;
                            while ((length2 = input.read(buffer)) != -1) {
                                out.write(buffer, 0, length2);
                            }
                            AppHelper.printPair(TAG, "out finish!");
                        }
                    } catch (IOException e) {
                        AppHelper.printPair(TAG, e.toString());
                    } finally {
                        // Both streams are closed whether or not the copy threw, input first. An
                        // IOException while closing is only logged.
                        try {
                            if (input != null) input.close();
                            if (out != null) out.close();
                        } catch (IOException e) {
                            AppHelper.printPair(TAG, e.toString());
                        }
                    }
                    // Incremented for every file that reaches this point, including ones where no
                    // bytes were written because uri or pfd was null.
                    countOfFiles++;
                    AppHelper.printPair(TAG, "countOfFiles=" + countOfFiles);
                    // 通知回调：已复制的文件数及该文件的相对路径
                    if (callback != null) {
                        // Built from the same parts as relativePath, so it is that path followed
                        // by the file name, e.g. ...42/sub/ plus the name.
                        String fileRelativeName = relativeDownloadDir
                                + currentTime + currentSubDir + file[i].getName();
                        callback.onFileCopied(countOfFiles, fileRelativeName);
                    }
                }
            } else {
                // Directories recurse with the child folder appended to both the source path and
                // the relative subdirectory. currentTime, callback and the shared counter are all
                // carried through.
                copyFilesToDownloads(context, currentTime, folderBackupFrom + File.separator + file[i].getName(), currentSubDir + file[i].getName(), callback);
            }
        }

    }

    /**
     * Shared by every call and only ever incremented in this class, so a caller wanting a count
     * for one run has to reset it before starting.
     */
    public static int countOfFiles = 0;

    /**
     * 复制过程中的回调接口
     */
    public interface CopyCallback {
        /**
         * Receives the running total after each file and that file's path built from
         * relativeDownloadDir, the timestamp and the subdirectory.
         */
        void onFileCopied(int countOfFiles, String relativePath);
    }

}
