/*
 * Issues a GET whose response is parsed into an ObjectPayload through an ObjectPayloadRequest. The
 * header methods reach the request only when it is a SimpleGenericRequest.
 */
package com.selrotor.core.network;

import com.selrotor.core.io.payload.ObjectPayload;
import com.android.volley.Request;

import java.util.Map;

/**
 * Make a GET request and returns response as a parsed object.
 */
public class GetRequestWithNonStringResponse extends RequestWrapper<ObjectPayload>{

	public GetRequestWithNonStringResponse(String url, NetworkCallback<ObjectPayload> listener, boolean cached) {
		// A GET carries no body, so null is passed, and compression is always off here.
		super(new ObjectPayloadRequest(Request.Method.GET, url, null, cached, false, listener));
	}

	public GetRequestWithNonStringResponse(String url, NetworkCallback<ObjectPayload> listener) {
		this(url, listener, false);
	}
	
	public void addRequestHeader(String value, String key) {
		Request<ObjectPayload> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ObjectPayload>) req).addRequestHeader(value, key);
		}
	}
	/**
	 * When forwarded, the map is merged into the request's existing headers with putAll rather
	 * than replacing them.
	 */
	public void setRequestHeaders(Map<String, String> headers) {
		
		Request<ObjectPayload> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ObjectPayload>) req).setRequestHeaders(headers);
		}
	}
}
