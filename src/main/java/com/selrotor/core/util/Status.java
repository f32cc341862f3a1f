/*
 * Lifecycle states from Initialize through Pending and Running to success or error.
 */
package com.selrotor.core.util;

public enum Status {
    Initialize, Pending, Running, FinishedSuccessfully, FinishedWithError
}
