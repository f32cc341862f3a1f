/*
 * A list screen of recorded tracks that also answers the list's open, share, edit and delete
 * callbacks. onCreate reads the distance-unit and elevation flags from the launching intent and
 * opens the shared database under this activity's name. It then shows a loading dialog and hands
 * the loading work to a TrackLoadingTask on a new thread; onDestroy closes the cursor and releases
 * the database under the same name. Open and share both derive a GPX file path from the record's
 * start time. Edit and delete build an AlertDialog, keep it in a field and pass this activity to
 * their button listeners.
 */
package luo.speedometergpspro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.backup.DatabaseManager;
import luo.b.GpxFileIndexer;
import luo.b.OnTrackDeleteListener;
import luo.b.OnTrackEditListener;
import luo.b.OnTrackOpenListener;
import luo.b.OnTrackShareListener;
import luo.b.TrackListAdapter;
import luo.b.TrackRecord;
import luo.customview.SwipeListView;
import luo.customview.ToastUtil;
import luo.g.StorageUtils;

public class DisplayTrackInfoActivity
extends BaseActivity
implements OnTrackOpenListener, OnTrackShareListener, OnTrackEditListener, OnTrackDeleteListener
{
	SwipeListView trackList;
	TextView infoText;
	SQLiteDatabase database;
	Cursor cursor;
	TrackListAdapter adapter;
	Resources resources;
	ProgressDialog loadingDialog;
	int distanceUnit = 1; //1: km/h, 2: mph, 3: n mile
	private int elevationLabel = 1;
	/**
	 * Each field holds the dialog built for its action. editTrack and confirmDelete do nothing
	 * while their field is non-null, so it must be reset to null after the dialog closes before
	 * that action can open again.
	 */
	AlertDialog deleteDialog	= null;
	AlertDialog detailsDialog	= null;
	AlertDialog editDialog		= null;
	/**
	 * Builds storage root + app folder + separator + GPX folder, creates that folder if missing,
	 * then indexes it. Indexing failures are only printed, so a caller carries on as if indexing
	 * had succeeded.
	 */
	final void ensureGpxFolder ()	{
		String gpxFolderPath = new StringBuilder().append (StorageUtils.getStorageRoot()).append (resources.getString (R.string.app_floder)).append (File.separator).append (resources.getString (R.string.gpx_floder)).toString();
		if (!StorageUtils.exists (gpxFolderPath)) StorageUtils.createFolder (gpxFolderPath);
		try	{
			GpxFileIndexer.indexFolder (gpxFolderPath);
		}	catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e)	{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns five entries in the fixed order car, bike, walk, boat, plane, each a map with an
	 * "img" drawable id and a localized "label"; list positions 0 to 4 follow that order.
	 */
	final List<Map<String, Object>> buildVehicleList() {
		List<Map<String, Object>> vList = new ArrayList<Map<String, Object>>();
		Map<String, Object> temp;
		temp = new HashMap<String, Object>();
		temp.put ("img", R.drawable.track_drive);
		temp.put ("label", resources.getString (R.string.track_car));
		vList.add (temp);
		temp = new HashMap<String, Object>();
		temp.put ("img", R.drawable.track_bike);
		temp.put ("label", resources.getString (R.string.track_bike));
		vList.add (temp);
		temp = new HashMap<String, Object>();
		temp.put ("img", R.drawable.track_walk);
		temp.put ("label", resources.getString (R.string.track_walk));
		vList.add (temp);
		temp = new HashMap<String, Object>();
		temp.put ("img", R.drawable.track_boat);
		temp.put ("label", resources.getString (R.string.track_Boat));
		vList.add (temp);
		temp = new HashMap<String, Object>();
		temp.put ("img", R.drawable.track_airplane);
		temp.put ("label", resources.getString (R.string.track_plane));
		vList.add (temp);
		return vList;
	}
	
	@Override
	public void openTrack (View v, TrackRecord record) {
		Intent intent = null;
		String id = (new StringBuilder().append (record.id)).toString();
		String startTime = record.startTime;
		// The start time must hold the year at chars 0-3 and the month at 5-6, as in "YYYY-MM-DD
		// hh:mm:ss"; a shorter string throws StringIndexOutOfBoundsException. That example gives
		// the folder appFolder/gpxFolder/YYYY/MM/ and the file name "YYYY-MM-DD_hh-mm-ss.gpx".
		String year = startTime.substring (0, 4);
		String month = startTime.substring (5, 7);
		String fileSaveFloder = new StringBuilder().append (resources.getString (R.string.app_floder)).append (File.separator).append (resources.getString (R.string.gpx_floder)).append (File.separator).append (year).append (File.separator).append (month).append (File.separator).toString();
		String gpxFileName = new StringBuilder().append (startTime.replace (" ", "_").replace (":", "-")).append (".gpx").toString();
		boolean fileExists = false;
		// Existence is checked at storage root + separator + the relative folder + file name.
		fileExists = StorageUtils.exists (new StringBuilder().append (StorageUtils.getStorageRoot()).append (File.separator).append (fileSaveFloder).append (gpxFileName).toString());
		if (fileExists) {
			intent = new Intent();
			intent.setClass (this, TrackDataHistoryActivity.class);
			Bundle bundle = new Bundle();
			// The next screen receives the relative folder and the file name separately, not the
			// full path, plus the id, the start time and both unit flags.
			bundle.putString ("gpxFileName", gpxFileName);
			bundle.putString ("fileSaveFloder", fileSaveFloder);
			bundle.putString  ("id", id);
			bundle.putString ("startTime", startTime);
			bundle.putInt ("mph_or_kmh", distanceUnit);
			bundle.putInt ("lable_ele", elevationLabel);
			intent.putExtras (bundle);
			startActivity (intent);
		} else {
			ToastUtil.show (this, "No gpx file found", Toast.LENGTH_SHORT);
		}
	}	

	@Override
	public void shareTrack (View v, TrackRecord record) {
		String startTime = record.startTime;
		String year = startTime.substring (0, 4);
		String month = startTime.substring (5, 7);
		String fileSaveFloder = new StringBuilder().append (resources.getString (R.string.app_floder)).append (File.separator).append (resources.getString (R.string.gpx_floder)).append (File.separator).append (year).append (File.separator).append (month).append (File.separator).toString();
		String gpxFileName = new StringBuilder().append (startTime.replace (" ", "_").replace (":", "-")).append (".gpx").toString();
		boolean fileExists = false;
		// Here the path is the storage root directly followed by the relative folder, with no
		// separator in between; the same string is used for the shared file.
		fileExists = StorageUtils.exists (new StringBuilder().append (StorageUtils.getStorageRoot()).append (fileSaveFloder).append (gpxFileName).toString());
		if (fileExists)	{
			File file = new File (new StringBuilder().append (StorageUtils.getStorageRoot()).append (fileSaveFloder).append (gpxFileName).toString());
			Intent intent = new Intent (Intent.ACTION_SEND);
			// The subject is the track description. The body lists start time, distance with its
			// unit label, and duration, each line prefixed by a localized label.
			intent.putExtra (Intent.EXTRA_SUBJECT, record.description);
			String distanceUnitLable = "km";
			// Unit code 2 gives "mile" and 3 gives "n mile"; 1 or any other value stays "km".
			if (distanceUnit == 2)	distanceUnitLable = "mile";
			else if (distanceUnit == 3) distanceUnitLable = "n mile";
			intent.putExtra (Intent.EXTRA_TEXT, new StringBuilder().append (resources.getString (R.string.lable_start_time)).append (":").append (startTime).append ("\n").append (resources.getString (R.string.lable_distance)).append (":").append (record.distance).append (" ").append (distanceUnitLable).append ("\n").append (resources.getString (R.string.duration)).append (":").append (record.duration).append ("\n\n").append ("https://tracks.example/").toString());
			intent.putExtra (Intent.EXTRA_STREAM, Uri.fromFile (file));
			if (file.getName().endsWith (".gz"))	intent.setType ("application/x-gzip");
			else if (file.getName().endsWith (".txt")) intent.setType ("text/plain");
			else intent.setType ("application/octet-stream");
			startActivity (intent);
		} else {
			ToastUtil.show (this, "No gpx file found", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void editTrack (View v, TrackRecord record)	{
		// Ignores the request while an edit dialog is already held.
		if (editDialog == null)	{
			String originalName = record.description;
			String startTime = record.startTime;
			String id = new StringBuilder().append (record.id).toString();
			LayoutInflater inflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			View content = inflater.inflate (R.layout.dialog_edit_trackinfo, null);
			EditText description = (EditText)content.findViewById (R.id.description);
			description.setText (record.description);
			description.setSingleLine (true);
			TextView vehiclelabel = (TextView)content.findViewById (R.id.vehicle_text);
			ImageView vehicleimage = (ImageView)content.findViewById (R.id.vehicle_image);
			// Sets the label text and icon from the record's vehicle string; a value outside these
			// five leaves them as inflated from the layout.
			if (record.vehicle.equals ("car"))	{
				vehiclelabel.setText ("car");
				vehicleimage.setImageResource (R.drawable.track_drive);
			} else if (record.vehicle.equals ("bike"))	{
				vehiclelabel.setText ("bike");
				vehicleimage.setImageResource (R.drawable.track_bike);
			} else if (record.vehicle.equals ("walk"))	{
				vehiclelabel.setText ("walk");
				vehicleimage.setImageResource (R.drawable.track_walk);
			} else if (record.vehicle.equals ("boat"))	{
				vehiclelabel.setText ("boat");
				vehicleimage.setImageResource (R.drawable.track_boat);
			} else if (record.vehicle.equals ("plane"))	{
				vehiclelabel.setText ("plane");
				vehicleimage.setImageResource (R.drawable.track_airplane);
			}
			
			// The click listener is given this dialog's label and image views.
			vehicleimage.setOnClickListener (new VehicleImageClickListener3 (this, vehiclelabel, vehicleimage));
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setIcon (R.drawable.pencil);
			builder.setTitle (startTime);
			builder.setView (content);
			// Cancel sits on the positive button and OK on the negative. The OK listener is handed
			// the text field and the vehicle label view themselves, plus the original name and the
			// id.
			builder.setPositiveButton (R.string.cancel, new EditCancelListener (this));
			builder.setNegativeButton (R.string.OK, new EditConfirmListener (this, description, originalName, vehiclelabel, id));
			// A back press or an outside touch goes to this listener instead of either button.
			builder.setOnCancelListener (new EditDismissListener (this));
			editDialog = builder.create();
			editDialog.show();
		}
	}	

	@Override
	public void confirmDelete (View v, TrackRecord record) {
		// Only one delete dialog at a time; a second request while one is held is ignored.
		if (deleteDialog == null)	{
			String id = new StringBuilder().append (record.id).toString();
			String startTime = record.startTime;
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setIcon (R.drawable.trash1);
			builder.setTitle (record.startTime);
			// The message is the localized prompt followed by the description in brackets on a new
			// line.
			builder.setMessage (new StringBuilder().append (resources.getString (R.string.deleteItemTrack)).append ("\n[").append (record.description).append ("]").toString());
			builder.setPositiveButton (R.string.cancel, new DeleteCancelListener (this));
			// OK is on the negative button; its listener gets this record's start time and id.
			builder.setNegativeButton (R.string.OK, new DeleteConfirmListener (this, startTime, id));
			builder.setOnCancelListener (new DeleteDismissListener (this));
			deleteDialog = builder.create();
			deleteDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig)	{
		super.onConfigurationChanged (newConfig);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_display_trackinfo_list);
		resources = getResources();
		loadingDialog = new ProgressDialog (this);                     
		loadingDialog.setProgressStyle	(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage (resources.getString (R.string.loading) );
		loadingDialog.setCancelable (false);
		// The intent must carry extras: null extras throw here. A missing int key yields 0, which
		// share treats as km.
		Bundle bundle = getIntent().getExtras();
		distanceUnit = bundle.getInt ("mph_or_kmh");
		elevationLabel = bundle.getInt ("lable_ele");
		infoText = (TextView)findViewById (R.id.trackinfo_textView);
		trackList = (SwipeListView)findViewById (R.id.trackinfo_listView);
		
		// The name passed here must match the one given to closeDatabase in onDestroy.
		database = DatabaseManager.getInstance().openDatabase ("DisplayTrackInfoActivity");
		
		// The dialog is shown before the thread starts; the task gets this activity and runs off
		// the UI thread.
		loadingDialog.show();
		Thread loadingThread = new Thread (new TrackLoadingTask (this));
		loadingThread.start();
	}

	@Override
	protected void onDestroy() {
		// The cursor may still be null if loading never assigned it.
		if (cursor != null) cursor.close();
		DatabaseManager.getInstance().closeDatabase ("DisplayTrackInfoActivity");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

}
