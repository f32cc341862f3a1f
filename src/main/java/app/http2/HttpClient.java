/*
 * Keeps one shared OkHttp client and a main-looper Handler, and sends multipart uploads to a
 * server whose base address comes from the share.server system property. Network outcomes arrive
 * on OkHttp threads. postResult and postError wrap them in SuccessNotifier or ErrorNotifier and
 * post them to the Handler, so ResultCallback methods run on the main thread. File parts post
 * their progress through the same Handler.
 */
package app.http2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.ByteString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    public static final MediaType formMediaType;
    public static final MediaType octetStreamType;
    public static final String logTag = HttpClient.class.getSimpleName();
    public OkHttpClient okHttpClient;

    /**
     * volatile lets the double-checked read in getInstance see a fully built client.
     */
    public volatile static HttpClient instance;
    public Handler mainHandler;

    static {
        formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        // the markdown type is parsed but not kept
        MediaType.parse("text/x-markdown; charset=utf-8");
        octetStreamType = MediaType.parse("application/octet-stream");
    }

    /**
     * The senders in this code pass the response body text to onSuccess, whatever T is declared
     * as.
     */
    public static interface ResultCallback<T>{

        public void onSuccess(T result);

        public void onFailure(String error);

    }

    public static interface ProgressCallback<T> extends ResultCallback<T> {

        /**
         * Called on the main thread with the file's total length and the bytes written so far.
         */
        public void onProgress(long contentLength, long bytesDone);
    }

    /**
     * The Handler binds to the context's main looper, which is where every notifier runs.
     */
    public HttpClient(Context c){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        okHttpClient = builder.build();
        builder = okHttpClient.newBuilder();

        // Requests through this client check host names with AllHostsVerifier, which defers to the
        // platform's default verifier.
        builder.hostnameVerifier(new AllHostsVerifier(this));

        okHttpClient = builder.build();
        mainHandler = new Handler(c.getMainLooper());
    }

    public static void postError(HttpClient client, final String errorMessage, final ResultCallback callback){
        client.mainHandler.post(new ErrorNotifier(client, callback, errorMessage));
    }

    public static void postResult(HttpClient client, final Object response, final ResultCallback callback) {
        client.mainHandler.post(new SuccessNotifier(client, callback, response));
    }

    /**
     * Double-checked locking creates one client per process. The application context keeps the
     * singleton from holding an Activity. The context passed on later calls is ignored.
     */
    public static HttpClient getInstance(Context c){
        if(instance ==  null) {
            synchronized (HttpClient.class){
                if(instance == null) {
                    instance = new HttpClient(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns a fresh builder carrying device and app headers; callers still set the URL and
     * method.
     */
    public final Request.Builder commonHeaders(){
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Connection", "keep-alive");
        builder.addHeader("platform", "2");
        builder.addHeader("phoneModel", Build.MODEL);
        builder.addHeader("systemVersion", Build.VERSION.RELEASE);
        builder.addHeader("appVersion", "3.2.0");
        return builder;
    }

    /**
     * Builds a multipart form POST from arguments. Exceptions raised while building are only
     * logged, and the callback then hears nothing; an empty map and a null value are two such
     * cases.
     */
    public <T> void uploadMultipart(String api, HashMap<String, Object> arguments, final ProgressCallback<T> callback){
        try {
            String url = String.format("%s/%s", System.getProperty("share.server", "https://www.trackserver.example"), api);
            String boundary = UUID.randomUUID().toString();
            MediaType type = MultipartBody.MIXED;
            List<MultipartBody.Part> parts = new ArrayList<>();
            ByteString boundaryBytes = ByteString.encodeUtf8(boundary);
            MediaType formType = MultipartBody.FORM;
            if (formType == null) {
                throw new NullPointerException("type == null");
            }
            if (!formType.type().equals("multipart")) {
                throw new IllegalArgumentException("multipart != " + formType);
            }
            for(String k : arguments.keySet()){
                Object value = arguments.get(k);
                if(value instanceof File){
                    File f = (File)value;
                    // The same callback gets progress from every file part, so with two files the
                    // byte count restarts for the second.
                    parts.add(MultipartBody.Part.createFormData(k, f.getName(), new UploadFileBody(this, octetStreamType, f, callback)));
                } else {
                    // textual data
                    parts.add(MultipartBody.Part.createFormData(k, null, RequestBody.create((MediaType) null, value.toString())));
                }
            }
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }

            MultipartBody requestBody = new MultipartBody(boundaryBytes, formType, parts);
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.method("POST", requestBody);
            Request request = builder.build();
            // The derived client shares the base client's connection pool but allows each write 50
            // seconds; the shared client keeps its defaults.
            OkHttpClient.Builder b = okHttpClient.newBuilder();
            b.writeTimeout(50L, TimeUnit.SECONDS);
            Call call = b.build().newCall(request);
            // Runs on an OkHttp thread; both outcomes reach the main thread through postResult or
            // postError.
            Callback httpCallback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if(response.isSuccessful()){
                        String s  = response.body().string();
                        Log.e(logTag, "response ----->" + s);
                        postResult(HttpClient.this, s, callback);
                    } else {
                        postError(HttpClient.this, "上传失败", callback);
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(logTag, e.toString());
                    // every failure is reported as an upload failure
                    postError(HttpClient.this, "上传失败", callback);
                }
            };
            call.enqueue(httpCallback);

        } catch (Exception e){
            Log.e(logTag, e.toString());
        }
    }
}
