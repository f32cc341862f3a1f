/*
 * Wraps a Volley RetryPolicy, forwarding retry-count and timeout queries to it unchanged and
 * handing back the wrapped policy on request.
 */
package com.selrotor.core.network;

import com.android.volley.RetryPolicy;

class RetryRequestPolicy<RP extends RetryPolicy> implements IRetryPolicy<RP> {

    final RP mPolicy;

    public RetryRequestPolicy(RP policy) {
        mPolicy = policy;
    }

    @Override
    public int getCurrentRetryCount() {
        return mPolicy.getCurrentRetryCount();
    }

    @Override
    public int getCurrentTimeout() {
        return mPolicy.getCurrentTimeout();
    }

    @Override
    public RP getPolicy() {
        // Returns the constructor's instance, keeping its concrete RP type.
        return mPolicy;
    }
}
