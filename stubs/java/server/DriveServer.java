// Stand-in for the Google Drive REST v3 server, which can't be had here: a local HTTP server that
// keeps the folders and files it is sent and answers the requests the Drive client makes (create,
// list by query, resumable upload with content, download with alt=media).
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    static final Pattern CLAUSE = Pattern.compile("(name|mimeType)\\s*=\\s*'(.*)'|'(.*)' in parents|name contains '(.*)'|trashed\\s*=\\s*false");

    public final HttpServer server;
    /** The files and folders kept, in the order created: id, name, mimeType, parents. */
    public final List<Map<String, Object>> files = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, byte[]> contents = new HashMap<>();
    final Map<String, Map<String, Object>> pendingUploads = new HashMap<>();
    final Gson gson = new Gson();

    /** Starts on 127.0.0.1 at a free port; the app reaches it through -Ddrive.server=url(). */
    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No request is checked for authorization. Any method but POST, including a GET, PATCH or
        // DELETE on one file's id without alt=media, is answered as a list of the files matching
        // q, where Drive would return, update or delete that file.
        server.createContext("/drive/v3/files", exchange -> {
            Map<String, String> query = query(exchange);
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 200, gson.toJson(keep(gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), Map.class), null)));
            } else if (path.startsWith("/drive/v3/files/") && "media".equals(query.get("alt"))) {
                byte[] content = contents.get(path.substring("/drive/v3/files/".length()));
                reply(exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
            } else {
                List<Map<String, Object>> found = new ArrayList<>();
                try {
                    for (Map<String, Object> file : new ArrayList<>(files)) {
                        if (matches(file, query.get("q"))) {
                            found.add(file);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    reply(exchange, 400, e.getMessage());
                    return;
                }
                // The list holds every kept field of each match and never a nextPageToken,
                // whatever fields, pageSize or orderBy ask for.
                reply(exchange, 200, gson.toJson(Collections.singletonMap("files", found)));
            }
        });
        server.createContext("/upload/drive/v3/files", exchange -> {
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, Object> metadata = gson.fromJson(new String(body(exchange), StandardCharsets.UTF_8), Map.class);
                if (metadata.get("mimeType") == null) {
                    metadata.put("mimeType", exchange.getRequestHeaders().getFirst("X-Upload-Content-Type"));
                }
                String uploadId = UUID.randomUUID().toString();
                synchronized (pendingUploads) {
                    pendingUploads.put(uploadId, metadata);
                }
                exchange.getResponseHeaders().add("Location", url() + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
                reply(exchange, 200, new byte[0]);
            } else {
                Map<String, Object> metadata;
                synchronized (pendingUploads) {
                    metadata = pendingUploads.remove(query(exchange).get("upload_id"));
                }
                if (metadata == null) {
                    reply(exchange, 404, "no such upload");
                    return;
                }
                // The whole content comes in one request; a Content-Range chunk is not resumed but
                // taken as the file.
                reply(exchange, 200, gson.toJson(keep(metadata, body(exchange))));
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    synchronized Map<String, Object> keep(Map<String, Object> metadata, byte[] content) {
        Map<String, Object> file = new LinkedHashMap<>(metadata);
        String id = UUID.randomUUID().toString();
        file.put("id", id);
        files.add(file);
        if (content != null) {
            contents.put(id, content);
        }
        return file;
    }

    /** The query's clauses joined by "and", as the Drive query language writes them. */
    static boolean matches(Map<String, Object> file, String q) {
        if (q == null) {
            return true;
        }
        for (String clause : q.split(" and ")) {
            Matcher m = CLAUSE.matcher(clause.trim());
            // Only these clause forms are understood: or, not and other fields or operators give
            // 400, and trashed = false is accepted but filters nothing, as nothing here is ever
            // trashed.
            if (!m.matches()) {
                throw new IllegalArgumentException("Invalid Value: " + clause);
            }
            if (m.group(1) != null && !m.group(2).equals(file.get(m.group(1)))
                    || m.group(3) != null && !(file.get("parents") instanceof List && ((List<?>) file.get("parents")).contains(m.group(3)))
                    || m.group(4) != null && !String.valueOf(file.get("name")).contains(m.group(4))) {
                return false;
            }
        }
        return true;
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
