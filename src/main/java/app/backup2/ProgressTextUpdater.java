/*
 * Runnable that writes a count into parent's database count view through
 * StringUtils.setProgressText, using an empty prefix builder.
 */
package app.backup2;

import common.text.view.format.StringUtils;

public class ProgressTextUpdater implements Runnable {
    public final BackupProgressHolder parent;
    public final int count;

    public ProgressTextUpdater(BackupProgressHolder parent, int count) {

        this.parent = parent;
        this.count = count;
    }

    @Override
    public void run() {
        StringUtils.setProgressText(StringUtils.newBuilder(""), count, parent.outer.dbCountView);
    }
}
