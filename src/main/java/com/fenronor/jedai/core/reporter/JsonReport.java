/*
 * A Report whose request is a JsonRequest to the inherited URL, carrying the inherited headers,
 * one more header whose name and value come from decodeString, and the stored data string as its
 * body. The static counters state and lastState are rewritten by decodeString, createRequest,
 * getData and setData, and are shared by all instances.
 */
package com.fenronor.jedai.core.reporter;

import com.fenronor.jedai.core.internal.JsonRequest;
import com.fenronor.jedai.core.internal.NetworkRequest;
import com.fenronor.jedai.core.internal.StringCipher;

import java.util.Map;

public class JsonReport extends Report {
    private static int lastState;
    private static long decodeKey = -8531290414378417411L;
    private static int state = 1;
    private String mData;

    public JsonReport(String url) {
        super(url);
    }

    public JsonReport(String url, Map<String, String> headers) {
        super(url, headers);
    }

    // Decodes an encoded string constant; the first four decoded chars are dropped.
    private static String decodeString(String str) {
        char[] c = null;
        if (str != null) {
            int i = state + 43;
            lastState = i % 128;
            if (i % 2 != 0) {
                c = str.toCharArray();
                int length = ((Object[]) null).length;
            } else {
                c = str.toCharArray();
            }
        }
        char[] buf = StringCipher.decrypt(decodeKey, c);
        // Starts at index 4 because the first four decoded chars serve as the mixing keys and are
        // dropped at the end.
        int flow = 4;
        while (flow < buf.length) {
            int i2 = state + 67;
            lastState = i2 % 128;
            if (i2 % 2 != 0) {
                buf[flow] = (char) ((buf[flow] & buf[flow >>> 5]) - ((flow << 3) % decodeKey));
                flow += 26;
            } else {
                // For flow = 5 this XORs buf[5] with buf[1] and with (5 - 4) * decodeKey, with the
                // result narrowed to its low 16 bits.
                buf[flow] = (char) (buf[flow] ^ buf[flow % 4] ^ (((long) (flow - 4)) * decodeKey));
                flow++;
            }
        }
        return new String(buf, 4, buf.length - 4);
    }

    @Override
    public NetworkRequest createRequest() {
        JsonRequest req = new JsonRequest(this.mUrl);
        // The stored headers are copied in before the decoded header is added, so a stored header
        // with the same name is overwritten by it.
        updateHeaders(req);
        String k = decodeString("").intern();
        String v = decodeString("").intern();
        req.headers.put(k, v);
        // The body is null if setData was never called.
        req.body = this.mData;
        int i = state + 33;
        lastState = i % 128;
        if (i % 2 != 0) {
            int length = 33 / 0;
            return req;
        }
        return req;
    }

    public String getData() {
        int i = lastState + 59;
        state = i % 128;
        String str = this.mData;
        int i2 = lastState + 7;
        state = i2 % 128;
        if (i2 % 2 == 0) {
            int length = ((Object[]) null).length;
            return str;
        }
        return str;
    }

    /**
     * Stores the body for later createRequest calls; a request already created keeps the string it
     * was given, since only the reference was copied.
     */
    public void setData(String data) {
        int i = lastState + 15;
        state = i % 128;
        if (i % 2 == 0) {
            this.mData = data;
            int length = 98 / 0;
        } else {
            this.mData = data;
        }
        int i2 = state + 113;
        lastState = i2 % 128;
    }
}
