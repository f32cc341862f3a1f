/*
 * Wraps a Volley RetryPolicy and reports its current retry count and timeout.
 */
package com.selrotor.core.network;

import com.android.volley.RetryPolicy;

public interface IRetryPolicy<RP extends RetryPolicy> {
    int getCurrentRetryCount();

    int getCurrentTimeout();

    RP getPolicy();
}
