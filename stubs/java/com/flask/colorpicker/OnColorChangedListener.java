package com.flask.colorpicker;

/** Stand-in for QuadFlask colorpicker's OnColorChangedListener (not served): every live change. */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
