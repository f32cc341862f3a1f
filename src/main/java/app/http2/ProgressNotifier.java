/*
 * When run on the main thread, carries one progress snapshot (total length and bytes written) to a
 * ProgressCallback; a null callback is skipped.
 */
package app.http2;

public class ProgressNotifier implements Runnable {

    public final long totalBytes;
    public final long bytesDone;

    public final HttpClient.ProgressCallback callback;

    public ProgressNotifier(HttpClient client, HttpClient.ProgressCallback callback, long total, long current){
        this.callback = callback;
        this.bytesDone = current;
        this.totalBytes = total;
    }

    @Override
    public void run() {
        if(callback != null){
            callback.onProgress(totalBytes, bytesDone);
        }
    }
}
