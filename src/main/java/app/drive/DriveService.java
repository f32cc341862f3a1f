/*
 * Holds one Drive client and one single-thread executor; the task classes in this package read the
 * drive field of the DriveService they are given. Each method here posts a Runnable to the
 * executor and returns a Task completed from that thread, so requests sent through these methods
 * run one at a time in submission order. Failures end differently: findFolders completes with
 * null, while uploadFile and createFolder fail their task with the IOException.
 */
package app.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A wrapper around {@link Drive}.
 */
public class DriveService {

    /**
     * Log tag passed to AppHelper.printPair by the download and query tasks.
     */
    public static final String TAG = "a";

    /**
     * One thread means a slow request delays every later one queued on it.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();

    public final Drive drive;

    public DriveService(Drive drive) {
        this.drive = drive;
    }

    /**
     * Searches for folders with the given name that are not trashed.
     */
    public Task<FileList> findFolders(final String name, final String fields) {
        final TaskCompletionSource<FileList> taskSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            // Stays null if the request throws, so the task then completes with null.
            private FileList result = null;

            @Override
            public void run() {
                try {
                    // The name is placed between single quotes in the Drive query, and only
                    // non-trashed folders in the user's Drive space match. The fields argument
                    // picks which FileList fields come back; fields not named are left null in the
                    // result.
                    result = drive.files().list()
                            .setQ(String.format("name='%s' and " +
                                    "mimeType='application/vnd.google-apps.folder' and trashed=false", name))
                            .setSpaces("drive")
                            .setFields(fields)
                            .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                taskSource.setResult(result);
            }
        });
        return taskSource.getTask();
    }

    /**
     * Creates a new file with the content of a local file.
     */
    public Task<String> uploadFile(final java.io.File localFile, final String fileName, final List<String> parents) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File fileMetadata = new File();
                fileMetadata.setName(fileName);
                // With no parents the file is created in the Drive root.
                if (parents != null && parents.size() > 0) {
                    fileMetadata.setParents(parents);
                }
                // Content is sent as text/plain whatever the local file holds; the query tasks
                // filter on this same type, so uploaded files show up in their listings.
                FileContent mediaContent = new FileContent("text/plain", localFile);
                File file = null;
                try {
                    file = drive.files().create(fileMetadata, mediaContent)
                            .setFields("id").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed upload fails the task, so the caller's failure listener counts it.
                    taskSource.setException(e);
                    return;
                }
                // A null response completes the task with null rather than failing it.
                if (file == null) {
                    taskSource.setResult(null);
                } else {
                    taskSource.setResult(file.getId());
                    System.out.println(new StringBuilder("Create File ID: ").append(file.getId()).toString());
                }
            }
        });
        return taskSource.getTask();
    }

    /**
     * Creates a folder under the given parents, else under parentId, else in the Drive root. The
     * task completes with the new folder id, or fails when the request does.
     */
    public Task<String> createFolder(final String name, final String parentId, final List<String> parents) {
        final TaskCompletionSource<String> taskSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File fileMetadata = new File();
                fileMetadata.setName(name);
                fileMetadata.setMimeType("application/vnd.google-apps.folder");
                // A non-empty parents list wins over parentId, and with neither the folder lands
                // in the Drive root.
                if (parents != null && parents.size() > 0) {
                    fileMetadata.setParents(parents);
                } else if (parentId != null) {
                    fileMetadata.setParents(Collections.singletonList(parentId));
                }
                File file = null;
                try {
                    file = drive.files().create(fileMetadata)
                            .setFields("id").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    taskSource.setException(e);
                    return;
                }
                taskSource.setResult(file == null ? null : file.getId());
            }
        });
        return taskSource.getTask();
    }
}
