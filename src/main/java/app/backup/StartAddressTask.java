/*
 * Runs on a background thread and asks ReverseGeocoder for the address of the track's start
 * coordinates. The result goes to a StartAddressCallback that can reach this task's adapter and
 * view holder.
 */
package app.backup;

public class StartAddressTask implements Runnable {
    public final TrackDetailAdapter adapter;
    public final TrackDetailAdapter.RouteViewHolder holder;

    public StartAddressTask(TrackDetailAdapter adapter, TrackDetailAdapter.RouteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        new ReverseGeocoder().reverseGeocode(adapter.fragment.getContext(), adapter.track.startLatitude, adapter.track.startLongitude, new StartAddressCallback(this));
    }
}
