/*
 * Click handler that cancels the dialog and clears the owner's saveDialogShowing flag, so the save
 * dialog can be opened again.
 */
package app.track;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    public final SaveDialogState owner;

    public CancelClickListener(SaveDialogState saveDialogState) {
        owner = saveDialogState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            owner.saveDialogShowing = false;
    }
}
