/*
 * Passes a result object to a callback's onSuccess when HttpClient posts it to the main thread,
 * skipping null callbacks.
 */
package app.http2;

public class SuccessNotifier implements Runnable {
    public final HttpClient.ResultCallback callback;
    public final Object result;
    public SuccessNotifier(HttpClient client, HttpClient.ResultCallback callback, Object result){
        this.callback = callback;
        this.result = result;
    }
    @Override
    public void run() {
        if(callback != null){
            callback.onSuccess(result);
        }
    }
}
