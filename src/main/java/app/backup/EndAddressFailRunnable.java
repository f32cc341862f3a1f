/*
 * Runs on the main thread after a failed end-point lookup and hides the end spinner, leaving the
 * row's text unchanged.
 */
package app.backup;

import android.view.View;

public class EndAddressFailRunnable implements Runnable {
    public final EndAddressCallback callback;

    public EndAddressFailRunnable(EndAddressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.holder.progressBarB.setVisibility(View.GONE);
    }
}
