/*
 * Generic map provider for keys K and values V, adding no methods.
 */
package com.selrotor;

public interface EventBatch<K, V> extends MapProvider<K, V> {
}
