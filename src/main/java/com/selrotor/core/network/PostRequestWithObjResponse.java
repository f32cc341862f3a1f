/*
 * Issues a POST that sends postBody and parses the reply into an ObjectPayload through an
 * ObjectPayloadRequest, with caching and compression chosen by the caller.
 */
package com.selrotor.core.network;

import com.selrotor.core.io.payload.ObjectPayload;
import com.android.volley.Request;

import java.util.Map;

/**
 * Make a POST request and returns response as a parsed object.
 */
public class PostRequestWithObjResponse extends RequestWrapper<ObjectPayload> {
	

	public PostRequestWithObjResponse(String url, byte[] postBody, NetworkCallback<ObjectPayload> listener) {
		// The short form is neither cached nor compressed.
		this(url, postBody, false, false, listener);
	}
	public PostRequestWithObjResponse(String url, byte[] postBody, boolean cached, boolean compressed, NetworkCallback<ObjectPayload> listener) {
		super(new ObjectPayloadRequest(Request.Method.POST, url, postBody, cached, compressed, listener));
	}
	
	
	/**
	 * Puts key mapped to value into the request's headers. Like setRequestHeaders, it does nothing
	 * unless the request is a SimpleGenericRequest.
	 */
	public void addRequestHeader(String value, String key) {
		Request<ObjectPayload> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ObjectPayload>) req).addRequestHeader(value, key);
		}
	}
	public void setRequestHeaders(Map<String, String> headers)
	{
		Request<ObjectPayload> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ObjectPayload>) req).setRequestHeaders(headers);
		}
	}
}
