/*
 * On click, resets the shared track statistics, clears the recorder's hasReceivedLocation flag,
 * and marks the save dialog as no longer showing.
 */
package app.track;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final SaveDialogState owner;

    public ConfirmClickListener(SaveDialogState saveDialogState) {
        owner = saveDialogState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            owner.trackData.reset();
            owner.recorder.hasReceivedLocation = false;
            owner.saveDialogShowing = false;
    }
}
