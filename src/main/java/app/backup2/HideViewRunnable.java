/*
 * A Runnable that sets the ScanHolder parent's view to INVISIBLE, which keeps the space it
 * occupies in the layout.
 */
package app.backup2;

import android.view.View;

public class HideViewRunnable implements Runnable {
    public final ScanHolder outer;

    public HideViewRunnable(ScanHolder outer){
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.parent.view.setVisibility(View.INVISIBLE);
    }
}
