package com.flask.colorpicker.renderer;

/** Stand-in for QuadFlask colorpicker's FlowerColorWheelRenderer (not served): dots grow outwards. */
public class FlowerColorWheelRenderer implements ColorWheelRenderer {
    @Override
    public float dotRadius(int ring, int density, float cell) {
        return cell * (0.25f + 0.35f * ring / density);
    }
}
