package app.http2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import j.b0;
import j.c0;
import j.u;
import j.v;
import j.w;
import j.y;
import j.z;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    public static final u formMediaType;
    public static final u octetStreamType;
    public static final String logTag = HttpClient.class.getSimpleName();
    public w okHttpClient;

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built client.
     */
    public volatile static HttpClient instance;
    public Handler mainHandler;

    static {
        formMediaType = u.b("application/x-www-form-urlencoded; charset=utf-8");
        // the markdown type is parsed but not kept
        u.b("text/x-markdown; charset=utf-8");
        octetStreamType = u.b("application/octet-stream");
    }

    public static interface ResultCallback<T>{

        public void onSuccess(T result);

        public void onFailure(String error);

    }

    public static interface ProgressCallback<T> extends ResultCallback<T> {

        public void onProgress(long contentLength, long bytesDone);
    }

    /**
     * Builds a client, then a builder copied from it with the custom hostname verifier, and keeps
     * the second client. The Handler posts callbacks onto the main thread.
     */
    public HttpClient(Context c){
        w.b_2 builder = new w.b_2();
        okHttpClient = new w(builder);
        builder = new w.b_2(okHttpClient);

        builder.n_2 = new AllHostsVerifier(this);

        okHttpClient = new w(builder);
        mainHandler = new Handler(c.getMainLooper());
    }

    /**
     * Callbacks always run on the main thread through mainHandler, never on the network thread.
     */
    public static void postError(HttpClient client, final String errorMessage, final ResultCallback callback){
        client.mainHandler.post(new ErrorNotifier(client, callback, errorMessage));
    }

    public static void postResult(HttpClient client, final Object response, final ResultCallback callback) {
        client.mainHandler.post(new SuccessNotifier(client, callback, response));
    }

    /**
     * The application context is used so the singleton holds no activity. The first caller's
     * context decides which looper is used.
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
     * Headers added to every request built from this builder. The app version is a fixed string.
     */
    public final z.a_2 commonHeaders(){
        z.a_2 builder = new z.a_2();
        builder.a("Connection", "keep-alive");
        builder.a("platform", "2");
        builder.a("phoneModel", Build.MODEL);
        builder.a("systemVersion", Build.VERSION.RELEASE);
        builder.a("appVersion", "3.2.0");
        return builder;
    }

    /**
     * Posts the arguments as one multipart form. A File value becomes a streamed octet-stream part
     * that reports progress, and any other value is sent as its toString text. A null value
     * throws, and that error, like any other set-up error, is only logged and the callback is
     * never called.
     */
    public <T> void uploadMultipart(String api, HashMap<String, Object> arguments, final ProgressCallback<T> callback){
        try {
            String url = String.format("%s/%s", "https://www.trackserver.example", api);
            // A random UUID serves as the part boundary, so it is unlikely to occur in the data.
            String boundary = UUID.randomUUID().toString();
            u type = v.a;
            List<v.a_2> parts = new ArrayList<>();
            k.h_2 boundaryBytes = k.h_2.e(boundary);
            u formType = v.b;
            if (formType == null) {
                throw new NullPointerException("type == null");
            }
            if (!formType.d_4.equals("multipart")) {
                throw new IllegalArgumentException("multipart != " + formType);
            }
            for(String k : arguments.keySet()){
                Object value = arguments.get(k);
                if(value instanceof File){
                    File f = (File)value;
                    parts.add(v.a_2.a(k, f.getName(), new UploadFileBody(this, octetStreamType, f, callback)));
                } else {
                    // textual data
                    parts.add(v.a_2.a(k, null, b0.c(null, value.toString())));
                }
            }
            // An empty argument map ends here with no request sent.
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }

            v requestBody = new v(boundaryBytes, formType, parts);
            z.a_2 builder = new z.a_2();
            builder.e(url);
            builder.d("POST", requestBody);
            z request = builder.b();
            // A per-call client with a 50 second timeout, derived so the shared client keeps its
            // own settings.
            w.b_2 b = new w.b_2(okHttpClient);
            b.z = j.h0.c_2.d("timeout", 50L, TimeUnit.SECONDS);
            j.d_2 call = new w(b).a(request);
            j.e_2 httpCallback = new j.e_2() {
                @Override
                public void a(j.d_2 call, c0 response) throws IOException {
                    // Successful responses post the body text as the result. Other statuses post
                    // the upload-failed message.
                    if(response.d()){
                        String s  = response.g.A();
                        Log.e(logTag, "response ----->" + s);
                        postResult(HttpClient.this, s, callback);
                    } else {
                        postError(HttpClient.this, "上传失败", callback);
                    }
                }

                @Override
                public void b(j.d_2 call, IOException e) {
                    Log.e(logTag, e.toString());
                    // every failure is reported as an upload failure
                    postError(HttpClient.this, "上传失败", callback);
                }
            };
            ((y) call).a(httpCallback);

        } catch (Exception e){
            Log.e(logTag, e.toString());
        }
    }
}
