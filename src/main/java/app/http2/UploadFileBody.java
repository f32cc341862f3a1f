/*
 * Streams a file as a request body. It copies the file in reads of at most 2048 bytes and posts a
 * progress update to the main thread after each read.
 */
package app.http2;

import android.util.Log;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadFileBody extends RequestBody {
    public final MediaType mediaType;
    public final File file;
    public final HttpClient.ProgressCallback callback;
    public final HttpClient client;

    public UploadFileBody(HttpClient client, MediaType mediaType, File file, HttpClient.ProgressCallback callback ) {
        this.client = client;
        this.mediaType = mediaType;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public long contentLength() {
        // Reads the size from disk on each call; writeTo uses it as the progress total.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        try {
            // If your contiguous data blocks are big, increase the buffer size to reduce overhead. Otherwise, it's fine to leave it at 2,048.

            if (file == null) {
                throw new IllegalArgumentException("file == null");
            }
            try (Source source = Okio.source(new FileInputStream(file))) {
            final Buffer buffer = new Buffer();
            long read;
            long total = contentLength();
            long current = 0;
            // A 5000-byte file would typically give progress of 2048, 4096 and 5000, each out of
            // 5000.
            while ((read = source.read(buffer, 2048)) != -1) {
                sink.write(buffer, read);
                current += read;
                Log.e(HttpClient.logTag, "current------>" + current);
                // Each post carries its own notifier, so earlier counts are not overwritten before
                // the main thread runs them.
                client.mainHandler.post(new ProgressNotifier(client, callback, total, current));
            }
            }
        } catch (IOException e){
            e.printStackTrace();
            // Rethrowing lets OkHttp fail the call, which then reaches the upload's onFailure
            // path.
            throw e;
        }
    }
}
