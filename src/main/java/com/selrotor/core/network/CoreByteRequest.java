/*
 * Builds a Volley request that sends a byte body and delivers the response bytes to a
 * NetworkCallback. The constructor stores the callback and the ignore flag, and can add two
 * request headers. When a response arrives, parseNetworkResponse first passes the headers to the
 * callback. It then returns an empty success or an error, or decompresses the body according to a
 * response header and wraps it with a cache entry. handleResponseData then forwards that wrapper
 * to the callback's onFinished. Every header name and value is produced at runtime by
 * decryptString, from four static keys that the static initializer sets.
 */
package com.selrotor.core.network;

import com.strings.cipher.StringCipher;
import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Network request implementation designed to deal with byte arrays.
 *
 */
class CoreByteRequest extends SimpleGenericRequest {

  /**
   * When true, parseNetworkResponse returns a null success instead of reading the body.
   */
  private boolean shouldIgnoreResponse;
  /**
   * May be null; parseNetworkResponse then skips all parsing and returns a null success.
   */
  private final NetworkCallback<ByteArrayWrapper> mCallback;

  private static final ILogger mLogger = new Logger();

  /**
   * @param method request method
   * @param url request url
   * @param request_body body sent with the request
   * @param ignoreResponse whether the response body is discarded
   * @param allow_gzip whether compression headers are added
   * @param callback receiver of headers and parsed data
   */
  CoreByteRequest(int method, String url, byte[] request_body, boolean ignoreResponse, boolean allow_gzip, NetworkCallback<ByteArrayWrapper> callback) {
    // The parent class receives the same body and callback.
    super(method, url, request_body, callback);
    decryptString("").intern();
    (new Object[1])[0] = url;
    mCallback = callback;
    shouldIgnoreResponse = ignoreResponse;
    // Each added header pair's name and value is decoded at runtime, so neither appears as a
    // literal here.
    if (allow_gzip) {
      addRequestHeader(decryptString("").intern(), decryptString("").intern());
      addRequestHeader(decryptString("").intern(), decryptString("").intern());
    }
  }

    /**
     * The four keys are passed in a fixed order to StringCipher.decryptPair; initKeys sets them
     * from the static initializer before any decryptString call can run.
     */
    private static char secondKey;
    private static char firstKey;
    private static char fourthKey;
    private static char thirdKey;
    private static int transformSeed = 1;
    private static int transformIndex;

    static {
        initKeys();
        int step = transformSeed + 65;
        transformIndex = step % 128;
        if (step % 2 != 0) {
            int quotient = 33 / 0;
        }
    }

    static void initKeys() {
        thirdKey = '\u4ca9';
        fourthKey = '\u75bc';
        secondKey = '\u6d9d';
        firstKey = '\u412b';
    }

    /**
     * Decodes the input two characters at a time with the four static keys. The first decoded
     * character gives the length of the result, and the characters after it hold the text. For
     * example, if a six-character input decodes so that its first character is 3, the result is
     * decoded characters one to three. The input must have even length, because each step reads
     * array[index + 1].
     */
    private static String decryptString(final String parameter) {
      Object decrypted = parameter;
      int step = transformSeed + 3;
      transformIndex = step % 128;
      if (step % 2 != 0) {
          int length = ((Object[]) null).length;
      }
      if (parameter != null) {
          int next = transformIndex + 97;
          transformSeed = next % 128;
          decrypted = parameter.toCharArray();
      }
      char[] array = (char[]) decrypted;
      char[] decryptedArray = new char[array.length];
      char[] chars = new char[2];

      // characters are decoded in pairs
      for (int index = 0; index < array.length; index += 2) {
        int next = transformSeed + 91;
        transformIndex = next % 128;
        chars[0] = array[index];
        chars[1] = array[index + 1];
        StringCipher.decryptPair(chars, firstKey, secondKey, thirdKey, fourthKey);
        decryptedArray[index] = chars[0];
        decryptedArray[index + 1] = chars[1];
      }
      // the first decoded character holds the string length
      final int stringLength = decryptedArray[0];
      String result = new String(decryptedArray, 1, stringLength);
      int next = transformSeed + 5;
      transformIndex = next % 128;
      return result;
    }

