/*
 * Builds a Volley request of any method whose text response reaches the callback as a Fuj object.
 * The constructor stores the callback and the skip flag and can add two request headers.
 * parseNetworkResponse forwards the headers, then chooses. It returns a null success when there is
 * no callback, when the skip flag is set or when the text is empty. It returns a ParseError for
 * not-modified responses or when charset decoding or Fuj parsing fails. Otherwise it decompresses
 * according to a content-encoding header, decodes with the header charset and wraps the text.
 * decodeString XORs entries of a static table with a key-scaled index and a per-call char. Static
 * counters shared by all instances step modulo 128.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.fuj.Fuj;
import com.selrotor.core.io.fuj.FujException;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Networking request whose response body is decompressed if needed, decoded as text and given as a Fuj object.
 */
public final class FujStringRequest extends SimpleGenericRequest {
    /**
     * The callback for this request.
     */
    private final NetworkCallback<Fuj> callback;
    private byte[] cachedBody = null;

    /**
     * When true, the response body is ignored and the callback receives null.
     */
    private boolean emptyResult;


    /**
     * @param method          the HTTP method of this request.
     * @param url             the URL of this request.
     * @param body            the body of the request.
     * @param emptyResult     true if the response body should be ignored; the callback then receives null.
     * @param specialHandling if true, two extra headers are added to the request.
     * @param callback        this request's callback.
     */
    public FujStringRequest(int method, String url, byte[] body,
                            boolean emptyResult, boolean specialHandling, NetworkCallback<Fuj> callback) {

        super(method, url, body, callback);
        // Interned and discarded; the call still moves rotationB.
        decodeString('\u42e6', 0, 27)
                .intern();

        this.callback = callback;
        this.emptyResult = emptyResult;

        if (specialHandling) {
            // Both calls pass the same name arguments (start 27, length 4) with different values.
            // Those same entries return in parseNetworkResponse: start 31, length 16 is the
            // response header key checked, and start 27, length 4 is the value that selects gzip.
            addRequestHeader(decodeString('\0', 27, 4)
                    .intern(), decodeString('\u345d', 31, 16)
                    .intern());
            addRequestHeader(decodeString('\0', 27, 4)
                    .intern(), decodeString('\0', 47, 15)
                    .intern());
        }
    }

    @Override
    public byte[] getBody() {
        rotationA = (rotationB + 7) % 128;
        byte[] body = super.getBody();
        int step = rotationA + 101;
        rotationB = step % 128;
        if (step % 2 == 0) {
            return body;
        }
        throw new NullPointerException();
    }

    @Override
    public void onResponse(Object result) {
        int step = rotationA + 77;
        rotationB = step % 128;
        // Volley delivers what parseNetworkResponse returned: a Fuj or null.
        Fuj fuj = (Fuj) result;
        if (step % 2 != 0) {
            // this branch always fails with a division by zero
            throw new ArithmeticException("/ by zero");
        }
        if (callback != null) {
            try {
                // Returning skips the trailing counter step. A callback exception is reported to
                // CaughtExceptionManager and does not propagate.
                callback.onFinished(fuj);
                return;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        step = rotationB + 113;
        rotationA = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public Response<Fuj> parseNetworkResponse(NetworkResponse response) {
        if (callback != null) {
            int step = rotationA + 1;
            rotationB = step % 128;
            callback.onHeaders(response.headers);
            if (step % 2 != 0) {
                throw new NullPointerException();
            }
        }
        try {
            decodeString('\uf46b', 62, 30).intern();
            // No callback means nobody consumes the text, so a null success with no cache entry is
            // returned before any decoding.
            if (callback == null) {
                rotationA = (rotationB + 83) % 128;
                decodeString('\0', 92, 36).intern();
                return Response.success(null, null);
            }
            if (emptyResult) {
                int step = rotationA + 111;
                rotationB = step % 128;
                // Both parity branches return the same null success; only the decodeString
                // arguments differ.
                if (step % 2 != 0) {
                    decodeString('\u8718', 8730, 20).intern();
                    return Response.success(null, null);
                }
                decodeString('\u8718', 128, 47).intern();
                return Response.success(null, null);
            }
            // Any not-modified response becomes a ParseError, even when data is present.
            if (response.notModified) {
                decodeString('\u56cb', 175, 58).intern();
                return Response.error(new ParseError(response));
            }
            // Kept as is when the header is missing or names neither known encoding.
            byte[] data = response.data;
            if (response.headers.containsKey(decodeString('\u345d', 31, 16).intern())) {
                String contentEncoding = response.headers.get(decodeString('\u345d', 31, 16).intern());
                if (contentEncoding.equals(decodeString('\0', 27, 4).intern())) {
                    data = CompressionLibrary.decompressGzipToByteArray(data);
                    rotationA = (rotationB + 1) % 128;
                } else if (contentEncoding.equals(decodeString('\u3a90', 233, 7).intern())) {
                    data = CompressionLibrary.decompressToByteArray(data);
                }
            }

            // Volley takes the charset from the Content-Type header and falls back to its default
            // when none is given.
            String charset = HttpHeaderParser.parseCharset(response.headers);
            // An unknown charset name raises UnsupportedEncodingException, which the first catch
            // below turns into a ParseError.
            String text = new String(data, charset);
            // An empty body gives a null success with no cache entry, so the callback receives
            // null rather than an empty Fuj.
            if (text.equals("")) {
                int step = rotationB + 55;
                rotationA = step % 128;
                if (step % 2 == 0) {
                    decodeString('\uf46b', 88, 104).intern();
                } else {
                    decodeString('\uf46b', 62, 30).intern();
                }
                return Response.success(null, null);
            }
            decodeString('\0', 240, 32).intern();
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            // Parsing the text into a Fuj can raise FujException, which the second catch reports
            // and turns into a ParseError.
            Response<Fuj> result = Response.success(new Fuj(text), cacheEntry);
            rotationB = (rotationA + 101) % 128;
            return result;
        } catch (UnsupportedEncodingException e) {
            CaughtExceptionManager.handleException(e);
            decodeString('\u373f', 272, 64).intern();
            return Response.error(new ParseError(response));
        } catch (FujException e) {
            CaughtExceptionManager.handleException(e);
            decodeString('\u02a3', 336, 62).intern();
            return Response.error(new ParseError(response));
        }
    }

    /**
     * A 64-bit key, multiplied by the character index in decodeString, so each position is masked
     * differently.
     */
    private static long decodeKey;


    private static char[] decodeTable;

    private static int rotationA;
    private static int rotationB;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(char header, int start, int length) {
        rotationB = (rotationA + 79) % 128;
        char[] tempBuffer = new char[length];
        // The ternary is just index < length: 94 means continue, 61 means stop.
        for (int index = 0; (index < length ? 94 : 61) == 94; index++) {
            tempBuffer[index] = (char) (decodeTable[start + index] ^ index * decodeKey ^ header);
        }
        String decoded = new String(tempBuffer);
        rotationB = (rotationA + 53) % 128;
        return decoded;
    }

    /**
     * Public, so the key and table can be reset; the static block calls it before any decoding.
     */
    public static void initTables() {
        decodeKey = -2704034220615164226L;
        decodeTable = new char[]{};
    }

    static {
        // rotationA is set before initTables. If rotationB is still 0 at the last line, rotationA
        // becomes (0 + 53) % 128 = 53.
        rotationA = 1;
        initTables();
        new Logger();
        rotationA = (rotationB + 53) % 128;
    }
}
