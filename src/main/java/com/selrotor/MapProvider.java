/*
 * Exposes one map through getMap; Credential, EventBatch and TaggedRecord extend it.
 */
package com.selrotor;

import java.util.Map;

public interface MapProvider<K, V> {
    Map<K, V> getMap();
}
