/*
 * Holds the state shared by the save-track dialog and its click listeners. The constructor
 * snapshots the track totals into a TrackSummary while holding the TrackStats lock. It then
 * formats display texts, seeds the vehicle choice from the last saved preference, and builds the
 * vehicle picker's adapter. CancelClickListener, ConfirmClickListener and VehicleClickListener all
 * keep a reference to one instance and flip its showing flags.
 */
package app.track;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.SimpleAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import luo.speedometergpspro.R;

import app.gps.GpsTracker;
import app.utils.AppHelper;

public class SaveDialogState {
	public static final String LOG_TAG = "n";
   /**
    * saveDialogShowing is cleared by the cancel and confirm listeners. vehicleDialogShowing stops
    * VehicleClickListener from opening a second picker while one is shown.
    */
   public boolean saveDialogShowing = false;
   public boolean vehicleDialogShowing = false;
    public TrackSummary summary;
    public Context context;
    public GpsTracker recorder;
    public TrackStats trackData;

    /**
     * Holds one of the strings VehicleClickListener assigns; it starts from the
     * "last_save_vehicle" preference and falls back to "car" when that key is absent.
     */
    public String vehicleType;

    public String startDateText;
    public String startTimeText;
    public String endTimeText;
    public String durationText;
    public float distance;


    public SimpleAdapter vehicleAdapter;

    public SaveDialogState(Context ctx, TrackStats data, GpsTracker rec) {
        context = ctx;
        trackData = data;
        recorder = rec;

        TrackSummary sum = new TrackSummary();

        // snapshot the track values while holding its lock
        synchronized(data) {
            sum.startTime = data.startTime;
            sum.endTime = data.endTime;
            sum.duration = data.duration;
            sum.distance = data.totalDistance;
            sum.averageSpeed = data.avgSpeed;
            sum.maxSpeed = data.maxSpeed;
            // This is a reference assignment, so the summary shares the point object rather than
            // holding a copy.
            sum.lastPoint = data.lastSegment;
            // GpxWriter writes exactly this many list entries, so the count is fixed at snapshot
            // time.
            sum.pointCount = data.segments.size();                
        }

        summary = sum;
        vehicleType = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                "last_save_vehicle", "car");

        // Locale-aware medium date-time for display, while startTimeText and endTimeText use a
        // fixed pattern independent of locale.
        DateFormat formatDay = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
        		ctx.getResources().getConfiguration().locale);
        startDateText = formatDay.format(sum.startTime);
        String endDateText = formatDay.format(sum.endTime);
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTimeText = formatTime.format(sum.startTime);
        endTimeText = formatTime.format(sum.endTime);
        durationText = AppHelper.formatDuration(sum.duration / 1000);
        // Scales the summary distance down by 1000 as a float, e.g. 2500 becomes 2.5.
        distance = sum.distance / 1000.0f;

        // List order is meaningful: VehicleClickListener maps positions 0 to 5 to car, bike, walk,
        // run, boat and plane, so reordering these entries changes which type gets saved.
        ArrayList<HashMap<String, Object>> vehicleList = new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> vehicle;
        
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_car);
		vehicle.put("label", context.getString(R.string.track_car));
		vehicleList.add(vehicle);
        
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_bike);
		vehicle.put("label", context.getString(R.string.track_bike));
		vehicleList.add(vehicle);
		
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_walk);
		vehicle.put("label", context.getString(R.string.track_walk));
		vehicleList.add(vehicle);
		
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_run);
		vehicle.put("label", context.getString(R.string.track_run));
		vehicleList.add(vehicle);
		
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_ferry);
		vehicle.put("label", context.getString(R.string.track_boat));
		vehicleList.add(vehicle);
		
        vehicle = new HashMap<String, Object>();
        vehicle.put("img", R.drawable.ic_airplane);
		vehicle.put("label", context.getString(R.string.track_plane));
		vehicleList.add(vehicle);
		
        // Binds each map's "img" value to the image view and its "label" value to the text view,
        // pairing the from and to arrays by index.
        vehicleAdapter = new SimpleAdapter(
        		context,
        		vehicleList,
        		R.layout.item_list_chose_vehicle,
        		new String[] { "img", "label" },
        		new int[] { R.id.chose_vehicle_image , R.id.chose_vehicle_label }
        );
    }


}
