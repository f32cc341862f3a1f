/*
 * A Runnable that writes its stored text into the title view reached through the ScanListener
 * parent's owner.
 */
package app.backup2;

public class SetTextRunnable implements Runnable {
    public final ScanListener outer;
    public final String text;

    public SetTextRunnable(ScanListener outer, String text){
        this.outer = outer;
        this.text = text;
    }

    @Override
    public void run() {
        outer.parent.owner.titleView.setText(text);
    }
}
