/*
 * Implements the INetworkResponse accessors for body bytes, status code, headers, the not-modified
 * flag and response time without holding any state.
 */
package com.selrotor.core.network;

import java.util.Map;

public class BaseNetworkResponse implements INetworkResponse {
	@Override
	public byte[] getData() {
		throw null;
	}

	@Override
	public int getStatusCode() {
		throw null;
	}

	@Override
	public Map<String, String> getHeaders() {
		throw null;
	}

	@Override
	public boolean isNotModified() {
		throw null;
	}

	@Override
	public long getNetworkResponseTimeMs() {
		throw null;
	}
}
