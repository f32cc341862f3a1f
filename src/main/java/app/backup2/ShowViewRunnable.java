/*
 * A Runnable that makes the ScanListener parent's view VISIBLE, the counterpart of
 * HideViewRunnable.
 */
package app.backup2;

import android.view.View;

public class ShowViewRunnable implements Runnable {
    public final ScanListener outer;

    public ShowViewRunnable(ScanListener outer){
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.parent.view.setVisibility(View.VISIBLE);
    }
}
