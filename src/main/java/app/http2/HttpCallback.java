/*
 * Adapts an OkHttp callback to a ResultCallback. The body of a successful response goes to
 * onSuccess, while unsuccessful status codes and transport failures go to onFailure with fixed
 * messages. All of these are posted through the client's main-thread handler.
 */
package app.http2;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class HttpCallback implements Callback {
    public final HttpClient.ResultCallback callback;
    public final HttpClient client;

    public HttpCallback(HttpClient client, HttpClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful()){
            // string() reads the whole body on the OkHttp worker thread, so only the finished text
            // is handed to the main thread.
            String s  = response.body().string();
            Log.e(HttpClient.logTag, "response ----->" + s );
            HttpClient.postResult(client, s, callback);
        } else {
            HttpClient.postError(client, "服务器错误", callback);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String errorMessage = "访问失败";
        HttpClient.postError(client, errorMessage, callback);
        Log.e(HttpClient.logTag, e.toString());
    }
}
