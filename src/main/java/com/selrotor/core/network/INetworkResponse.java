/*
 * Read-only view of a network reply: body bytes, status code, headers, not-modified flag and
 * response time.
 */
package com.selrotor.core.network;

import java.util.Map;

public interface INetworkResponse {
    byte[] getData();

    int getStatusCode();

    Map<String, String> getHeaders();

    boolean isNotModified();

    long getNetworkResponseTimeMs();
}
