/*
 * Downloads the content of the Drive file with fileId into localPath. The task source completes
 * with that same fileId on success, or with null when opening the file or downloading throws
 * IOException.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;

import app.utils.AppHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadFileTask implements Runnable {
    public final DriveService service;
    public final String localPath;
    public final String fileId;
    public final TaskCompletionSource taskSource;

    public DownloadFileTask(DriveService service,
                            String localPath,
                            String fileId,
                            TaskCompletionSource taskSource) {
        this.service = service;
        this.localPath = localPath;
        this.fileId = fileId;
        this.taskSource = taskSource;
    }

    @Override
    public void run() {
        AppHelper.printPair(DriveService.TAG, new StringBuilder("downloadFilePath=").append(localPath).toString());
        try {
            // FileOutputStream creates the file or truncates an existing one, and its parent
            // folder must already exist.
            OutputStream outputStream = new FileOutputStream(new java.io.File(localPath));
            service.drive.files().get(fileId)
                    .executeMediaAndDownloadTo(outputStream);
            outputStream.flush();
            outputStream.close();
            taskSource.setResult(fileId);
        } catch (IOException e) {
            e.printStackTrace();
            // Failure is reported as a null result, not as a failed task.
            taskSource.setResult(null);
        }
    }
}
