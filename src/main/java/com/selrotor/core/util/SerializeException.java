/*
 * Checked exception thrown by TelemetryModel's byte conversions when they fail.
 */
package com.selrotor.core.util;

public class SerializeException extends Exception {
}
