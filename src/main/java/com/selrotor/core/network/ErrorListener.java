package com.selrotor.core.network;

import com.android.volley.Response;

/**
 * Wrapper class for com.android.volley.Response.ErrorListener.
 */
public class ErrorListener implements IErrorListener<Response.ErrorListener> {
	private final Response.ErrorListener listener;

	public ErrorListener(Response.ErrorListener listener) {
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(INetworkError error) {
		listener.onErrorResponse(null);
	}

	@Override
	public Response.ErrorListener getListener() {
		return listener;
	}
}
