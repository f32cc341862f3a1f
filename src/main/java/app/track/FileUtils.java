/*
 * Static file-system helpers: copying single files, assets and whole directory trees, creating and
 * deleting files and folders, finding the app's storage roots, and walking folders to collect or
 * count files. Most helpers report failure by returning early or printing rather than throwing;
 * only createFile and openInputStream declare IOException for the caller. copyDirectory reports
 * progress through CopyListener using the shared static copyCount.
 */
package app.track;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import app.utils.AppHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtils {
    public static final String TAG = "c";

    /**
     * Static and only ever incremented, by copyDirectory, so the count keeps growing across
     * separate copies unless a caller sets it back to zero.
     */
    public static int copyCount = 0;
    public interface CopyListener {
        void onNewFile(int count, String path);
    }

    /**
     * Copies src to dst in 1 KB chunks, returning silently when the paths are the same, src is not
     * a readable regular file, or dst's parent folder does not exist. overwrite is unboxed, so it
     * must not be null once dst already exists.
     */
    public static final void copyFile(File src, File dst, Boolean overwrite) {
        if (src.getAbsolutePath().equals(dst.getAbsolutePath())) {
            return;
        }
        if (!src.exists() || !src.isFile() || !src.canRead()) {
            return;
        }
        if ((dst.getParentFile()).exists() == false) {
            return;
        }
        if (dst.exists()) {
            if (overwrite) {
                dst.delete();
            }
            else {
                return;
            }
        }
        try {
            FileInputStream instr = new FileInputStream(src);
            FileOutputStream outstr = new FileOutputStream(dst);
            int byteread = 0;
            byte[] buffer = new byte[1024];
            while ((byteread = instr.read(buffer)) > 0) {
                outstr.write(buffer, 0, byteread);
            }
            instr.close();
            outstr.close();
        }
        catch (Exception e) {
            Log.e("readfile", e.getMessage());
        }
    }

    /**
     * mkdirs also creates missing parents; its result is ignored, so the returned File may name a
     * folder that could not be created.
     */
    public static final File createDirectory(String path) {
        File f = new File(path);
        f.mkdirs();
        System.out.println(path);
        return f;
    }

    /**
     * createNewFile leaves an existing file untouched, so this returns it as it is; an IOException
     * from creation reaches the caller.
     */
    public static final File createFile(String path) throws IOException {
        File f = new File(path);
        f.createNewFile();
        return f;
    }

    /**
     * Deletes children first, since File.delete removes a directory only when it is empty; a path
     * that does not exist is ignored.
     */
    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            for (int i = 0; i < fs.length; i++) {
                deleteRecursively(fs[i]);
            }
            f.delete();
        }
        else if (f.exists()) {
            f.delete();
        }
    }

    public static void deleteTree(File folder) {
        if (!folder.exists()) return;
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be listed; the loop is then skipped and
        // only the folder itself is tried.
        if (files != null) for (File f : files) {
            if (f.isDirectory()) {
                deleteTree(f);
            }
            else {
                f.delete();
            }
        }
        folder.delete();
    }

    public static final String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory() + File.separator;
    }

    /**
     * Returns a folder path ending in a separator: the external storage root before Android 10 or
     * while the app still runs with legacy storage, otherwise the app-specific external "data"
     * folder.
     */
    public static final String getAppDataDir(Context context)
    {

        String mRootdir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if(Environment.isExternalStorageLegacy()){
                mRootdir=getExternalStorageDir();
            }else {
                File externalFilesDir = context.getExternalFilesDir("data");
                mRootdir = externalFilesDir.getAbsolutePath() + File.separator;
            }
        } else {
            mRootdir=getExternalStorageDir();
        }
        return mRootdir;

    }

    public static final String getExternalCacheDir(Context context)
    {
        return context.getExternalCacheDir().getAbsolutePath()+File.separator;
    }

    public static final boolean exists(String path) {
        return new File(path).exists();
    }

    public static final FileInputStream openInputStream(String path)
            throws IOException {
        File f = new File(path);
        return new FileInputStream(f);
    }

    /**
     * Copies asset fromfolder/file into tofolder/file, creating tofolder when missing; an existing
     * target is left alone unless overwrite is true.
     */
    public static void copyAsset(
            Context context, String tofolder, String fromfolder, String file,
            boolean overwrite) {

        String filename = tofolder + File.separator + file;
        AppHelper.printPair(TAG, filename);

        if ((FileUtils.exists(tofolder + File.separator + file) == true)
                && (!overwrite)) {
            return;
        }

        File folder = new File(tofolder);
        if ((folder.exists() == false) && (folder.mkdirs() == false)) {
            System.out.println("--CopyAssets--:cannot create directory.");
            return;
        }

        AppHelper.printPair(TAG, fromfolder + File.separator + file);

        try {
            InputStream in = context.getResources().getAssets().open(fromfolder + File.separator + file);
            File outfile = new File(folder, file);
            OutputStream out = new FileOutputStream(outfile);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively copies every file under sourcePath into newPath, creating folders as needed.
     * Files already present at the destination are not overwritten but are still counted and
     * reported. Returns false for identical paths, a missing source, or a source file that cannot
     * be opened, leaving files copied before that point in place. Nested calls' results are
     * ignored, so a failure inside a subfolder does not change this call's result.
     */
    public static boolean copyDirectory(String sourcePath,
                                        String newPath,

                                        CopyListener listener) {
        // 判断 源目录和目的目录
        if (sourcePath.equals(newPath))
            return false;
        InputStream inStream = null;
        FileOutputStream fs = null;
        File file1 = new File(sourcePath);
        File file2 = new File(newPath);
        if (!file1.exists()) {
            return false;
        }
        if (!file2.exists()) {
            file2.mkdirs();
        }
        System.out.println("copy start");
        File[] file = file1.listFiles();

        String temp = null;
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                try {
                    inStream = new FileInputStream(file[i]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
                temp = newPath + File.separator + file[i].getName();
                file2=new File(temp);
                if(!file2.exists()) {
                    try {
                        fs = new FileOutputStream(file2);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    byte[] b = new byte[1024 * 5];
                    int len;
                    try {
                        // If the output stream failed to open, the null it left behind throws a
                        // NullPointerException here.
                        while ((len = inStream.read(b)) != -1) {
                            fs.write(b, 0, len);
                        }
                        inStream.close();
                        fs.flush();
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Counting follows the copy attempt, so with copyCount at zero and three files the
                // listener sees 1, 2 and 3.
                copyCount++;
                if(listener!= null){
                    listener.onNewFile(copyCount, temp);
                }
            } else {
                copyDirectory(sourcePath + File.separator + file[i].getName(),
                        newPath + File.separator + file[i].getName(),
                        listener);
            }
        }
        return true;
    }

    /**
     * Adds bare names, not paths, of regular files anywhere under folderPath, so equal names in
     * different subfolders appear more than once. With ext set, a name matches when
     * getFileExtension equals ext exactly, case included: "track.gpx" and a dotless file named
     * "gpx" both match "gpx", but "track.GPX" does not.
     */
    public static void collectFileNames(String folderPath, String ext, List<String> fileList) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            AppHelper.printPair(TAG, folderPath + ":is not exist!");
            return;
        }
        File[] files = folder.listFiles();
        int len = files != null ? files.length : 0;
        for (int i = 0; i < len; i++) {
            if (files[i].isFile()) {
                String fileName = files[i].getName();

                if (ext != null) {
                    if (getFileExtension(fileName).equals(ext)) {
                        fileList.add(fileName);
                        AppHelper.printPair(TAG, files[i].getName());
                    }

                }
                else {
                    fileList.add(fileName);
                    AppHelper.printPair(TAG, files[i].getName());
                }

            }
            else {

                collectFileNames(folderPath + File.separator + files[i].getName(), ext, fileList);

            }
        }
    }

    /**
     * For "a.tar.gz" the result is "gz"; for "notes." the whole name comes back.
     */
    public static String getFileExtension(String fullName) {
        if (fullName != null && fullName.length() > 0) {
            // Find the position of the last occurrence of '.' in the filename
            int dotIndex = fullName.lastIndexOf('.');

            // If the dot exists and it's not the last character in the string
            if (dotIndex > -1 && dotIndex < (fullName.length() - 1)) {
                return fullName.substring(dotIndex + 1); // Return the string from after the dot to the end
            }
        }
        return fullName; // Return either the original string if it's null/empty, or the string itself if no dot was found, or if the dot is the last character
    }

    /**
     * Counts regular files at every depth; anything that is not a regular file is walked as a
     * folder, and a missing path counts as 0.
     */
    public static int countFiles(String folderPath)
    {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            AppHelper.printPair(TAG, folderPath + ":is not exist!");
            return 0;
        }

        File[] files = folder.listFiles();
        int len = files != null ? files.length : 0;
        int cnt = 0;
        for (int i = 0; i < len; i++) {
            if (files[i].isFile()) {
                cnt++;
            }
            else {
                cnt += countFiles(folderPath + File.separator + files[i].getName());
            }
        }
        return cnt;
    }

    public static long getAvailableStorageSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are already longs, so a size such as 4096 × 2,000,000 = 8,192,000,000 bytes
        // does not overflow int; the figure is for the external storage root, not the folder from
        // getAppDataDir.
        long availableSize = blockSize * availableBlocks;

        AppHelper.printPair(TAG, "availableSize=" + availableSize);

        return availableSize;

    }
}
