/*
 * Map provider of String keys to Object values, declaring nothing beyond getMap.
 */
package com.selrotor;

public interface TaggedRecord extends MapProvider<String, Object> {
}
