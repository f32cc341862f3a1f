/*
 * Runnable that shows one backup step in parent's views. It sets the count text from a "current/"
 * builder and total, the current file name, the copied count and the bar percentage.
 */
package app.backup2;

import common.text.view.format.StringUtils;

public class BackupProgressUpdater implements Runnable {

    public final int current;
    public final int total;
    public final String fileName;

    public final BackupProgressHolder parent;
    public BackupProgressUpdater(BackupProgressHolder parent, int current, int total, String fileName) {
        this.parent = parent;
        this.current = current;
        this.total = total;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        StringUtils.setProgressText(new StringBuilder().append(current).append("/"), total, parent.outer.outer.tvFileCount);
        parent.outer.outer.tvFileName.setText(fileName);
        StringUtils.setProgressText(StringUtils.newBuilder(""), current, parent.outer.fileCountView);
        // Integer percentage: current 3 of total 8 gives 300/8 = 37. total must be non-zero.
        parent.outer.progressBar.setProgress(current * 100 / total);
    }
}
