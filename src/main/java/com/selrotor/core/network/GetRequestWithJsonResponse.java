/*
 * Builds a GET request that expects a JSON object back by wrapping a JsonRequest with no body and
 * without ignoring the network threshold. Callers can add headers before the request is sent.
 */
package com.selrotor.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends JsonNetworkRequest<JSONObject> {

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback){
        // Caching is off unless the caller asks for it.
        this(url, callback, false);
    }

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback, boolean shouldCache){
        // method 0 is GET
        super( new JsonRequest(0, url, null, shouldCache, false, callback));
    }

    /**
     * Headers are applied only when the wrapped request is a SimpleGenericRequest, and otherwise
     * the call does nothing.
     */
    public void addRequestHeader(String key, String value){
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            SimpleGenericRequest req = (SimpleGenericRequest) request;
            req.addRequestHeader(key, value);
        }
    }

    public void setRequestHeaders(Map<String, String> headers){
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            SimpleGenericRequest req = (SimpleGenericRequest) request;
            req.setRequestHeaders(headers);
        }
    }
}
