/*
 * Abstract generic base with type parameter R and no members of its own.
 */
package com.selrotor.core.async;

public abstract class ICallback<R> {
}
