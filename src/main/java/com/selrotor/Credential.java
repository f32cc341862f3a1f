/*
 * Map provider of String keys to Object values, adding no methods.
 */
package com.selrotor;

public interface Credential extends MapProvider<String, Object> {
}
