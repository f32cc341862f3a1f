/*
 * When run, delivers a failure message to a result callback; HttpClient.postError posts it to the
 * main thread, and a null callback is skipped.
 */
package app.http2;

/**
 * 统一错误提示的处理
*/
public class ErrorNotifier implements Runnable {
    public final HttpClient.ResultCallback callback;
    public final String message;
    public ErrorNotifier(HttpClient client, HttpClient.ResultCallback callback, String message){
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if(callback != null){
            callback.onFailure(message);
        }
    }


}
