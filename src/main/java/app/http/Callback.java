/*
 * onResult does nothing, so plain instances simply ignore the outcome.
 */
package app.http;

public class Callback {
    public void onResult() {
    }
}
