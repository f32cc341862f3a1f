/*
 * Reads track records from an XML backup into the SQLite track table, with all inserts of one
 * document inside a single transaction, and can also copy each track's GPX file into a year and
 * month folder. The parser calls startDocument to open the database and begin the transaction,
 * then endElement to store each child element's text in a field. At each closing track tag
 * endElement inserts one row, and endDocument commits and closes. abortDocument rolls back and
 * closes when parsing stops early. The field values live across tracks: only title is cleared
 * after an insert, so a later track missing an element reuses the previous track's value.
 */
package app.backup;

import android.database.sqlite.SQLiteDatabase;

import app.track.FileUtils;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TrackXmlHandler extends DefaultHandler {
    /**
     * Cleared at every opening tag and appended to by characters, so at a closing tag it holds the
     * text read since the most recent opening tag.
     */
    public StringBuilder textBuffer = new StringBuilder(); // to hold chars
    public SQLiteDatabase database;

    public String vehicle, startTime, endTime, duration, description,
            title, distance, maxSpeed, avgSpeed,
            startLatitude, startLongitude, endLatitude, endLongitude;

    public String gpxRootDir, yearRootDir;
    public boolean copyToYearFolder;

    public TrackXmlHandler(String gpxRootDir, String yearRootDir, boolean copyToYearFolder) {
        this.gpxRootDir = gpxRootDir;
        this.yearRootDir = yearRootDir;
        this.copyToYearFolder = copyToYearFolder;
    }

    @Override
    public void startDocument() throws SAXException {
        // The same key string is passed to closeDatabase in endDocument and abortDocument.
        database = DatabaseManager.getInstance().openDatabase("TrackXmlContentHandlerTracks");
        database.beginTransaction();
    }

    @Override
    public void endDocument() throws SAXException {
        // Marking the transaction successful before ending it commits every insert of the
        // document; abortDocument ends it without this mark, so those inserts roll back.
        database.setTransactionSuccessful();
        database.endTransaction();
        // Clearing the field is what turns a later abortDocument call into a no-op.
        database = null;
        DatabaseManager.getInstance().closeDatabase("TrackXmlContentHandlerTracks");
    }

    /**
     * Ends the transaction uncommitted and closes the database when a parse stopped before
     * endDocument; after endDocument it does nothing.
     */
    void abortDocument() {
        if (database != null) {
            database.endTransaction();
            database = null;
            DatabaseManager.getInstance().closeDatabase("TrackXmlContentHandlerTracks");
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes att) throws SAXException {
        textBuffer.delete(0, textBuffer.length());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A parser may deliver one element's text over several calls, so the pieces are appended
        // rather than assigned.
        textBuffer.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("vehicle")) {
            vehicle = textBuffer.toString();
        } else if (localName.equals("startTime")) {
            startTime = textBuffer.toString();
        } else if (localName.equals("endTime")) {
            endTime = textBuffer.toString();
        } else if (localName.equals("duration")) {
            duration = textBuffer.toString();
        } else if (localName.equals("description")) {
            description = textBuffer.toString();
        } else if (localName.equals("title")) {
            title = textBuffer.toString();
        } else if (localName.equals("distance")) {
            distance = textBuffer.toString();
        } else if (localName.equals("maxSpeed")) {
            maxSpeed = textBuffer.toString();
        } else if (localName.equals("avgSpeed")) {
            avgSpeed = textBuffer.toString();
        } else if (localName.equals("startLatitude")) {
            startLatitude = textBuffer.toString();
        } else if (localName.equals("startLongitude")) {
            startLongitude = textBuffer.toString();
        } else if (localName.equals("endLatitude")) {
            endLatitude = textBuffer.toString();
        } else if (localName.equals("endLongitude")) {
            endLongitude = textBuffer.toString();
        } else if (localName.equals("track")) {
            // A track with no title element takes its start time as title.
            if (title == null) {
                title = startTime;
            }

            // values are bound as arguments so that quotes in them keep the statement intact
            String sql = new StringBuilder("insert or ignore into track values(")
                    .append("(select _id from track where start_time=?)").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append((Object) null).append(",")
                    .append((Object) null)
                    .append(")")
                    .toString();
            // Fourteen arguments fill the fourteen placeholders in order. The first startTime
            // feeds the subselect, which reuses the _id of a stored row with the same start_time,
            // and the rest fill the columns after it; the last two columns are written as NULL.
            // String.valueOf turns a missing field into the text "null", while numericArg binds a
            // real SQL NULL. "insert or ignore" skips a row that breaks a table constraint instead
            // of failing the transaction.
            Object[] bindArgs = {String.valueOf(startTime), String.valueOf(vehicle), String.valueOf(startTime),
                    String.valueOf(endTime), String.valueOf(duration),
                    numericArg(avgSpeed), numericArg(maxSpeed), numericArg(distance),
                    numericArg(startLatitude), numericArg(startLongitude),
                    numericArg(endLatitude), numericArg(endLongitude),
                    String.valueOf(description), String.valueOf(title)};
            // Only title is reset, so the start-time fallback above applies per track.
            title = null;
            System.out.println(sql);
            database.execSQL(sql, bindArgs);
            // Expects startTime shaped like YYYY-MM-DD hh:mm:ss. The year is characters 0 to 3 and
            // the month characters 5 and 6, and the file name swaps the space for an underscore
            // and colons for dashes, giving YYYY-MM-DD_hh-mm-ss.gpx. A start time shorter than
            // seven characters makes substring throw out of endElement.
            if (copyToYearFolder) {
                // copy the gpx file from the first folder to the second folder, grouped by year and month
                String year = startTime.substring(0, 4);
                String month = startTime.substring(5, 7);
                String fileName = startTime.replace(" ", "_").replace(":", "-") + ".gpx";
                String fileGPXFrom = gpxRootDir + File.separator + year + File.separator + month
                        + File.separator + fileName;
                System.out.println("fileGPXFrom:" + fileGPXFrom);
                // The copy is skipped without notice when the source file is absent; the target
                // folder is created on demand.
                if (FileUtils.exists(fileGPXFrom)) {
                    String folderGPXToYearDay =
                            yearRootDir + File.separator + year + File.separator + month + File.separator;
                    System.out.println("folderGPXToYearDay:" + folderGPXToYearDay);
                    if (!FileUtils.exists(folderGPXToYearDay)) {
                        FileUtils.createDirectory(folderGPXToYearDay);
                    }
                    String fileGPXTo = folderGPXToYearDay + File.separator + fileName;
                    FileUtils.copyFile(new File(fileGPXFrom), new File(fileGPXTo), false);
                }
            }
        }
    }

    /**
     * Maps text to a bind argument. Null, or the word null in any case after trimming, gives SQL
     * NULL; integer text gives a Long and other text a Double. For example "42" gives 42L, and "
     * 3.5 " fails Long.valueOf and gives 3.5; text that parses as neither throws
     * NumberFormatException out of endElement.
     */
    private static Object numericArg(String value) {
        if (value == null || value.trim().equalsIgnoreCase("null")) {
            return null;
        }
        String v = value.trim();
        try {
            return Long.valueOf(v);
        } catch (NumberFormatException e) {
            return Double.valueOf(v);
        }
    }
}
