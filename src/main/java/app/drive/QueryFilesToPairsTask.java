/*
 * Collects (name, id) pairs for non-trashed text/plain files under parentId whose names contain
 * nameFilter, page by page until no nextPageToken comes back. The task source completes with every
 * pair gathered, or with null when any page request throws, discarding earlier pages as well.
 */
package app.drive;

import android.util.Pair;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import app.utils.AppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QueryFilesToPairsTask implements Runnable {
    public final DriveService service;
    public final String parentId, nameFilter, fields;
    public final TaskCompletionSource taskSource;
    public List<Pair<String, String>> fileNamePairs;

    public QueryFilesToPairsTask(DriveService service,
                                 String parentId,
                                 String nameFilter,
                                 String fields,
                                 TaskCompletionSource taskSource) {
        this.service = service;
        this.parentId = parentId;
        this.nameFilter = nameFilter;
        this.fields = fields;
        this.taskSource = taskSource;

        // Created once in the constructor, so a second run of the same instance appends to the
        // first run's pairs.
        this.fileNamePairs = new ArrayList<>();
    }

    @Override
    public void run() {
        String pageToken = null;
        do {
            try {
                // nextPageToken is always added to the caller's fields so paging continues. Those
                // fields need to cover both file name and id, since each pair reads both.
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
                    AppHelper.printPair(DriveService.TAG, "queryFilesToPairs:fileName=" + file.getName());
                    // Each pair holds the name first, then the id.
                    fileNamePairs.add(new Pair<>(file.getName(), file.getId()));
                }
                pageToken = result.getNextPageToken();
            } catch (IOException e) {
                e.printStackTrace();
                fileNamePairs = null;
                break;
            }
        } while (pageToken != null);
        taskSource.setResult(fileNamePairs);
    }
}
