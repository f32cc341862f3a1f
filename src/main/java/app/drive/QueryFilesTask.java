/*
 * Lists the names of non-trashed text/plain files under parentId whose names contain nameFilter.
 * It requests page after page until Drive returns no nextPageToken. The task source completes with
 * all names gathered, or with null if any page request throws, which drops names from earlier
 * pages too.
 */
package app.drive;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.utils.AppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryFilesTask implements Runnable {
    public final DriveService service;
    public final String parentId, nameFilter, fields;
    public final TaskCompletionSource taskSource;
    public List<String> fileNames;

    public QueryFilesTask(DriveService service,
                          String parentId,
                          String nameFilter,
                          String fields,
                          TaskCompletionSource taskSource) {
        this.service = service;
        this.parentId = parentId;
        this.nameFilter = nameFilter;
        this.fields = fields;
        this.taskSource = taskSource;

        // Filled across pages by run; running the same instance twice appends to the earlier
        // names.
        this.fileNames = new ArrayList<>();
    }

    @Override
    public void run() {
        // A null token asks for the first page.
        String pageToken = null;
        do {
            try {
                // nextPageToken is requested alongside the caller's fields, or the loop would stop
                // after one page. The caller's fields need to include the file names, which the
                // loop reads.
                FileList result = service.drive.files().list()
                        .setQ(String.format("'%s' in parents and " +
                                "trashed=false and " +
                                "mimeType='text/plain' and " +
                                "name contains '%s'", parentId, nameFilter))
                        .setSpaces("drive")
                        .setFields("nextPageToken, " + fields)
                        .setPageToken(pageToken)
                        .execute();
                for (File file : result.getFiles()) {
                    AppHelper.printPair(DriveService.TAG, "queryFiles:fileName=" + file.getName());
                    fileNames.add(file.getName());
                }
                pageToken = result.getNextPageToken();
            } catch (IOException e) {
                e.printStackTrace();
                fileNames = null;
                break;
            }
        } while (pageToken != null);
        taskSource.setResult(fileNames);
    }
}
