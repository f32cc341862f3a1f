/*
 * Carries a mutable map of string request headers, empty until entries are added.
 */
package com.fenronor.jedai.core.internal;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {
    public final Map<String, String> headers = new HashMap<>();
}
