/*
 * Dialog button listener that passes the picker's chosen color and all its color slots to the
 * callback.
 */
package app.util.colorpicker;

import android.content.DialogInterface;

public class ColorClickListener implements DialogInterface.OnClickListener {


  public final ColorPickerBuilder builder;
  public final MultiChoiceListener callback;

  public ColorClickListener(ColorPickerBuilder colorPickerBuilder, MultiChoiceListener listener) {
    builder = colorPickerBuilder;
    callback = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The picker is read at click time, so the callback gets the colors as they are when the
    // button is pressed.
    callback.onColorSelected(dialog, builder.picker.getSelectedColor(), builder.picker.getAllColors());
  }
}
