/*
 * Adapts a Volley RetryPolicy to IRetryPolicy by forwarding retry-count and timeout queries to one
 * held policy; getPolicy hands that same instance back for setting on a request.
 */
package com.selrotor.core.network;

import com.android.volley.RetryPolicy;

public final class RetryPolicyWrapper<RP extends RetryPolicy> implements IRetryPolicy<RP>
{
    /**
     * Never checked for null, so a null policy makes each getter throw NullPointerException.
     */
    private RP retryPolicy;

    /**
     * Creates a retry policy
     * @param retryPolicy The backing network policy
     */
    public RetryPolicyWrapper(final RP retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    @Override
    public final int getCurrentRetryCount() {
        return this.retryPolicy.getCurrentRetryCount();
    }

    @Override
    public final int getCurrentTimeout() {
        return this.retryPolicy.getCurrentTimeout();
    }

    @Override
    public final RP getPolicy() {
        return this.retryPolicy;
    }
}
