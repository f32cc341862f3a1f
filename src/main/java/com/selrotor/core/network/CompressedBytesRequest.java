/*
 * Builds a Volley GET request whose response body reaches the callback as a ByteArrayWrapper,
 * decompressed by CompressionLibrary according to a content-encoding response header. The
 * constructor stores the callback and the skip-body flag. parseNetworkResponse then forwards the
 * headers and returns one of three results: a null success, a ParseError, or the decompressed
 * bytes with cache metadata. onResponse hands that result to the callback. Header keys and values
 * come from decodeString at run time, using static tables filled in the static block. Two static
 * counters shared by all instances are stepped modulo 128 along each path, and their parity picks
 * some branches.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Networking request that accepts a gzip or deflate compressed response body and decompresses the body before
 * passing it to the callback. The response is returned in the form of a byte array.
 */
public final class CompressedBytesRequest extends SimpleGenericRequest {
    /**
     * The callback for this request.
     */
    private final NetworkCallback<ByteArrayWrapper> callback;
    private byte[] cachedBody = null;

    /**
     * Copied from noResponseBody; when true, parseNetworkResponse returns a null success and never
     * reads the body.
     */
    private boolean emptyResult;

    /**
     * @param url            URL of the request.
     * @param noResponseBody true if the response body should be ignored. If passed value is true,
     *                       the callback receives null. If passed value is false, the body will
     *                       be decompressed and returned as normal.
     * @param callback       the callback for this request.
     */
    public CompressedBytesRequest(String url, boolean noResponseBody, NetworkCallback<ByteArrayWrapper> callback) {
        // A GET with a null request body; the callback is also handed to the superclass.
        super(Request.Method.GET, url, null, callback);
        // The decoded string is interned and dropped; the call still moves rotationB.
        decodeString(127, null, null, "")
                .intern();

        this.callback = callback;
        this.emptyResult = noResponseBody;
    }

    @Override
    public byte[] getBody() {
        rotationB = (rotationA + 9) % 128;
        // The counter updates around this call never change the bytes returned.
        byte[] body = super.getBody();
        rotationB = (rotationA + 77) % 128;
        return body;
    }

