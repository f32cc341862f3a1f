/*
 * Runs on the main thread after the end address is found. It shows the address as HTML-parsed text
 * and hides the end spinner.
 */
package app.backup;

import android.text.Html;
import android.view.View;

public class EndAddressSuccessRunnable implements Runnable {
    public final EndAddressCallback callback;

    public EndAddressSuccessRunnable(EndAddressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty result leaves the row's current text in place.
        if (!callback.task.adapter.track.endAddress.equals("")) {
            callback.task.holder.addressBTextView.setText(Html.fromHtml(callback.task.adapter.track.endAddress));
        }
        callback.task.holder.progressBarB.setVisibility(View.GONE);
    }
}
