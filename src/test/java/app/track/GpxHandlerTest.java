/*
 * Parses a two-point GPX document with the platform SAX parser and GpxHandler. It then checks the
 * values each point carries, and that the stored map positions are offset from the file's
 * coordinates yet convert back to them.
 */
package app.track;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import static org.junit.Assert.assertEquals;

/** A recorded GPX file read back: its points, and their map positions converted to BD-09. */
public class GpxHandlerTest {

    /**
     * Besides the standard ele and time, each point carries speed, currentdistance and timeelapsed
     * elements, which the handler reads into the point.
     */
    static final String GPX = "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg>"
            + "<trkpt lat=\"39.9042\" lon=\"116.4074\"><ele>44.5</ele><time>2024-05-01T08:00:00Z</time><speed>1.5</speed><currentdistance>0</currentdistance><timeelapsed>00:00:00</timeelapsed></trkpt>"
            + "<trkpt lat=\"39.9052\" lon=\"116.4084\"><ele>45.0</ele><time>2024-05-01T08:00:10Z</time><speed>2.5</speed><currentdistance>139.5</currentdistance><timeelapsed>00:00:10</timeelapsed></trkpt>"
            + "</trkseg></trk></gpx>";

    @Test
    public void pointsAndConvertedPositionsComeFromTheFile() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The document declares a default namespace, so the parser is made namespace aware before
        // parsing.
        factory.setNamespaceAware(true);
        GpxHandler handler = new GpxHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(GPX.getBytes(StandardCharsets.UTF_8)), handler);

        assertEquals(2, handler.points.size());
        assertEquals(45.0f, handler.points.get(1).elevation, 0);
        assertEquals(2.5f, handler.points.get(1).speed, 0);
        assertEquals(139.5f, handler.points.get(1).distance, 0);
        // The ISO time is stored with the T turned into a space and the Z dropped; the hour stays
        // as written.
        assertEquals("2024-05-01 08:00:10", handler.points.get(1).time);
        assertEquals("00:00:10", handler.points.get(1).elapsedTime);

        // The positions are BD-09: CoordTransform takes them back to WGS-84 within a metre.
        double[] back = CoordTransform.transform(handler.latLngs.get(0).latitude, handler.latLngs.get(0).longitude);
        assertEquals(39.9042, back[0], 1e-5);
        assertEquals(116.4074, back[1], 1e-5);
        // The stored latitude lies about 0.006 degree above the file's value (anywhere from 0.002
        // to 0.010 with this tolerance), which shows the conversion really shifted it.
        assertEquals(0.006, handler.latLngs.get(0).latitude - 39.9042, 0.004);
    }
}