    @Override
    public void onResponse(Object result) {
        // Volley delivers what parseNetworkResponse returned, so this is a ByteArrayWrapper or
        // null.
        ByteArrayWrapper response = (ByteArrayWrapper) result;
        if (callback != null) {
            rotationA = (rotationB + 1) % 128;
            try {
                // The return skips the counter step below. An exception thrown by the callback
                // goes to CaughtExceptionManager instead of propagating.
                callback.onFinished(response);
                return;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        int step = rotationB + 101;
        rotationA = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
    }

    @Override
    public Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {
        // Headers are forwarded before any other check, so the callback sees them even when the
        // body is skipped or an error is returned.
        if (callback != null) {
            callback.onHeaders(response.headers);
        }
        decodeString(127, null, null, "")
                .intern();

        // With no callback, nothing would use the body, so a null success with a null cache entry
        // is returned.
        if (callback == null) {
            decodeString(127, null, null, "")
                    .intern();
            return Response.success(null, null);
        } else if (emptyResult) {
            decodeString(127, null, null, "")
                    .intern();
            Response<ByteArrayWrapper> emptyResponse = Response.success(null, null);
            rotationA = (rotationB + 105) % 128;
            return emptyResponse;
        } else if (response.notModified && response.data == null) {
            decodeString(127, null, null, "")
                    .intern();
            return Response.error(new ParseError(response));
        } else {
            // Starts as the raw bytes and stays unchanged when the header is missing or its value
            // matches neither decompressor.
            byte[] decompressedBytes = response.data;
            if (response.headers.containsKey(decodeString(127, null, null, "")
                    .intern())) {
                int step = rotationA + 7;
                rotationB = step % 128;
                String contentEncoding;
                boolean gzip;
                // the counter parity picks which key and value are looked up for gzip
                if (step % 2 == 0) {
                    contentEncoding = response.headers.get(decodeString(127, null, null, "")
                            .intern());
                    gzip = contentEncoding.equals(decodeString(127, null, null, "")
                            .intern());
                } else {
                    contentEncoding = response.headers.get(decodeString(114, null, null, "")
                            .intern());
                    gzip = contentEncoding.equals(decodeString(103, null, null, "")
                            .intern());
                }
                // The gzip branch uses decompressGzipToByteArray; the other accepted value uses
                // the library's general decompressToByteArray.
                if (gzip) {
                    decompressedBytes = CompressionLibrary.decompressGzipToByteArray(response.data);
                } else if (contentEncoding.equals(decodeString(127, null, null, "")
                        .intern())) {
                    decompressedBytes = CompressionLibrary.decompressToByteArray(response.data);
                }
            }

            // Cache metadata is parsed from the response headers and paired with the wrapped,
            // decompressed bytes.
            Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
            return Response.success(new ByteArrayWrapper(decompressedBytes), cacheEntry);
        }
    }

    /**
     * Starts at 1; the static block then sets rotationB to (1 + 3) % 128 = 4.
     */
    private static int rotationA = 1;


    private static int rotationB;
    /**
     * The lookup table, the offset subtracted from each entry and the two mode flags used by
     * decodeString; initTables sets all four.
     */
    private static char[] decodeTable;
    private static int decodeOffset;
    private static boolean plain;
    private static boolean reversed;

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeString(int shift, String text, int[] inputValues, String seed) {
        try {
            int step = rotationA + 1;
            rotationB = step % 128;
            byte[] outputValues = seed != null ? seed.getBytes("") : null;
            char[] textChars = null;
            if (text != null) {
                textChars = text.toCharArray();
                step = rotationA + 61;
                rotationB = step % 128;
            }
            // plain is only ever set to true, by initTables, so once the static block has run this
            // seed branch is the one taken.
            if (plain) {
                int dataLength = outputValues.length;
                char[] tempBuffer = new char[dataLength];
                for (int index = 0; index < dataLength; index++) {
                    tempBuffer[index] = (char) (decodeTable[outputValues[dataLength - (index + 1)] + shift] - decodeOffset);
                }
                return new String(tempBuffer);
            } else if (reversed) {
                step = rotationA + 33;
                rotationB = step % 128;
                int dataLength = textChars.length;
                char[] tempBuffer = new char[dataLength];
                for (int index = 0; index < dataLength; index++) {
                    tempBuffer[index] = (char) (decodeTable[textChars[dataLength - (index + 1)] - shift] - decodeOffset);
                }
                return new String(tempBuffer);
            } else {
                int dataLength = inputValues.length;
                char[] tempBuffer = new char[dataLength];
                for (int index = 0; index < dataLength; ) {
                    step = rotationA + 103;
                    rotationB = step % 128;
                    if (step % 2 != 0) {
                        tempBuffer[index] = (char) (decodeTable[inputValues[dataLength << 0 >>> index] % shift] * decodeOffset);
                        index += 89;
                    } else {
                        tempBuffer[index] = (char) (decodeTable[inputValues[dataLength - (index + 1)] - shift] - decodeOffset);
                        index++;
                    }
                }
                return new String(tempBuffer);
            }
        } catch (Throwable e) {
            // Any failure, checked or not, leaves through rethrow as it is, without being wrapped.
            throw rethrow(e);
        }
    }

    /**
     * Public, so the tables can be reset; the static block calls it before any decodeString call.
     */
    public static void initTables() {
        reversed = true;
        plain = true;
        decodeTable = new char[]{};
        decodeOffset = 218;
    }

    // rethrows any throwable, checked ones included, unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw rethrow(e), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

    static {
        // Tables are filled first because the constructor and parseNetworkResponse call
        // decodeString.
        initTables();
        new Logger();
        rotationB = (rotationA + 3) % 128;
    }
}
