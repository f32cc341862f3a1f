/*
 * Callback that the opacity and size dialogs notify on cancel and on each user seek-bar change,
 * passing the new value as text.
 */
package floatwindow;

public interface DialogCallback {
    void onCancel();

    void onValueChanged(String str);
}
