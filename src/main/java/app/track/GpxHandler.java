/*
 * SAX handler that reads track points into two lists: latLngs gets each trkpt's position,
 * converted from GPS coordinates by the Baidu SDK CoordinateConverter, as the element opens, and
 * points gets its elevation, speed, distance and times as it closes. A shared text buffer, cleared
 * at every opening tag and filled by characters, gives endElement the text of the element just
 * closed.
 */
package app.track;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GpxHandler extends DefaultHandler {

    public CoordinateConverter converter;
    public StringBuilder textBuffer;
    public GpxPoint current;

    public String lastLat;
    public String lastLon;

    public List<GpxPoint> points;

    public List<LatLng> latLngs;

    public boolean firstPoint;

    public class GpxPoint {
        public float speed;
        public float distance;
        public float elevation;
        public String time;
        public String elapsedTime;
    }

    public GpxHandler() {
        super();
        converter = new CoordinateConverter();
        textBuffer = new StringBuilder();
        points = new ArrayList<GpxPoint>();
        latLngs = new ArrayList<LatLng>();
        firstPoint = true;
        // The source type is set once here; each point then calls coord and convert in that order,
        // since the converter holds the point between the two calls.
        converter.from(CoordinateConverter.CoordType.GPS);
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
        // Dropping the buffer makes the handler single-use: characters would fail on a later
        // parse.
        textBuffer = null;
        current = null;
        System.out.println("````````end````````");
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.equals("ele")) {
            // Non-numeric text makes parseFloat throw NumberFormatException and ends the parse; an
            // ele before the first trkpt meets a null current.
            current.elevation = Float.parseFloat(textBuffer.toString());
        }
        else if (localName.equals("speed")) {
            current.speed = Float.parseFloat(textBuffer.toString());
        }
        else if (localName.equals("currentdistance")) {
            current.distance = Float.parseFloat(textBuffer.toString());
            firstPoint = false;
        }
        else if (localName.equals("timeelapased")) {
            current.elapsedTime = textBuffer.toString();
        }
        else if (localName.equals("timeelapsed")) {
            current.elapsedTime = textBuffer.toString();
        }
        else if (localName.equals("currenttime")) {
            // T and Z become spaces and the ends are trimmed, so the date and time end up
            // separated by one space.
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

        if (localName.equals("trkpt")) {
            current = new GpxPoint();
            // Position-based: attribute 0 is taken as latitude and 1 as longitude, whatever their
            // names.
            lastLat = attributes.getValue(0);
            lastLon = attributes.getValue(1);
            converter.coord(new LatLng(Double.parseDouble(lastLat), Double.parseDouble(lastLon)));
            latLngs.add(converter.convert());
        }
        textBuffer.delete(0, textBuffer.length());

    }
}
