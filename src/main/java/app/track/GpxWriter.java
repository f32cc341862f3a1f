/*
 * Writes a recorded track to a GPX 1.1 file through Android's XmlSerializer. The output has a
 * metadata block (creation time, start and end times and coordinates, distance, duration, speeds,
 * vehicle and title) and then one trk/trkseg. The segment holds one trkpt per recorded point, plus
 * an optional final point. Point data comes from the TrackPoint list, and the totals come from a
 * TrackSummary snapshot such as the one SaveDialogState builds.
 */
package app.track;

import android.content.Context;
import android.text.format.Time;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import luo.speedometergpspro.R;

import org.xmlpull.v1.XmlSerializer;

import app.utils.AppHelper;

public class GpxWriter {
	public Context context;
	/**
	 * Pattern for the starttime and endtime metadata only; createtime and the per-point times use
	 * the Time format string instead.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    public GpxWriter(Context context){
    	this.context = context;
    }

    /**
     * Overwrites nf. The start and end positions are left out of the metadata when the track has
     * no point to take them from.
     */
    public void writeGpx(File nf, List<TrackPoint> track, 
            TrackSummary summary, String vehicle, String title) {
    	
    	try {
    		System.out.println("Update gpx");
    		
			XmlSerializer serializer = Xml.newSerializer();
			// false opens the file for overwrite, not append, so each call replaces the previous
			// contents.
			FileOutputStream fileos= new FileOutputStream(nf,false);
			// One Time instance is reused; it is set to the right millisecond value just before
			// each format call.
			Time t = new Time();
			
			serializer.setOutput(fileos, "UTF-8");
			// Emits standalone="yes" in the XML declaration.
			serializer.startDocument("UTF-8", Boolean.valueOf(true));
			serializer.startTag("", "gpx");
			serializer.attribute("", "version", "1.1");
			// The creator attribute comes from the app_name string resource, so context must give
			// access to resources.
			serializer.attribute("", "creator", context.getResources().getString(R.string.app_name));
			serializer.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			serializer.attribute("", "xmlns", "http://www.topografix.com/GPX/1/1");
			serializer.attribute("", "xsi:schemaLocation", "http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd");
			serializer.startTag("", "metadata");
			t.set(System.currentTimeMillis());
			serializer.startTag("", "createtime");
			serializer.text(t.format("%Y-%m-%dT%H:%M:%SZ"));
			serializer.endTag("", "createtime");
			serializer.startTag("", "starttime");{
				// DateFormat.format(Object) accepts the boxed long as a Number of epoch
				// milliseconds.
				serializer.text(dateFormat.format(summary.startTime));
			}
			serializer.endTag("", "starttime");
			serializer.startTag("", "endtime");{
				serializer.text(dateFormat.format(summary.endTime));
			}
			serializer.endTag("", "endtime");
			if(!track.isEmpty()){
			serializer.startTag("", "startLat");
			serializer.text(track.get(0).latLng.latitude+"");
			serializer.endTag("", "startLat");
			serializer.startTag("", "startLng");
			serializer.text(track.get(0).latLng.longitude+"");
			serializer.endTag("", "startLng");
			}
			// End coordinates come from the last list element, but a non-null summary.lastPoint
			// overrides it. For example, with 3 points and lastPoint set, endLat/endLng come from
			// lastPoint, not from track.get(2).
			LatLng endLatLng = track.isEmpty() ? null : track.get(track.size()-1).latLng;
			if(summary.lastPoint!=null){
				endLatLng = summary.lastPoint.latLng;
			}
			if(endLatLng!=null){
			serializer.startTag("", "endLat");
			serializer.text(endLatLng.latitude+"");
			serializer.endTag("", "endLat");
			serializer.startTag("", "endLng");
			serializer.text(endLatLng.longitude+"");
			serializer.endTag("", "endLng");
			}
			serializer.startTag("", "distance");
			serializer.text(String.valueOf(summary.distance));
			serializer.endTag("", "distance");
			serializer.startTag("", "duration");
			// Integer division drops the remainder before formatting, e.g. 61500 becomes 61.
			serializer.text(AppHelper.formatDuration(summary.duration / 1000));
			serializer.endTag("", "duration");
			serializer.startTag("", "maxspeed");
			serializer.text(String.valueOf(summary.maxSpeed));
			serializer.endTag("", "maxspeed");
			serializer.startTag("", "avgspeed");
			serializer.text(String.valueOf(summary.averageSpeed));
			serializer.endTag("", "avgspeed");
			serializer.startTag("", "vehicle");
			serializer.text(vehicle);
			serializer.endTag("", "vehicle");
			serializer.startTag("", "title");
			serializer.text(title);
			serializer.endTag("", "title");
			serializer.startTag("", "description");
			// The description element repeats the title; there is no separate description input.
			serializer.text(title);
			serializer.endTag("", "description");
			serializer.endTag("", "metadata");
			serializer.startTag("", "trk");
			serializer.startTag("", "trkseg");
			// The loop is bounded by summary.pointCount, not track.size(), so the list must hold
			// at least pointCount entries. An IndexOutOfBoundsException is not among the caught
			// types.
			if(!track.isEmpty())
			for(int i = 0; i<summary.pointCount;++i){
				serializer.startTag("", "trkpt");
				serializer.attribute("", "lat", String.valueOf(track.get(i).latLng.latitude));
				serializer.attribute("", "lon", String.valueOf(track.get(i).latLng.longitude));
				serializer.startTag("", "ele");
				serializer.text(String.valueOf(track.get(i).altitude));
				serializer.endTag("", "ele");
				serializer.startTag("", "speed");
				serializer.text(String.valueOf(track.get(i).speed));
				serializer.endTag("", "speed");
				serializer.startTag("", "currentdistance");
				serializer.text(String.valueOf(track.get(i).distance));
				serializer.endTag("", "currentdistance");
				serializer.startTag("", "timeelapsed");
				serializer.text(AppHelper.formatDuration((track.get(i).elapsedTime /1000)));
				serializer.endTag("", "timeelapsed");
				t.set(track.get(i).time);
				serializer.startTag("", "time");
				serializer.text(t.format("%Y-%m-%dT%H:%M:%SZ"));
				serializer.endTag("", "time");
				serializer.endTag("", "trkpt");
			}
			// This block runs after the loop and independently of it, so lastPoint is written even
			// when the list is empty. It then follows the first pointCount entries.
			if(summary.lastPoint!=null){// append the last point
				serializer.startTag("", "trkpt");
				serializer.attribute("", "lat", String.valueOf(summary.lastPoint.latLng.latitude));
				serializer.attribute("", "lon", String.valueOf(summary.lastPoint.latLng.longitude));
				serializer.startTag("", "ele");
				serializer.text(String.valueOf(summary.lastPoint.altitude));
				serializer.endTag("", "ele");
				serializer.startTag("", "speed");
				serializer.text(String.valueOf(summary.lastPoint.speed));
				serializer.endTag("", "speed");
				serializer.startTag("", "currentdistance");
				serializer.text(String.valueOf(summary.lastPoint.distance));
				serializer.endTag("", "currentdistance");
				serializer.startTag("", "timeelapased");
				serializer.text(AppHelper.formatDuration((summary.lastPoint.elapsedTime /1000)));
				serializer.endTag("", "timeelapased");
				t.set(summary.lastPoint.time);
				serializer.startTag("", "time");
				serializer.text(t.format("%Y-%m-%dT%H:%M:%SZ"));
				serializer.endTag("", "time");
				serializer.endTag("", "trkpt");
			}
			serializer.endTag("", "trkseg");
			serializer.endTag("", "trk");
			serializer.endTag("", "gpx");
			// endDocument closes any tags still open. The flush must come before close so that
			// buffered serializer output reaches the file.
			serializer.endDocument(); 
			serializer.flush();
			fileos.close();
			System.out.println("Gpx file updated!");
		} catch (IllegalStateException e) {
			System.out.println("IllegalStateException");
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("IOException");
			e.printStackTrace();
			
		}

    }
}
