package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/** Stand-in for QuadFlask colorpicker's ColorPickerClickListener (not served): the OK button. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
