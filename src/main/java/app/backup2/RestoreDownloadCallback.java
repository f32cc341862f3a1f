/*
 * Carries one restore run's state into downloadFiles and RestoreDownloadRunnable: the
 * BackupListListener parent, the downloaded file path, shared one-element success and fail
 * counters, and the total.
 */
package app.backup2;

public class RestoreDownloadCallback implements RestoreGoogleDriveFragment.RestoreCallback {
    public final BackupListListener parent;
    public final String filePath;
    public final int[] successCounts;
    public final int[] failCounts;
    public final int total;

    public RestoreDownloadCallback (BackupListListener parent, String filePath, int[] successCounts, int[] failCounts, int total) {
        this.parent = parent;
        this.filePath = filePath;
        this.successCounts = successCounts;
        this.failCounts = failCounts;
        this.total = total;
    }
}
