/*
 * Wraps a Volley VolleyError behind INetworkError, so callers can read its response body, status
 * code, headers, network time and the error itself without touching Volley types. The body, header
 * and status accessors read through error.networkResponse and return null or -1 when it is absent.
 * The accessors also update the static counters seed and sequence, kept in 0..127 by modulo 128.
 * The static initializer sets these counters after initTables has filled the tables that
 * decodeString uses.
 */
package com.selrotor.core.network;

import com.selrotor.core.log.Logger;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {

	/**
	 * May be null; the body, header and status accessors check for that before reading
	 * networkResponse.
	 */
	private final VolleyError error;	
	private static int sequence = 0;
	private static int seed = 1;
	
	public BaseNetworkError(VolleyError error) {
		this.error = error;
	}
	/**
	 * Returns a NetworkError that indicates a client side parse error
	 * 
	 * @return NetworkError that indicates a client side parse error
	 */
	public static INetworkError createParseError() {
		// Wraps a fresh ParseError so a client-side parsing failure is reported through the same
		// interface as network failures.
		BaseNetworkError result = new BaseNetworkError(new ParseError());
		sequence = (seed + 33) % 128;
		return result;
	}

	@Override
	public byte[] getResponseBody() {
		int step = (seed + 95) % 128;
		sequence = step;
		// No error or no response means there is no body, so this returns null rather than an
		// empty array.
		if (error == null || error.networkResponse == null) {
			return null;
		}
		byte[] data = error.networkResponse.data;
		step += 3;
		seed = step % 128;
		return data;
	}

	@Override
	public int getStatusCode() {
		int step = (sequence + 85) % 128;
		seed = step;
		if (error != null) {
			step += 109;
			sequence = step % 128;
			try {
				if (step % 2 != 0) {
					NetworkResponse response = error.networkResponse;
					throw null;
				}
				NetworkResponse response = error.networkResponse;
				if (response != null) {
					return response.statusCode;
				}
			} catch (Throwable throwable) {
				decodeString(127, null, null, "").intern();
			}
		}
		// -1 is the fallback when the error or its networkResponse is null.
		sequence = (seed + 77) % 128;
		return -1;
	}

	@Override
	public long getNetworkTimeMs() {
		sequence = (seed + 81) % 128;
		long networkTimeMs = error.getNetworkTimeMs();
		seed = (sequence + 109) % 128;
		return networkTimeMs;
	}

	/**
	 * Hands back the wrapped VolleyError typed as Exception; ErrorListener casts it back to
	 * VolleyError for Volley's listener.
	 */
	public Exception getException() {
		int current = sequence;
		seed = (current + 9) % 128;
		VolleyError result = error;
		int step = current + 13;
		seed = step % 128;
		if (step % 2 != 0) {
			return result;
		}
		int trap = 92 / 0;
		return result;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		int current = seed;
		sequence = (current + 49) % 128;
		if (error == null || error.networkResponse == null) {
			return null;
		}
		current += 103;
		sequence = current % 128;
		if (current % 2 == 0) {
			return error.networkResponse.headers;
		}
		Map<String, String> headers = error.networkResponse.headers;
		throw null;
	}
	static {
		// initTables must run first so the mode flags, alphabet and offset are set before any
		// decodeString call. seed is then derived from sequence, which is still 0 here: 0 + 15
		// gives 15.
		initTables();
		new Logger();
		seed = (sequence + 15) % 128;
	}
	
	private static boolean reverseIndex;
	private static boolean useBytes;
	private static char[] alphabet;
	private static int offset;
	/**
	 * Builds a string by walking its input backwards, looking each value up in alphabet after
	 * applying shift and subtracting offset. useBytes selects the ISO-8859-1 byte input; otherwise
	 * reverseIndex chooses text over the codes array.
	 */
	private static String decodeString(int shift, String text, int[] codes, String byteText) {
		int step = seed + 5;
		sequence = step % 128;
		byte[] bytes = byteText != null ? byteText.getBytes(StandardCharsets.ISO_8859_1) : null;
		char[] input = null;
		if (text != null) {
			step = sequence + 17;
			seed = step % 128;
			input = text.toCharArray();
			step = seed + 111;
			sequence = step % 128;
		}

		if (useBytes) {
			int len = bytes.length; 
			char[] result = new char[len];
			for (int i = 0; i < len; i++) {
				result[i] = (char)(alphabet[bytes[len - 1 - i] + shift] - offset);
				sequence = (seed + 45) % 128;
			}
			return new String(result);
		}
		if (!reverseIndex) {
			int length = codes.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char)(alphabet[codes[length - 1 - i] - shift] -
				   offset);
			}
			return new String(result);
		}
		sequence = (seed + 115) % 128;
		int length = input.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			sequence = (seed + 37) % 128;
			result[i] = (char)(alphabet[input[length - 1 - i] - shift] - offset);
		}
		return new String(result);
	}
	public static void initTables() {
		reverseIndex = true;
		useBytes = true;
		alphabet = new char[]{};
		offset = 30;
	}
}
