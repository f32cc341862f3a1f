package app.backup2;

import app.ui.FolderBrowser;

/**
 * The folder listener of the restore chooser; RestoreConfirmListener reaches the fragment through
 * it.
 */
public abstract class RestoreFolderCallback implements FolderBrowser.FolderSelectionListener {
    /**
     * Kept so the confirm listener can reach the restore screen.
     */
    public final RestoreFragment fragment;

    public RestoreFolderCallback(RestoreFragment fragment) {
        this.fragment = fragment;
    }
}
