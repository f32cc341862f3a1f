/*
 * Runs on a background thread and asks ReverseGeocoder for the address of the track's end
 * coordinates. The result goes to an EndAddressCallback that can reach this task's adapter and
 * view holder.
 */
package app.backup;

public class EndAddressTask implements Runnable {
    public final TrackDetailAdapter adapter;
    public final TrackDetailAdapter.RouteViewHolder holder;
    public EndAddressTask(TrackDetailAdapter adapter, TrackDetailAdapter.RouteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        new ReverseGeocoder().reverseGeocode(adapter.fragment.getContext(), adapter.track.endLatitude, adapter.track.endLongitude, new EndAddressCallback(this));
    }
}
