/*
 * Fills a fixed 14-row list with one track's details: a date header, three section titles, title,
 * category and description rows, a route row with start and end addresses and an embedded map, and
 * six trip values. getItemViewType maps each position to a row kind, onCreateViewHolder inflates a
 * day or night layout for that kind, and onBindViewHolder casts the holder by position, so the
 * three must stay in step. Missing addresses are fetched on background threads through the start
 * and end address tasks, whose callbacks write back into track and into the route holder's views.
 * The editing rows open dialogs through listener, which is cast to TrackInfoFragment.
 */
package app.backup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.backup2.TrackCategoryDialog;
import app.backup2.TrackDescriptionDialog;
import app.backup2.TrackInfoFragment;
import app.backup2.TrackTitleDialog;
import app.location.dialog.map.BaiduMapFragment;
import app.map.TwoPointMapFragment;
import app.util.ClickFilter;
import app.util.TimeFormatUtils;
import app.track.FileUtils;
import app.map.style.MapStyles;
import app.utils.AppHelper;
import lib.recyclerview.header.SectionHeaderAdapter;
import app.util.AnalyticsLogger;

import luo.app.App;
import luo.speedometergps.RouteActivity;
import luo.speedometergpspro.R;

public class TrackDetailAdapter extends SectionHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Log and database tag, also used by the address callbacks when they open and close the
     * database.
     */
    public static final String TAG = "h";
    /**
     * Hosting fragment; it supplies the context, the child fragment manager for the map and the
     * activity that the address callbacks post to.
     */
    public Fragment fragment;
    /**
     * The track shown; its startAddress and endAddress fields are also written by the address
     * callbacks from their lookup threads.
     */
    public Track track;
    /**
     * Assigned from outside. The click handlers cast it to TrackInfoFragment, and while it is null
     * the title, category, description and route-image clicks do nothing.
     */
    public TrackDetailListener listener;
    /**
     * Created at most once per adapter when map type 0 is configured; once it is non-null, later
     * binds skip adding a map.
     */
    public TwoPointMapFragment mapFragment;
    /**
     * The same single-creation rule for map type 1.
     */
    public BaiduMapFragment altMapFragment;

    /**
     * listener is not set here, so the clickable rows stay inactive until it is assigned.
     */
    public TrackDetailAdapter(Fragment fragment, Track track) {
        this.fragment = fragment;
        this.track = track;
    }


    /**
     * Holder for view type 0, the row at position 0 that shows the track's start date.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public HeaderViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tv_track_date);
        }
    }

    /**
     * Holder for view type 1, shared by the three section titles at positions 1, 5 and 7.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;

        public SectionViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.tv_section);
        }
    }

    /**
     * Holder for view type 2, shared by the title row at position 2 and the description row at
     * position 4, which differ only in their text and divider visibility.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public View dividerView;

        public TextViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            dividerView = view.findViewById(R.id.divider);
        }

    }


    /**
     * Holder for view type 3, the category row at position 3, which shows an icon instead of text.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView contentImage;

        public ImageViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title);
            contentImage = view.findViewById(R.id.iv_content);
        }

    }

    /**
     * Holder for view type 4 and any unmatched type: the six value rows at positions 8 to 13, each
     * with an icon, a label and a value.
     */
    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView titleText;
        public TextView contentText;
        public View dividerView;

        public DetailViewHolder(View view) {
            super(view);
            iconImage = view.findViewById(R.id.iv_icon);
            titleText = view.findViewById(R.id.tv_title);
            contentText = view.findViewById(R.id.tv_content);
            dividerView = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for view type 5 at position 6. It has start (A) and end (B) address texts, each with
     * its own progress bar, plus the route image and the map container. The address tasks keep a
     * reference to it and change its views when a lookup ends.
     */
    public static class RouteViewHolder extends RecyclerView.ViewHolder {
        public TextView addressATextView;
        public TextView addressBTextView;
        public ImageView routeImage;
        public ProgressBar progressBarA;
        public ProgressBar progressBarB;
        public LinearLayout mapContainer;

        public RouteViewHolder(View view) {
            super(view);
            mapContainer = view.findViewById(R.id.map_container);
            addressATextView = view.findViewById(R.id.tv_address_a);
            addressBTextView = view.findViewById(R.id.tv_address_b);
            routeImage = view.findViewById(R.id.iv_detail_route);
            progressBarA = view.findViewById(R.id.progress_bar_a);
            progressBarB = view.findViewById(R.id.progress_bar_b);
        }

    }

    // A visible progress bar means a lookup is already running.
    public final void loadStartAddress(final RouteViewHolder holder) {
        if (holder.progressBarA.getVisibility() == View.VISIBLE) return;
        // The bar is shown before the thread starts, so a rebind or long press is ignored until a
        // callback hides it again on the main thread.
        holder.progressBarA.setVisibility(View.VISIBLE);
        // The geocoder call runs off the main thread, and its result returns through
        // StartAddressCallback.
        new Thread(new StartAddressTask(this, holder)).start();
    }

    /**
     * Same as loadStartAddress for the end point, guarded by progressBarB so the start and end
     * lookups run independently.
     */
    public final void loadEndAddress(final RouteViewHolder holder) {
        if (holder.progressBarB.getVisibility() == View.VISIBLE) return;
        holder.progressBarB.setVisibility(View.VISIBLE);
        new Thread(new EndAddressTask(this, holder)).start();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // These are the section-title positions, the same ones that getItemViewType maps to type
        // 1.
        return position == 1 || position == 5 || position == 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Night mode is read only when a holder is created, so a holder that already exists keeps
        // the layout it was inflated with.
        if (MapStyles.isNightMode(fragment.getContext())) {
            switch (viewType) {

                case 0:
                    return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_header_night, parent, false));
                case 1:
                    return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_section_night, parent, false));
                case 2:
                    return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_text_night, parent, false));
                case 3:
                    return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_iamge_night, parent, false));
                case 5:
                    return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_route_night, parent, false));
                case 4:
                case 6:
                case 7:
                default:
                    return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_trip_night, parent, false));
            }
        }
        // Day layouts, reached only when night mode is off.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_header, parent, false));
            case 1:
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_section, parent, false));
            case 2:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_text, parent, false));
            case 3:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_iamge, parent, false));
            case 5:
                return new RouteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_route, parent, false));
            case 4:
            case 6:
            case 7:
            default:
                return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_trackinfo_detail_trip, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (position) {

            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Position 0 shows the start time formatted as a date.
                headerViewHolder.dateText.setText(TimeFormatUtils.formatDate(fragment.getContext(), track.startTime));
                break;
            case 1:
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.sectionTitle.setText(R.string.detail);
                break;
            case 2:
                TextViewHolder titleViewHolder = (TextViewHolder) holder;
                titleViewHolder.titleText.setText(R.string.track_title);
                titleViewHolder.contentText.setText(track.title);
                titleViewHolder.dividerView.setVisibility(View.VISIBLE);
                // Listeners are set on every bind, replacing any earlier one on a reused view.
                titleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click that ClickFilter reports as fast for this view id is ignored.
                        if (ClickFilter.isFastClick(v.getId())) {
                            return;
                        }
                        // The listener also acts as the fragment whose child fragment manager
                        // hosts the dialog.
                        if (listener != null) {
                            // The dialog edits this adapter's track and refreshes its row.
                            TrackInfoFragment infoFragment = (TrackInfoFragment) listener;
                            new TrackTitleDialog(TrackDetailAdapter.this).show(infoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
                break;
            case 3:
                ImageViewHolder categoryViewHolder = (ImageViewHolder) holder;
                categoryViewHolder.titleText.setText(R.string.track_category);
                // Position 3 shows an icon that AppHelper chooses from track.vehicle; a tap opens
                // the category dialog.
                categoryViewHolder.contentImage.setImageResource(AppHelper.getTransportIcon(track.vehicle));

                categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ClickFilter.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            TrackInfoFragment infoFragment = (TrackInfoFragment) listener;
                            new TrackCategoryDialog(TrackDetailAdapter.this).show(infoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
                break;
            case 4:
                TextViewHolder descViewHolder = (TextViewHolder) holder;
                descViewHolder.titleText.setText(R.string.description);
                descViewHolder.contentText.setText(track.description);
                // The description row hides its divider because it is the last row before the
                // route section title.
                descViewHolder.dividerView.setVisibility(View.GONE);
                descViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (ClickFilter.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            TrackInfoFragment infoFragment = (TrackInfoFragment) listener;
                            new TrackDescriptionDialog(TrackDetailAdapter.this).show(infoFragment.getChildFragmentManager(), "dialog");
                        }
                    }
                });
                break;
            case 5:
                SectionViewHolder routeSectionViewHolder = (SectionViewHolder) holder;
                // Position 5 shows the route section title.
                routeSectionViewHolder.sectionTitle.setText(R.string.route);
                break;
            case 6:
                // Position 6 is the route row: route image, both addresses and the map.
                final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;

                routeViewHolder.routeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickFilter.isFastClick(v.getId())) {
                            return;
                        }
                        if (listener != null) {
                            Fragment infoFragment = (TrackInfoFragment) listener;
                            // The route screen is opened only if a track file exists for this
                            // start time; otherwise a long toast is shown.
                            if (FileUtils.exists(AppHelper.getTrackFilePath(infoFragment.getContext(), track.startTime))) {
                                // The extras carry the track's id, title and summary values; the
                                // keys must match what RouteActivity reads.
                                Intent intent = new Intent(infoFragment.getActivity(), RouteActivity.class);
                                intent.putExtra("track_id", track.id);
                                intent.putExtra("track_title", track.title);
                                intent.putExtra("track_duration", track.timeElapsed);
                                intent.putExtra("track_distance", track.distance);
                                intent.putExtra("track_max_speed", track.maxSpeed);
                                intent.putExtra("track_avg_speed", track.avgSpeed);
                                infoFragment.getActivity().startActivity(intent);
                            } else {
                                AnalyticsLogger.showToast(infoFragment.getContext(), "No data!", Toast.LENGTH_LONG);
                            }
                        }
                    }
                });

                // A stored address is shown as HTML-parsed text. A null or empty one shows the raw
                // coordinates, for example "Lat/Lng:31.2/121.5", and starts a lookup whose
                // callback later replaces that text.
                if (track.startAddress != null && !track.startAddress.equals("")) {
                    routeViewHolder.addressATextView.setText(Html.fromHtml(track.startAddress));
                } else {
                    routeViewHolder.addressATextView.setText("Lat/Lng:" + track.startLatitude + "/" + track.startLongitude);
                    // Guarded by the progress bar, so a rebind during a running lookup starts no
                    // second one.
                    loadStartAddress(routeViewHolder);
                }

                if (track.endAddress != null && !track.endAddress.equals("")) {
                    routeViewHolder.addressBTextView.setText(Html.fromHtml(track.endAddress));
                } else {
                    routeViewHolder.addressBTextView.setText("Lat/Lng:" + track.endLatitude + "/" + track.endLongitude);
                    loadEndAddress(routeViewHolder);
                }

                // A long press vibrates for 50 ms and requests the start address again, even when
                // one is already shown; it is ignored while a lookup is running.
                routeViewHolder.addressATextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Vibrator vibrator = (Vibrator) fragment.getContext().getSystemService(fragment.getContext().VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        loadStartAddress(routeViewHolder);
                        return true;
                    }
                });

                // The same re-request for the end address.
                routeViewHolder.addressBTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Vibrator vibrator = (Vibrator) fragment.getContext().getSystemService(fragment.getContext().VIBRATOR_SERVICE);
                        vibrator.vibrate(50);
                        loadEndAddress(routeViewHolder);
                        return true;
                    }
                });

                AppHelper.printPair(TAG, "route-->" + track.startTime);
                // The map fragment is added only once, according to the configured map type.
                if(App.instance.getMapManager().mapType == 0){
                    if(mapFragment == null) {

                        // Both endpoints are passed as arguments: latA and lngA for the start,
                        // latB and lngB for the end.
                        double latA = track.startLatitude;
                        double lngA = track.startLongitude;
                        double latB =track.endLatitude;
                        double lngB = track.endLongitude;
                        mapFragment = new TwoPointMapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latA", latA);
                        bundle.putDouble("lngA", lngA);
                        bundle.putDouble("latB", latB);
                        bundle.putDouble("lngB", lngB);
                        mapFragment.setArguments(bundle);
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // The fragment goes into this holder's map container by id; later binds
                        // skip this block while the field is non-null.
                        ft.add(routeViewHolder.mapContainer.getId(), mapFragment);
                        // commit() schedules the transaction, so the map attaches after this bind
                        // returns.
                        ft.commit();
                    }
                }else if(App.instance.getMapManager().mapType == 1){
                    // Same setup for map type 1, kept in altMapFragment so each map kind is
                    // guarded by its own field.
                    if(altMapFragment == null) {

                        double latA = track.startLatitude;
                        double lngA = track.startLongitude;
                        double latB =track.endLatitude;
                        double lngB = track.endLongitude;
                        altMapFragment = new BaiduMapFragment();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latA", latA);
                        bundle.putDouble("lngA", lngA);
                        bundle.putDouble("latB", latB);
                        bundle.putDouble("lngB", lngB);
                        altMapFragment.setArguments(bundle);
                        FragmentManager fragmentManager = fragment.getChildFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.add(routeViewHolder.mapContainer.getId(), altMapFragment);
                        ft.commit();
                    }

                }

                break;
            case 7:
                // Position 7 shows the trip detail section title.
                SectionViewHolder recordViewHolder = (SectionViewHolder) holder;
                recordViewHolder.sectionTitle.setText(R.string.trip_detail);
                break;
            case 8:
                DetailViewHolder durationViewHolder = (DetailViewHolder) holder;
                durationViewHolder.iconImage.setImageResource(R.drawable.ic_clock);
                durationViewHolder.titleText.setText(R.string.label_duration);
                // Position 8 passes track.timeElapsed straight to setText.
                durationViewHolder.contentText.setText(track.timeElapsed);
                durationViewHolder.dividerView.setVisibility(View.VISIBLE);
                break;
            case 9:
                DetailViewHolder distanceViewHolder = (DetailViewHolder) holder;
                distanceViewHolder.iconImage.setImageResource(R.drawable.ic_distance);
                distanceViewHolder.titleText.setText(R.string.label_distance);
                // Distance is formatted with the pattern "0.000" and followed by the distance unit
                // label from the map manager.
                distanceViewHolder.contentText.setText(AppHelper.formatNumber(track.distance, "0.000") + " " + App.instance.getMapManager().distanceUnitLabel);
                distanceViewHolder.dividerView.setVisibility(View.VISIBLE);
                break;
            case 10:
                DetailViewHolder startTimeViewHolder = (DetailViewHolder) holder;
                startTimeViewHolder.iconImage.setImageResource(R.drawable.ic_start_time_a);
                startTimeViewHolder.titleText.setText(R.string.start_time);
                // Positions 10 and 11 show the start and end times through
                // TimeFormatUtils.formatTime.
                startTimeViewHolder.contentText.setText(TimeFormatUtils.formatTime(fragment.getContext(), track.startTime));
                startTimeViewHolder.dividerView.setVisibility(View.VISIBLE);
                break;
            case 11:
                DetailViewHolder endTimeViewHolder = (DetailViewHolder) holder;
                endTimeViewHolder.iconImage.setImageResource(R.drawable.ic_end_time_b);
                endTimeViewHolder.titleText.setText(R.string.end_time);
                endTimeViewHolder.contentText.setText(TimeFormatUtils.formatTime(fragment.getContext(), track.endTime));
                endTimeViewHolder.dividerView.setVisibility(View.VISIBLE);
                break;
            case 12:
                DetailViewHolder maxSpeedViewHolder = (DetailViewHolder) holder;
                maxSpeedViewHolder.iconImage.setImageResource(R.drawable.ic_max_speed);
                maxSpeedViewHolder.titleText.setText(R.string.max_speed);
                // Maximum speed is formatted with the pattern "0.00" and followed by the speed
                // unit label.
                maxSpeedViewHolder.contentText.setText(AppHelper.formatNumber(track.maxSpeed, "0.00") + " " + App.instance.getMapManager().speedUnitLabel);
                maxSpeedViewHolder.dividerView.setVisibility(View.VISIBLE);
                break;
            case 13:
                DetailViewHolder avgSpeedViewHolder = (DetailViewHolder) holder;
                avgSpeedViewHolder.iconImage.setImageResource(R.drawable.ic_avg_speed);
                avgSpeedViewHolder.titleText.setText(R.string.avg_speed);
                // An average above the maximum shows the n/a string instead. For example, max 10.0
                // with avg 12.5 gives n/a, while max 12.5 with avg 10.0 shows the average.
                if (track.maxSpeed < track.avgSpeed) {
                    avgSpeedViewHolder.contentText.setText(R.string.na);
                } else {
                    avgSpeedViewHolder.contentText.setText(AppHelper.formatNumber(track.avgSpeed, "0.00") + " " + App.instance.getMapManager().speedUnitLabel);
                }
                // The divider is hidden because this is the last row of the list.
                avgSpeedViewHolder.dividerView.setVisibility(View.GONE);
                break;
            // No other position is bound, since getItemCount limits positions to 0 through 13.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always 14 rows, positions 0 to 13, whatever the track holds; each case in
        // onBindViewHolder must stay below this.
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position == 1 || position == 5 || position == 7) {
            return 1;
        }

        if (position == 2 || position == 4) {
            return 2;
        }

        if (position == 3) {
            return 3;
        }

        if (position == 6) {
            return 5;
        }

        return 4;
    }


    /**
     * Declares no methods; the adapter uses a listener only by casting it to TrackInfoFragment.
     */
    public interface TrackDetailListener {
    }


}
