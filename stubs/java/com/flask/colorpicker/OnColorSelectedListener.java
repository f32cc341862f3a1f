package com.flask.colorpicker;

/** Stand-in for QuadFlask colorpicker's OnColorSelectedListener (not served): a finished pick. */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
