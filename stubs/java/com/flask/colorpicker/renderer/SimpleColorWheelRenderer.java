package com.flask.colorpicker.renderer;

/** Stand-in for QuadFlask colorpicker's SimpleColorWheelRenderer (not served): dots of one size. */
public class SimpleColorWheelRenderer implements ColorWheelRenderer {
    @Override
    public float dotRadius(int ring, int density, float cell) {
        return cell * 0.45f;
    }
}
