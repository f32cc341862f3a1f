/*
 * SAX handler that gathers track points into two lists: latLngs receives each trkpt's raw position
 * when the element opens, and points receives its elevation, speed, distance and times when it
 * closes. characters appends to a shared buffer that startElement clears, so endElement reads only
 * the text of the element just closed. Every start and end tag is also printed to standard output.
 */
package app.track;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DebugGpxHandler extends DefaultHandler {

    public StringBuilder textBuffer;
    public DebugTrackPoint current;

    public String lastLat;
    public String lastLon;

    public List<DebugTrackPoint> points;

    public List<LatLng> latLngs;

    public boolean firstPoint;

    public class DebugTrackPoint {
        public float speed;
        public float distance;
        public float elevation;
        public String time;
        public String elapsedTime;
    }

    public DebugGpxHandler() {
        super();

        textBuffer = new StringBuilder();
        points = new ArrayList<DebugTrackPoint>();
        latLngs = new ArrayList<LatLng>();

        firstPoint=true;

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        textBuffer.append(new String(ch, start, length));
    }

    @Override
    public void endDocument() throws SAXException {
        lastLat = null;
        lastLon = null;
        // With the buffer set to null, reusing this instance for another parse fails in
        // characters, so each document needs a new handler.
        textBuffer = null;
        current = null;
        System.out.println("````````end````````");
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        System.out.println("endElement");

        System.out.println(uri);
        System.out.println(localName);
        System.out.println(qName);
        if (localName.equals("ele")) {
            // parseFloat throws NumberFormatException on non-numeric text, ending the parse; an
            // ele before the first trkpt meets a null current.
            current.elevation = Float.parseFloat(textBuffer.toString());
        }
        else if (localName.equals("speed")) {
            current.speed = Float.parseFloat(textBuffer.toString());
        }
        else if (localName.equals("currentdistance")) {
            current.distance = Float.parseFloat(textBuffer.toString());
            firstPoint=false;
        }
        else if (localName.equals("timeelapased")) {
            current.elapsedTime = textBuffer.toString();
        }
        else if (localName.equals("timeelapsed")) {
            current.elapsedTime = textBuffer.toString();
        }
        else if (localName.equals("currenttime")) {
            // Both T and Z become spaces and the result is trimmed, so text in the form
            // dateTHH:MM:SSZ ends as the date, one space, then the time.
            current.time = textBuffer.toString().replace('Z', ' ').replace('T', ' ').trim();
        }
        else if (localName.equals("time")) {
            current.time = textBuffer.toString().replace('Z', ' ').replace('T', ' ').trim();
        }
        else if (localName.equals("trkpt")) {
            points.add(current);
        }

    }

    @Override
    public void startDocument() throws SAXException {
        System.out.println("````````begin````````");

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        System.out.println("startElement");

        System.out.println(uri);
        System.out.println(localName);
        System.out.println(qName);
        if (localName.equals("trkpt")) {
            current = new DebugTrackPoint();
            lastLat = attributes.getValue(0);
            lastLon = attributes.getValue(1);
            // Positions are added as each point opens and points as it closes, so the lists match
            // index for index only when every trkpt parses to its end; attributes are read by
            // position, 0 as latitude and 1 as longitude.
            latLngs.add(new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLon)));
        }
        textBuffer.delete(0, textBuffer.length());

    }
}
