/*
 * Holds a data object and converts objects to and from bytes, throwing SerializeException.
 */
package com.selrotor.core.util;

public interface TelemetryModel<T> {
    T getDataObject();

    byte[] toBytes(Object data) throws SerializeException;

    Object fromBytes(byte[] data) throws SerializeException;
}
