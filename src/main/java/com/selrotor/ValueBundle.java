/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.selrotor;

public interface ValueBundle {
}
