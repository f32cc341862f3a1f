package app.http2;

import android.util.Log;

import j.b0;
import j.u;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import k.o;
import k.o$a;
import k.w;
import k.x;

/**
 * Request body that streams a file and reports progress after each chunk is written.
 */
public class UploadFileBody extends b0 {
    public final u mediaType;
    public final File file;
    public final HttpClient.ProgressCallback callback;
    public final HttpClient client;

    public UploadFileBody(HttpClient client, u mediaType, File file, HttpClient.ProgressCallback callback ) {
        this.client = client;
        this.mediaType = mediaType;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public long a() {
        // The length is taken from the file at call time. A change in size before writing makes it
        // disagree with the bytes sent.
        return file.length();
    }

    @Override
    public u b() {
        return mediaType;
    }

    @Override
    public void d(k.f_2 sink) throws IOException {
        try {
            // If your contiguous data blocks are big, increase the buffer size to reduce overhead. Otherwise, it's fine to leave it at 2,048.

            if (file == null) {
                throw new IllegalArgumentException("file == null");
            }
            final w source = o.c(new FileInputStream(file), new x());
            final k.e_2 buffer = new k.e_2();
            long read;
            long total = a();
            long current = 0;
            while ((read = ((o$a) source).b(buffer, 2048)) != -1) {
                sink.m(buffer, read);
                current += read;
                Log.e(HttpClient.logTag, "current------>" + current);
                client.mainHandler.post(new ProgressNotifier(client, callback, total, current));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
