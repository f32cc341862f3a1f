/*
 * Exports a track whose map points are Google Maps LatLng values to an Excel sheet and returns its
 * path. The layout is the same as the Baidu exporter: four merged banner rows, localized headers
 * with unit labels in row 4, and one row per point from row 5. It needs mounted external storage
 * with at least 10485760 bytes (10 MiB) free; otherwise it shows a toast and returns "Storage
 * Error!". Map points are written as WGS84 unchanged, while the private transform derives the BD09
 * columns from them.
 */
package app.export;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import app.util.AnalyticsLogger;
import app.track.CoordTransform;
import app.track.DebugGpxHandler;
import app.track.FileUtils;

import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;
import jxl.write.WritableSheet;
import jxl.write.biff.WritableWorkbookImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import luo.speedometergpspro.R;

public class XlsExporterGoogle {

	private static final String SD_PATH = Environment
			.getExternalStorageDirectory().getPath();

	public XlsExporterGoogle() {

	}

	/**
	 * trackPoints supply the time, duration, speed, distance and altitude columns; mapPoints
	 * supply the coordinates by the same index.
	 */
	public String exportToXls(Context context, List<DebugGpxHandler.DebugTrackPoint> trackPoints,
			List<LatLng> mapPoints, SpeedUnitSettings settings, String logName) throws Exception {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED) && FileUtils.getAvailableStorageSize() >= 10485760L) {
				Resources res = context.getResources();
				// Ten titles; the count sets the banner merge width and the number of header
				// cells.
				String titles[] = { 
										res.getString(R.string.point),
										res.getString(R.string.current_time),
										res.getString(R.string.label_duration),
										new StringBuilder().append(res.getString(R.string.current_speed)).append("(").append(settings.speedUnitLabel).append(")").toString(),
										new StringBuilder().append(res.getString(R.string.current_distance)).append("(").append(settings.distanceUnitLabel).append(")").toString(),
										new StringBuilder().append(res.getString(R.string.current_altitude)).append("(").append(settings.altitudeUnitLabel).append(")").toString(),
										res.getString(R.string.lat) + "(WGS84)",
										res.getString(R.string.lon) + "(WGS84)",
										res.getString(R.string.lat) + "(BD09)",
										res.getString(R.string.lon) + "(BD09)"
								};
				String dir = AnalyticsLogger.getExportDir(context);
				File dirObj = new File(dir);
				File xls = new File(dirObj, logName + ".xls");
				// The folder must exist before FileOutputStream opens a file inside it.
				if (!dirObj.exists()) {
					dirObj.mkdirs();
				}
				OutputStream out = new FileOutputStream(xls);
				
				WorkbookSettings workbookSettings = new WorkbookSettings();

				WritableWorkbookImpl workbook = new WritableWorkbookImpl(out, false, workbookSettings);

				WritableSheet sheet = workbook.createSheet(logName, 0);
				
				Label label = null;
				
				sheet.mergeCells(0, 0, titles.length - 1, 0);
				WritableCellFormat titleFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
				titleFormat.setAlignment(Alignment.CENTRE);
				titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				label = new Label(0, 0, logName + " (" + res.getString(R.string.app_name) + ")", titleFormat);
				
				sheet.setRowView(0, 1000, false);
				sheet.addCell(label);
				
				sheet.mergeCells(0, 1, titles.length - 1, 1);
				WritableCellFormat linkFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD));
				linkFormat.setAlignment(Alignment.CENTRE);
				linkFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
				label = new Label(0, 1, 
								"https://apps.example/developer", 
								linkFormat);
				
				sheet.setRowView(0, 500, false);
				sheet.addCell(label);
				
				sheet.mergeCells(0, 2, titles.length - 1, 2);
				label = new Label(0, 2, 
								"http://appstore.example/app/1", 
								linkFormat);
				
				sheet.setRowView(0, 500, false);
				sheet.addCell(label);
				
				sheet.mergeCells(0, 3, titles.length - 1, 3);
				label = new Label(0, 3, 
								"http://tracks.example", 
								linkFormat);
				
				sheet.setRowView(0, 500, false);
				sheet.addCell(label);

				// Header cells go in row 4; column 0, the point number, is narrower at width 10.
				for (int i = 0; i < titles.length; i++) {
					if(i == 0){
						sheet.setColumnView(i, 10);
					} else {
						sheet.setColumnView(i, 20);						
					}
					WritableFont headerFont = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD);
					try {
						headerFont.setColour(Colour.BLUE);
					} catch (WriteException e) {
						e.printStackTrace();
					}
					WritableCellFormat headerFormat = new WritableCellFormat(headerFont);
					try {
						headerFormat.setAlignment(Alignment.CENTRE);
						headerFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
					} catch (WriteException e) {
						e.printStackTrace();
					}
					label = new Label(i, 4, titles[i], headerFormat);
					sheet.addCell(label);
				}
				
				double[] latLng;
				// Reads mapPoints by the same index, so it must be at least as long as
				// trackPoints.
				for (int i = 0; i < trackPoints.size(); i++) {
					label = new Label(0, i + 5, i + 1 + "");
					sheet.addCell(label);
					label = new Label(1, i + 5, trackPoints.get(i).time);
					sheet.addCell(label);
					label = new Label(2, i + 5, trackPoints.get(i).elapsedTime);
					sheet.addCell(label);
					// Speed is multiplied by 3.6 (m/s to km/h) and then speedScale, and distance
					// by 0.001 (m to km) and then distanceScale. For example, a distance of 2500
					// with scale 1 gives 2.5.
					label = new Label(3, i + 5, trackPoints.get(i).speed * 3.6f * settings.speedScale +"");
					sheet.addCell(label);
					label = new Label(4, i + 5, trackPoints.get(i).distance * 0.001f * settings.distanceScale +"");
					sheet.addCell(label);
					label = new Label(5, i + 5, trackPoints.get(i).elevation * settings.altitudeScale +"");
					sheet.addCell(label);
					
					// Columns 8 and 9, headed BD09, receive the converted point, and columns 6 and
					// 7, headed WGS84, get the raw map point below. Cells are placed by column, so
					// writing 8 and 9 first does not change the layout.
					latLng = transform(mapPoints.get(i).latitude, mapPoints.get(i).longitude);
					label = new Label(8, i + 5, latLng[0] +"");
					sheet.addCell(label);
					label = new Label(9, i + 5, latLng[1] +"");
					sheet.addCell(label);
					
					label = new Label(6, i + 5, mapPoints.get(i).latitude +"");
					sheet.addCell(label);
					label = new Label(7, i + 5, mapPoints.get(i).longitude +"");
					sheet.addCell(label);
				}
				
				// The workbook is written into the stream and closed before the stream itself is
				// closed.
				workbook.write();
				workbook.close();
				out.close();
				return xls.getPath();
		} else {
			// Reached when storage is not mounted or has less than 10 MiB free.
			Toast.makeText(context, "Storage Error!", Toast.LENGTH_LONG).show();
			return "Storage Error!";
		}
	}

	// Converts a WGS84 point to BD09: first applies the offset, then the BD09 shift.
	private static double[] transform(double latitude, double longitude) {
		// When outOfChina holds, the point skips the offset and enters the second step unchanged;
		// otherwise CoordTransform.calculateDelta gives the latitude and longitude offsets added
		// here.
		double[] shifted = new double[2];
		if (CoordTransform.outOfChina(latitude, longitude)) {
			shifted[0] = latitude;
			shifted[1] = longitude;
		} else {
			double[] delta = CoordTransform.calculateDelta(latitude, longitude);
			shifted[0] = latitude + delta[0];
			shifted[1] = longitude + delta[1];
		}
		double lat = shifted[0];
		double lon = shifted[1];
		double[] result = new double[2];
		// The second step works in polar form with longitude as x and latitude as y. The sine and
		// cosine terms only nudge the radius z and angle theta slightly, so z times sin(theta)
		// stays close to the shifted latitude and z times cos(theta) close to the shifted
		// longitude. The result therefore lands near the shifted point plus about 0.006 in
		// latitude and 0.0065 in longitude.
		double sqrt = Math.sqrt(lat * lat + lon * lon);
		double z = Math.sin(CoordTransform.x_pi * lat) * 2e-05 + sqrt;
		double atan2 = Math.atan2(lat, lon);
		double theta = Math.cos(lon * CoordTransform.x_pi) * 3e-06 + atan2;
		result[0] = Math.sin(theta) * z + 0.006;
		result[1] = Math.cos(theta) * z + 0.0065;
		// Index 0 holds the latitude and index 1 the longitude, matching the order of the inputs.
		return result;
	}

}
