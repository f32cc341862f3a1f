package com.selrotor.core.network;

import com.selrotor.core.volley.Response;

/**
 * Wrapper class for com.selrotor.core.volley.Response.ErrorListener.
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
