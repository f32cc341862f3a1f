/*
 * A shared, stateless colour-selection listener whose callback does nothing, usable wherever a
 * listener is required but no action is wanted.
 */
package floatwindow;

import android.content.DialogInterface;

import app.util.colorpicker.MultiChoiceListener;

public final class NoOpMultiChoiceListener implements MultiChoiceListener {
    public static final NoOpMultiChoiceListener instance = new NoOpMultiChoiceListener();

    @Override
    public final void onColorSelected(DialogInterface dialogInterface, int i, Integer[] numArr) {
    }
}
