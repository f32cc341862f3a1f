package luo.speedometergps;

import app.backup2.BackgroundPermissionDialog;
import app.permission.PermissionHelper;

/**
 * Answers the dialog shown when background location is still missing; Help explains it again in
 * the background-location sheet.
 */
public class BackgroundLocationCallback implements PermissionHelper.PermissionCallback {
    public final MainActivity owner;

    public BackgroundLocationCallback(MainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onHelp() {
        // showNow commits at once, so it must run before the activity saves its state or it
        // throws.
        new BackgroundPermissionDialog(new LocationDialogListener(this)).showNow(owner.getSupportFragmentManager(), "BackgroundLocationDialog");
    }

    @Override
    public void onGrant() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onCancel() {
    }
}
