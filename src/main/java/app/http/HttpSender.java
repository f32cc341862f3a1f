/*
 * Sends one JSON object over HTTPS, either as query parameters or as a POST body, and reports the
 * outcome through one of two callbacks. send first stores the callbacks, and for method 1 copies
 * each key's value into the query string. It then opens the connection, sets ten-second timeouts
 * and JSON headers, and writes the body for method 2. Finally it reads the response and picks the
 * callback by whether the status is 200. Any exception, including a plain http URL failing the
 * HTTPS cast, routes to the failure callback.
 */
package app.http;

import android.net.Uri;

import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSender {

    /**
     * Set at the start of each send and read only within it.
     */
    public Callback successCallback, failureCallback;

    // method: 1 = GET with query parameters, 2 = POST with JSON body
    public void send(Uri uri, JSONObject content, int method, Callback successCb, Callback failureCb) {

        successCallback = successCb;
        failureCallback = failureCb;
        HttpsURLConnection httpConn;

        if (method == 1) {
            //Adding content to the Uri object
            Uri.Builder builder = uri.buildUpon();
            Iterator<?> keys = content.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                try {
                    // Values are turned into strings, e.g. 5 becomes "5"; a key whose lookup
                    // throws JSONException is skipped.
                    builder.appendQueryParameter(key, content.get(key).toString());
                } catch (JSONException e) {
                }
            }
            uri = builder.build();
        }

        try {
            URL url = new URL(uri.toString());
            httpConn = (HttpsURLConnection ) url.openConnection();

            // HTTP settings
            int TIMEOUT_VALUE = 10000;
            httpConn.setConnectTimeout(TIMEOUT_VALUE);
            httpConn.setReadTimeout(TIMEOUT_VALUE);
            httpConn.setDoInput(true);
            // Output is enabled only for POST; for method 1 the data already sits in the URI.
            httpConn.setDoOutput(method == 2);
            httpConn.setRequestProperty("Accept", "application/json");
            httpConn.setRequestProperty("Content-Type", "application/json");


            //Collecting content to send in JSON
            if (method == 2) {

                String postData = content.toString();
                httpConn.setRequestMethod("POST");
                // The length is counted in bytes, not chars, because multi-byte characters make
                // the two differ.
                httpConn.setFixedLengthStreamingMode(postData.getBytes().length);

                OutputStream out = httpConn.getOutputStream();
                out.write(postData.getBytes());
            }

            // Called only for POST, the one method for which doOutput is set true above.
            if (method == 2) {
                httpConn.getOutputStream().close();
            }
            // Opening the input stream is what sends the request when there is no body and waits
            // for the response.
            httpConn.getInputStream().close();
            httpConn.disconnect();

            if (httpConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                successCallback.onResult();
            } else {
                failureCallback.onResult();
            }

        } catch (Exception e) {
            Thread.currentThread().getName();
            // An exception thrown by the success callback also lands here, so failure can run
            // after success.
            failureCallback.onResult();
        }
    }
}
