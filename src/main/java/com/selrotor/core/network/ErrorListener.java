/*
 * Adapts a Volley Response.ErrorListener to IErrorListener by unwrapping each INetworkError back
 * into the VolleyError it carries.
 */
package com.selrotor.core.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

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
		// The cast relies on getException returning a VolleyError, as BaseNetworkError's does.
		listener.onErrorResponse((VolleyError) error.getException());
	}

	@Override
	public Response.ErrorListener getListener() {
		return listener;
	}
}
