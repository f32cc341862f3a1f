/*
 * Checks that ErrorListener hands the VolleyError from the error it receives to the wrapped
 * callback as the very same instance, unchanged.
 */
package com.selrotor.core.network;

import static org.junit.Assert.assertSame;

import com.android.volley.VolleyError;

import org.junit.Test;

public class ErrorListenerTest {

    @Test
    public void theWrappedListenerGetsTheRequestsError() {
        VolleyError error = new VolleyError("timeout");
        VolleyError[] received = new VolleyError[1];
        new ErrorListener(e -> received[0] = e).onErrorResponse(() -> error);
        assertSame(error, received[0]);
    }
}
