/*
 * Resets two views to progress text for the stored zoom: the owner's subtitle view and the
 * parent's bound view. Each starts from a new empty builder. It also sets the owner's title to the
 * stored text.
 */
package app.backup2;

import android.widget.TextView;

import common.text.view.format.StringUtils;

public class SetTextStyleRunnable implements Runnable {
    public final ScanListener outer;
    public final int zoom;
    public final String text;

    public SetTextStyleRunnable(ScanListener outer, int zoom, String text){
        this.outer = outer;
        this.zoom = zoom;
        this.text = text;
    }

    @Override
    public void run() {
        TextView subtitleView = outer.parent.owner.subtitleView;
        StringUtils.setProgressText(StringUtils.newBuilder(""), zoom, subtitleView);
        outer.parent.owner.titleView.setText(text);
        TextView tv = outer.parent.boundView;
        StringUtils.setProgressText(StringUtils.newBuilder(""), zoom, tv);
    }
}
