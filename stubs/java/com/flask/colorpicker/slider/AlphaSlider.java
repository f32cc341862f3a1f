package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/** Stand-in for QuadFlask colorpicker's AlphaSlider (not served): sets the picker's alpha. */
public class AlphaSlider extends AbsCustomSlider {
    public AlphaSlider(Context context) {
        super(context);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float valueOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    int startColor() {
        return color & 0x00FFFFFF;
    }

    @Override
    int endColor() {
        return color | 0xFF000000;
    }

    @Override
    void onValueChanged(float value) {
        colorPicker.setAlphaValue(value);
    }
}
