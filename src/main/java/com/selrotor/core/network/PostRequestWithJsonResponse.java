/*
 * Builds a POST request that sends raw bytes as its body and expects a JSON object back, by
 * wrapping a JsonRequest. Callers can add or replace headers before the request is sent.
 */
package com.selrotor.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends JsonNetworkRequest<JSONObject> {
    public PostRequestWithJsonResponse(String url, byte[] data, NetworkCallback<JSONObject> callback){
        // Defaults to no caching and to respecting the network threshold.
        this(url, data, false, false, callback);
    }

    public PostRequestWithJsonResponse(String url, byte[] data, boolean shouldCache, boolean ignoreNetworkThreshold, NetworkCallback<JSONObject> callback){
        // method 1 is POST
        super( new JsonRequest(1, url, data, shouldCache, ignoreNetworkThreshold, callback));
    }

    /**
     * The header is added only when the wrapped request is a SimpleGenericRequest.
     */
    public void addRequestHeader(String key, String value){
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            SimpleGenericRequest req = (SimpleGenericRequest) request;
            req.addRequestHeader(key, value);
        }
    }

    /**
     * Like addRequestHeader, this has no effect unless the wrapped request is a
     * SimpleGenericRequest.
     */
    public void setRequestHeaders(Map<String, String> headers){
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            SimpleGenericRequest req = (SimpleGenericRequest) request;
            req.setRequestHeaders(headers);
        }
    }
}
