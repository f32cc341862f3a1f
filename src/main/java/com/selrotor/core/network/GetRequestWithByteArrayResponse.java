/*
 * Issues a GET whose response arrives as a ByteArrayWrapper, built on a CompressedBytesRequest
 * that the compressed flag configures. The header methods forward to the underlying request.
 */
package com.selrotor.core.network;

import com.selrotor.core.util.ByteArrayWrapper;
import com.android.volley.Request;

import java.util.Map;

/**
 * Make a GET request and return a byte array.
 */
public class GetRequestWithByteArrayResponse extends RequestWrapper<ByteArrayWrapper> {

	public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback, boolean compressed) {
		super(new CompressedBytesRequest(url, compressed, callback));
	}

	/**
	 * Note the value-then-key parameter order. The call is silently ignored unless the wrapped
	 * request is a SimpleGenericRequest.
	 */
	public void addRequestHeader(String value, String key) {
		Request<ByteArrayWrapper> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ByteArrayWrapper>) req).addRequestHeader(value, key);
		}
	}

	public void setRequestHeaders(Map<String, String> headers) {
		Request<ByteArrayWrapper> req = getRequest();
		if (req instanceof SimpleGenericRequest) {
			((SimpleGenericRequest<ByteArrayWrapper>) req).setRequestHeaders(headers);
		}
	}
	public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback) {
		// Defaults to an uncompressed request.
		this(url, callback, false);
	}
}