    private byte[] mRequestBody = null;
    @Override
    public byte[] getBody() {
        int step = transformIndex + 31;
        transformSeed = step % 128;
        if (this.mRequestBody != null) {
            int next = transformSeed + 25;
            transformIndex = next % 128;
            if (next % 2 != 0) {
                byte[] requestBody = this.mRequestBody;
                int quotient = 2 / 0;
                return requestBody;
            }
            return this.mRequestBody;
        }
        byte[] parentBody = super.getBody();
        int next = transformSeed + 101;
        transformIndex = next % 128;
        if (next % 2 == 0) {
            return parentBody;
        }
        int length = ((Object[]) null).length;
        return parentBody;
    }

    @Override
    void handleResponseData(Object parsedNetworkResponse) {
        int step = transformIndex + 23;
        transformSeed = step % 128;
        // The cast routes the value to the ByteArrayWrapper overload below; any other type throws
        // ClassCastException.
        handleResponseData((ByteArrayWrapper) parsedNetworkResponse);
        int next = transformSeed + 73;
        transformIndex = next % 128;
    }

    void handleResponseData(ByteArrayWrapper wrapper) {
        int step = transformSeed + 103;
        transformIndex = step % 128;
        // A Throwable thrown by onFinished is handed to CaughtExceptionManager, so it does not
        // leave this method.
        if (mCallback != null) {
            try {
                mCallback.onFinished(wrapper);
                int next = transformSeed + 31;
                transformIndex = next % 128;
                return;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        int next = transformSeed + 79;
        transformIndex = next % 128;
        if (next % 2 != 0) {
            ((CoreByteRequest) null).superHashCode();
        }
    }

    @Override
    public Response<ByteArrayWrapper> parseNetworkResponse(NetworkResponse response) {
        byte[] data;
        Cache.Entry cacheEntry;
        if (!(mCallback == null)) {
            // Headers reach the callback before the ignore and not-modified checks, so even
            // responses whose body is discarded report their headers.
            mCallback.onHeaders(response.headers);
        }

        decryptString("").intern();

        // if we have no one to give this info to, don't even bother returning a response
        if (mCallback == null) {
            decryptString("").intern();
            // A null cache entry means Volley caches nothing for this request.
            return Response.success(null, null);
        }
        if (shouldIgnoreResponse) {
            int step = transformSeed + 101;
            transformIndex = step % 128;
            if (step % 2 == 0) {
                decryptString("").intern();
                return Response.success(null, null);
            }
            decryptString("").intern();
            Response success = Response.success(null, null);
            ((CoreByteRequest) null).superHashCode();
            return success;
        }

        // A not-modified response carries no fresh body, so it is reported as a ParseError rather
        // than as data.
        if (response.notModified) {
            decryptString("").intern();
            return Response.error(new ParseError(response));
        } else {
            data = response.data;
        }

        // One header's value chooses how the body is decoded. One decoded value selects gzip and
        // another selects decompressToByteArray. Any other value, or a missing header, leaves the
        // bytes unchanged.
        if (response.headers.containsKey(decryptString("").intern())) {
            int step = transformSeed + 7;
            transformIndex = step % 128;
            String content_encoding = response.headers.get(decryptString("").intern());
            if (content_encoding.equals(decryptString("").intern())) {
                int next = transformIndex + 53;
                transformSeed = next % 128;
                data = CompressionLibrary.decompressGzipToByteArray(data);
            } else if (content_encoding.equals(decryptString("").intern())) {
                data = CompressionLibrary.decompressToByteArray(data);
                int next = transformIndex + 79;
                transformSeed = next % 128;
            }
        }

        // The cache entry comes from the response headers, so the decompressed bytes are cached
        // under the server's caching rules.
        cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(new ByteArrayWrapper(data), cacheEntry);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
