/*
 * A shared, stateless colour-selection listener with an empty callback; its single instance can be
 * reused freely.
 */
package floatwindow;

public final class NoOpOpacityListener implements com.flask.colorpicker.OnColorSelectedListener {
    public static final NoOpOpacityListener instance = new NoOpOpacityListener();

    @Override // com.flask.colorpicker.OnColorSelectedListener
    public final void onColorSelected(int i) {
    }
}
