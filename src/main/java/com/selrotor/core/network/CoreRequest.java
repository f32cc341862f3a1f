package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.fuj.Fuj;
import com.selrotor.core.io.fuj.FujException;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Subclass of the SimpleGenericRequest class.
 * This object performs an HTTP Request and parses the response into a Fuj object.
 */
class CoreRequest extends SimpleGenericRequest {
    private static char[] encodedChars;
    private static long decodeKey;
    private static final ILogger mLogger;
    private final NetworkCallback<Fuj> mCallback;
    private byte[] mRequestBody = null;
    private boolean shouldIgnoreResponse;

    static {
        initDecodeTable();
        mLogger = new Logger();
    }

    /**
     * Creates a new Request object
     * @param actionType The action that will be performed by this request
     * @param url The HTTP URL to connect to
     * @param completionCallback The Callback to be executed on a successful Request
     */
    CoreRequest(int actionType, String url, byte[] requestBody, boolean shouldIgnoreResponse, boolean setupDefaultHeaders, NetworkCallback<Fuj> completionCallback){
        super(actionType, url, requestBody, completionCallback);

        mCallback = completionCallback;

        this.shouldIgnoreResponse = shouldIgnoreResponse;

        if(setupDefaultHeaders) {
            addRequestHeader(decodeString(27, '\0', 4).intern(), decodeString(31, '\0', 16).intern());
            addRequestHeader(decodeString(27, '\0', 4).intern(), decodeString(47, '\0', 15).intern());
        }
    }

    // Decodes a string stored in the encoded character table
    private static String decodeString(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    static void initDecodeTable() {
        decodeKey = 8681436588908545492L;
        encodedChars = new char[]{};
    }

    @Override
    public byte[] getBody() {
        if (mRequestBody != null) {
            return mRequestBody;
        }
        return super.getBody();
    }

    /**
     * Calls the complete callback of the request, if there is one
     * @param response
     */
    void handleResponseData(Fuj response){
        if(mCallback != null){
            try {
                mCallback.onFinished(response);
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
    }

    @Override
    void handleResponseData(Object response) {
        handleResponseData((Fuj)response);
    }

    @Override
    public Response<Fuj> parseNetworkResponse(NetworkResponse response) {

        if(mCallback != null) {
            mCallback.onHeaders(response.headers);
        }

        Fuj returned;
        String parsed = null;
        byte[] data;

        /**
         * If there is no callback, nothing can be done with
         * the data so don't bother parsing it.
         * Fire and Forget!
         */
        if (mCallback == null) {

            return Response.success(null, null);

            /**
             * If the request should perform a callback, and shouldIgnoreResponse is set to true
             * return a success response and exit
             */
        } else if(shouldIgnoreResponse) {

            return Response.success(null, null);
        }

        /**
         * A 304 response is reported as a parse error
         */
        if(response.notModified) {

            return Response.error(new com.android.volley.ParseError(response));

        }

        // decompress the response body
        data = response.data;

        if (response.headers.containsKey(decodeString(31, '\0', 16).intern())) {
            String contentEncoding = response.headers.get(decodeString(31, '\0', 16).intern());
            if (contentEncoding.equals(decodeString(27, '\0', 4).intern())) {
                data = CompressionLibrary.decompressGzipToByteArray(data);
            } else if (contentEncoding.equals(decodeString(233, '\u489a', 7).intern())) {
                data = CompressionLibrary.decompressToByteArray(data);
            }
        }

        // Try to decode response.
        String charset = null;
        try {
            charset = HttpHeaderParser.parseCharset(response.headers);
            parsed = new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            CaughtExceptionManager.handleException(e);

            return Response.error(new com.android.volley.ParseError(response));
        }

        try {
            if (!parsed.equals("")) {

                returned = new Fuj(parsed);

                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(returned, cacheEntry);
            } else {

                return Response.success(null, null);
            }

        } catch (FujException e) {
            CaughtExceptionManager.handleException(e);

            return Response.error(new com.android.volley.ParseError(response));
        }
    }
}
