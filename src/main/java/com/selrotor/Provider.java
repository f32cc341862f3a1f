/*
 * Describes a source that reports its name and its configuration bundle.
 */
package com.selrotor;

public interface Provider {
    String getName();

    ValueBundle getConfig();
}
