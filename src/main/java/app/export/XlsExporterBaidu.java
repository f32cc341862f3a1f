/*
 * Exports a recorded track to an Excel sheet in the app's export folder and returns the file's
 * path. It first requires mounted external storage with at least 10485760 bytes (10 MiB) free.
 * Otherwise it shows a toast and returns the text "SD Error!" in place of a path, so callers must
 * tell the two apart. Time, duration, speed, distance and altitude come from trackPoints, and the
 * four coordinate columns come from mapPoints.
 */
package app.export;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;

import app.util.AnalyticsLogger;
import app.track.CoordTransform;
import app.track.FileUtils;
import app.track.GpxHandler;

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

/**
 * Writes a track as an .xls sheet. There are four merged banner rows at the top, headers in row 4,
 * and one row per point from row 5 onward. Both lists are read by the same index, so
 * mapPoints must hold at least as many entries as trackPoints.
 */
public class XlsExporterBaidu {
    private static final String SD_PATH = Environment.getExternalStorageDirectory().getPath();

    public XlsExporterBaidu() {
    }

    public String exportToXls(Context context,
                              List<GpxHandler.GpxPoint> trackPoints,
                              List<LatLng> mapPoints,
                              SpeedUnitSettings settings,
                              String logName) throws Exception {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && FileUtils.getAvailableStorageSize() >= 10485760L) {
            final Resources res = context.getResources();
            // Ten titles; their count sets how wide the banner rows are merged and how many header
            // cells are written. The unit labels in the speed, distance and altitude titles come
            // from the same settings whose scales are applied to the data.
            final String titles[] = {res.getString(R.string.point),
                    res.getString(R.string.current_time),
                    res.getString(R.string.label_duration),
                    new StringBuilder().append(res.getString(R.string.current_speed)).append("(").append(settings.speedUnitLabel).append(")").toString(),
                    new StringBuilder().append(res.getString(R.string.current_distance)).append("(").append(settings.distanceUnitLabel).append(")").toString(),
                    new StringBuilder().append(res.getString(R.string.current_altitude)).append("(").append(settings.altitudeUnitLabel).append(")").toString(),
                    res.getString(R.string.lat) + "(WGS84)", res.getString(R.string.lon) + "(WGS84)",
                    res.getString(R.string.lat) + "(BD09)", res.getString(R.string.lon) + "(BD09)"};

            final String dir = AnalyticsLogger.getExportDir(context);
            final File dirObj = new File(dir);
            final File xls = new File(dirObj, logName + ".xls");
            // The folder is created before the stream is opened on a file inside it, since
            // FileOutputStream does not create folders.
            if (!dirObj.exists()) {
                dirObj.mkdirs();
            }

            OutputStream out = new FileOutputStream(xls);

            final WorkbookSettings workbookSettings = new WorkbookSettings();
            final WritableWorkbookImpl workbook = new WritableWorkbookImpl(out, false, workbookSettings);
            final WritableSheet sheet = workbook.createSheet(logName, 0);
            // Merges columns 0 through 9 of row 0 so the title spans the whole table; rows 1 to 3
            // are merged the same way below.
            sheet.mergeCells(0, 0, titles.length - 1, 0);

            Label label;
            final WritableCellFormat titleFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD));
            titleFormat.setAlignment(Alignment.CENTRE);
            titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            label = new Label(0, 0, logName + " (" + res.getString(R.string.app_name) + ")", titleFormat);
            sheet.setRowView(0, 1000, false);
            sheet.addCell(label);

            sheet.mergeCells(0, 1, titles.length - 1, 1);
            final WritableCellFormat linkFormat = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 8, WritableFont.BOLD));
            linkFormat.setAlignment(Alignment.CENTRE);
            linkFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            label = new Label(0, 1, "https://apps.example/developer", linkFormat);
            sheet.setRowView(0, 500, false);
            sheet.addCell(label);

            sheet.mergeCells(0, 2, titles.length - 1, 2);
            label = new Label(0, 2, "http://appstore.example/app/1", linkFormat);
            sheet.setRowView(0, 500, false);
            sheet.addCell(label);

            sheet.mergeCells(0, 3, titles.length - 1, 3);
            label = new Label(0, 3, "http://tracks.example", linkFormat);
            sheet.setRowView(0, 500, false);
            sheet.addCell(label);

            // Column 0 holds only the point number, so it gets width 10 and the others 20.
            for (int i = 0; i < titles.length; ++i) {
                if (i == 0) {
                    sheet.setColumnView(i, 10);
                } else {
                    sheet.setColumnView(i, 20);
                }
                WritableFont headerFont = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD);
                // Setting the colour or alignment can throw WriteException; it is printed and the
                // header cell is still written.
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

                sheet.addCell(new Label(i, 4, titles[i], headerFormat));
            }

            int size = trackPoints.size();
            for (int i = 0; i < size; ++i) {
                // Point i goes to row i + 5, below the four banner rows and the header row, and is
                // numbered from 1.
                label = new Label(0, i + 5, "" + (i + 1));
                sheet.addCell(label);
                label = new Label(1, i + 5, trackPoints.get(i).time);
                sheet.addCell(label);
                label = new Label(2, i + 5, trackPoints.get(i).elapsedTime);
                sheet.addCell(label);
                // Speed is multiplied by 3.6, the factor from metres per second to km/h, then by
                // speedScale, so a speed of 10 with scale 1 gives 36.0. Distance is multiplied by
                // 0.001, metres to kilometres, then by distanceScale, and altitude only by
                // altitudeScale.
                label = new Label(3, i + 5, "" + (trackPoints.get(i).speed * 3.6f * settings.speedScale));
                sheet.addCell(label);
                label = new Label(4, i + 5, "" + (trackPoints.get(i).distance * 0.001f * settings.distanceScale));
                sheet.addCell(label);
                label = new Label(5, i + 5, "" + (trackPoints.get(i).elevation * settings.altitudeScale));
                sheet.addCell(label);
                double[] latLng;
                // Columns 6 and 7, headed WGS84, get CoordTransform.transform of the map point,
                // and columns 8 and 9, headed BD09, get the map point unchanged.
                latLng = CoordTransform.transform(mapPoints.get(i).latitude, mapPoints.get(i).longitude);
                label = new Label(6, i + 5, "" + latLng[0]);
                sheet.addCell(label);
                label = new Label(7, i + 5, "" + latLng[1]);
                sheet.addCell(label);
                label = new Label(8, i + 5, "" + mapPoints.get(i).latitude);
                sheet.addCell(label);
                label = new Label(9, i + 5, "" + mapPoints.get(i).longitude);
                sheet.addCell(label);
            }

            // The workbook is written into the stream and closed before the stream itself is
            // closed.
            workbook.write();
            workbook.close();
            out.close();
            return xls.getPath();
        }
        // Reached when storage is not mounted or has less than 10 MiB free.
        Toast.makeText(context, "SD Error!", Toast.LENGTH_LONG).show();
        return "SD Error!";
    }
}
