package luo.speedometergps;

import app.backup2.BackgroundPermissionDialog;

/**
 * Listener of the background-location sheet; the sheet reaches the activity's permission helper
 * through parent.owner.
 */
public class LocationDialogListener implements BackgroundPermissionDialog.BackgroundDialogListener {
    /**
     * Kept only so the sheet can reach parent.owner; no methods are overridden here.
     */
    public final BackgroundLocationCallback parent;

    public LocationDialogListener(BackgroundLocationCallback parent) {
        this.parent = parent;
    }
}
