/*
 * Callback given the dialog, the chosen color, and every color slot on confirmation.
 */
package app.util.colorpicker;

import android.content.DialogInterface;

public interface MultiChoiceListener {

  void onColorSelected(
    DialogInterface dialogInterface,
    int selectedColor,
    Integer[] allColors);
}
