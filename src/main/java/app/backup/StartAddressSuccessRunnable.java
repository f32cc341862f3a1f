/*
 * Runs on the main thread after the start address is found. It shows the address as HTML-parsed
 * text, hides the start spinner and logs the stored value through AppHelper.printPair.
 */
package app.backup;

import android.text.Html;
import android.view.View;

import app.utils.AppHelper;

public class StartAddressSuccessRunnable implements Runnable {
    public final StartAddressCallback callback;

    public StartAddressSuccessRunnable(StartAddressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty result leaves the row's current text in place.
        if (!callback.task.adapter.track.startAddress.equals("")) {
            callback.task.holder.addressATextView.setText(Html.fromHtml(callback.task.adapter.track.startAddress));
        }
        callback.task.holder.progressBarA.setVisibility(View.GONE);
        AppHelper.printPair(TrackDetailAdapter.TAG, "trackBean.getStartAddress()=" + callback.task.adapter.track.startAddress);
    }
}
