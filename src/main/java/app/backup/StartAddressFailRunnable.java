/*
 * Runs on the main thread after a failed start-point lookup and hides the start spinner, leaving
 * the row's text unchanged.
 */
package app.backup;

import android.view.View;

public class StartAddressFailRunnable implements Runnable {
    public final StartAddressCallback callback;

    public StartAddressFailRunnable(StartAddressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.holder.progressBarA.setVisibility(View.GONE);
    }
}
