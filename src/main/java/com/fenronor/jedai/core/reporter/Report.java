/*
 * Base for outgoing reports: keeps the target URL and a header map, while subclasses build the
 * NetworkRequest in createRequest and call updateHeaders to copy these headers into it.
 */
package com.fenronor.jedai.core.reporter;

import androidx.annotation.NonNull;

import com.fenronor.jedai.core.internal.NetworkRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class Report {
    public final String mUrl;
    protected Map<String, String> mHeaders;

    public abstract NetworkRequest createRequest();

    public Report(@NonNull String url) {
        // Defaults to a fresh, empty, mutable map.
        this(url, new HashMap());
    }

    public Report(@NonNull String url, Map<String, String> headers) {
        this.mUrl = url;
        this.mHeaders = headers;
    }

    protected void updateHeaders(NetworkRequest request) {
        // The two-argument constructor accepts null headers, in which case nothing is copied.
        if (this.mHeaders != null) {
            for (String key : this.mHeaders.keySet()) {
                String value = this.mHeaders.get(key);
                // Overwrites any header the request already holds under the same key.
                request.headers.put(key, value);
            }
        }
    }
}
