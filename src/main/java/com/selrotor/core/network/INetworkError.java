/*
 * Contract for an error that exposes the exception behind it.
 */
package com.selrotor.core.network;

public interface INetworkError<E> {
    Exception getException();
}
