// Stand-in for the track-share upload server (SaveUploadFile_V2, SaveUploadFileForShare / SaveUploadDataNoFile_V2), which
// can't be had here: a local HTTP server that stores each uploaded GPX file under a new share id.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

public class ShareServer {
    public final HttpServer server;
    public final File folder;

    /** Starts on 127.0.0.1 at a free port; the app reaches it through -Dshare.server=url(). */
    public ShareServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        com.sun.net.httpserver.HttpHandler upload = exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = part(body, type.substring(type.indexOf("boundary=") + 9), "gpxfile");
            if (file == null) {
                reply(exchange, 400, "no gpxfile");
                return;
            }
            String shareId = UUID.randomUUID().toString();
            Files.write(new File(folder, shareId + ".gpx").toPath(), file);
            reply(exchange, 200, shareId);
        };
        server.createContext("/SaveUploadFile_V2", upload);
        server.createContext("/SaveUploadFileForShare", upload);
        server.createContext("/SaveUploadDataNoFile_V2", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String shareId = form.replaceAll(".*share_uuid=([^&]*).*", "$1");
            boolean stored = new File(folder, shareId + ".gpx").exists();
            reply(exchange, stored ? 200 : 404, stored ? shareId : "unknown share id");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bytes of the multipart part with the given field name, or null. */
    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                continue;
            }
            byte[] bytes = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            return Arrays.copyOf(bytes, bytes.length - 2);
        }
        return null;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
