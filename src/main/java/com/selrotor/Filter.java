/*
 * Single-method predicate: test tells whether a value of type T passes.
 */
package com.selrotor;

public interface Filter<T> {
    boolean test(T value);
}
