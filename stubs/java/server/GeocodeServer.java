// Stand-in for the Baidu reverse-geocoding web service (reverse_geocoding/v3), which can't be had
// here: a local HTTP server that answers with the nearest of the places it holds.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeocodeServer {
    public final HttpServer server;
    public final List<String[]> places = new ArrayList<>();

    /** Starts on 127.0.0.1 at a free port; the app reaches it through -Dgeocoder.server=url(). */
    public GeocodeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reverse_geocoding/v3/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Only location is read; the ak key and coordtype are ignored, where the real service
            // rejects a request without a valid ak.
            String location = query.replaceAll(".*location=([^&]*).*", "$1");
            String[] latLng = location.split(",");
            String body = answer(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addPlace(double lat, double lng, String address, String province, String country) {
        places.add(new String[]{String.valueOf(lat), String.valueOf(lng), address, province, country});
    }

    /** The service's JSON for the nearest place; status 1 when it holds none. */
    public synchronized String answer(double lat, double lng) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[0]) - lat;
            double dLng = Double.parseDouble(place[1]) - lng;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        if (best == null) {
            return "{\"status\":1}";
        }
        return "{\"status\":0,\"result\":{\"formatted_address\":\"" + best[2]
                + "\",\"addressComponent\":{\"country\":\"" + best[4] + "\",\"province\":\"" + best[3] + "\"}}}";
    }

    public void stop() {
        server.stop(0);
    }
}
