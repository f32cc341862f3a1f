/*
 * Receives network errors through onErrorResponse and exposes a wrapped listener of type L.
 */
package com.selrotor.core.network;

public interface IErrorListener<L> {
    void onErrorResponse(INetworkError error);

    L getListener();
}
