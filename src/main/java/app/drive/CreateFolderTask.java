/*
 * Creates a Drive folder with no parent set and completes the task source with the new folder's
 * id, or with null when the request fails.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;

import java.io.IOException;

public class CreateFolderTask implements Runnable {
    public final DriveService service;
    public final String folderName;
    public final TaskCompletionSource taskSource;

    public CreateFolderTask(DriveService service,
                            String folderName,
                            TaskCompletionSource taskSource) {
        this.service = service;
        this.folderName = folderName;
        this.taskSource = taskSource;
    }

    @Override
    public void run() {
        File fileMetadata = new File();
        fileMetadata.setName(folderName);
        // This MIME type makes Drive create a folder rather than a file.
        fileMetadata.setMimeType("application/vnd.google-apps.folder");
        File file = null;
        try {
            // Only the id is requested back, the one field read below.
            file = service.drive.files()
                    .create(fileMetadata)
                    .setFields("id")
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException leaves file null, so failure completes the task successfully with a null
        // result and callers must check for it.
        if (file == null) {
            taskSource.setResult(null);
        } else {
            taskSource.setResult(file.getId());
            System.out.println(new StringBuilder("Create Folder ID: ")
                    .append(file.getId()).toString());
        }
    }
}
