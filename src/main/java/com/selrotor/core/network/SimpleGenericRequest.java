package com.selrotor.core.network;

import common.math.IntDivider;

import com.selrotor.core.async.IBaseCallback;
import com.selrotor.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for a Volley-compatible request object.
 *
 * @param <T> type of object that is returned as the response.
 */
public abstract class SimpleGenericRequest<T> extends Request<T> {

	private Map<String, String> headers;
	private final byte[] body;
	private String contentType;
	private ICallback<Exception> errorCallback;

	public SimpleGenericRequest(int method, String url, byte[] body, NetworkCallback<T> listener) {
		super(method, url, new Response.ErrorListener() {
			@Override public final void onErrorResponse(VolleyError error) {
				IBaseCallback callback = listener;
				if (callback != null) {
					callback.onError(new BaseNetworkError(error));
				}
			}
		});
		this.body = body;
	}

	public abstract void onResponse(T response);

	public void addRequestHeader(String value, String key) {
		int step = sequence + 57;
		seed = step % 128;
		headers = getHeaders();
		headers.put(key, value);
		extractContentType();
		if (step % 2 == 0) {
			int trap = 81 / 0;
		}
	}

	@Override
	public final void deliverResponse(T response) {
		sequence = (seed + 89) % 128;
		onResponse(response);
		sequence = (seed + 7) % 128;
	}

	@Override
	public byte[] getBody() {
		int current = sequence;
		int step = current + 91;
		seed = step % 128;
		byte[] result = body;
		if (step % 2 == 0) {
			int trap = 33 / 0;
		}
		current += 123;
		seed = current % 128;
		return result;
	}

	@Override
	public String getBodyContentType() {
		String type = contentType;
		if (type != null) {
			int step = sequence + 83;
			seed = step % 128;
			if (step % 2 != 0) {
				return type;
			}
			int trap = 13 / 0;
			return type;
		}
		String bodyContentType = super.getBodyContentType();
		int step = sequence + 43;
		seed = step % 128;
		if (step % 2 != 0) {
			return bodyContentType;
		}
		throw null;
	}

	@Override public Map<String, String> getHeaders() {
		int step = (seed + 111) % 128;
		sequence = step;
		if (headers != null) {
			step += 37;
			seed = step % 128;
			if (step % 2 != 0) {
				return headers;
			}
			throw null;
		}
		try {
			Map<String, String> baseHeaders = super.getHeaders();
			(headers = new HashMap<>()).putAll(baseHeaders);
			return headers;
		} catch (AuthFailureError e) {
			return Collections.emptyMap();
		}
	}

	@Override
	public VolleyError parseNetworkError(VolleyError volleyError) {
		seed = (sequence + 115) % 128;
		if (errorCallback != null) {
			errorCallback.onFinished(volleyError);
			sequence = (seed + 121) % 128;
		}
		return super.parseNetworkError(volleyError);
	}

	public void setErrorCallback(ICallback<Exception> errorCallback) {
		int step = sequence + 99;
		seed = step % 128;
		this.errorCallback = errorCallback;
		if (step % 2 == 0) {
			throw null;
		}
	}

	public void setRequestHeaders(Map<String, String> requestHeaders) {
		int step = seed + 3;
		sequence = step % 128;
		headers = getHeaders();
		headers.putAll(requestHeaders);
		extractContentType();
		if (step % 2 == 0) {
			step = seed + 109;
			sequence = step % 128;
			if (step % 2 == 0) {
				return;
			}
		}
		throw null;
	}
	
	private static int seed = 1;
	private static char[] alphabet = {};
	private static int sequence;
	private static char divisor = '\u0003';

	// Takes the body content type out of the request headers.
	private void extractContentType() {
		int current = seed;
		int step = current + 117;
		sequence = step % 128;
		if (step % 2 == 0) {
			if (headers != null) {
				current += 97;
				sequence = current % 128;
				boolean found = current % 2 != 0
						? headers.containsKey(decodeString(20, "", (byte) 48).intern())
						: headers.containsKey(decodeString(12, "", (byte) 66).intern());
				if (found) {
					contentType = headers.get(decodeString(12, "", (byte) 66).intern());
					headers.remove(decodeString(12, "", (byte) 66).intern());
					sequence = (seed + 119) % 128;
				}
			}
			return;
		}
		throw null;
	}

	private static String decodeString(int length, String text, byte shift) {
		int step = seed + 99;
		sequence = step % 128;
		if (step % 2 != 0) {
			int trap = 25 / 0;
		}
		char[] input = text != null ? text.toCharArray() : null;
		char[] result = new char[length];

		if (length % 2 != 0) {
			length--;
			result[length] = (char) (input[length] - shift);
			seed = (sequence + 105) % 128;
		}

		if (length > 1) {
			for (int offset = 0; offset < length; offset += 2) {
				char c1 = input[offset];
				char c2 = input[offset + 1];
				if (c1 == c2) {
					seed = (sequence + 77) % 128;
					result[offset] = (char) (c1 - shift);
					result[offset + 1] = (char) (c2 - shift);
				} else {
					int i1 = c1 / divisor;
					int j1 = c1 % divisor;
					int i2 = c2 / divisor;
					int j2 = c2 % divisor;
					if (j1 == j2) {
						seed = (sequence + 125) % 128;
						int shifted1 = IntDivider.wrapIndex(i1, divisor);
						int shifted2 = IntDivider.wrapIndex(i2, divisor);
						result[offset] = alphabet[shifted1 * divisor + j1];
						result[offset + 1] = alphabet[shifted2 * divisor + j2];
					} else if (i1 == i2) {
						sequence = (seed + 97) % 128;
						int shifted1 = IntDivider.wrapIndex(j1, divisor);
						int shifted2 = IntDivider.wrapIndex(j2, divisor);
						result[offset] = alphabet[i1 * divisor + shifted1];
						result[offset + 1] = alphabet[i2 * divisor + shifted2];
					} else {
						result[offset] = alphabet[i1 * divisor + j2];
						result[offset + 1] = alphabet[i2 * divisor + j1];
					}
				}
			}
		}
		return new String(result);
	}
}
