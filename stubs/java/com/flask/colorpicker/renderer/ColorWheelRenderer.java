package com.flask.colorpicker.renderer;

/** Stand-in for QuadFlask colorpicker's wheel renderers (not served): the size of the wheel's dots. */
public interface ColorWheelRenderer {
    /** Radius of a dot on the given ring (0 is the centre) of a wheel of density rings spaced cell apart. */
    float dotRadius(int ring, int density, float cell);
}
