/*
 * Wraps one Volley Request behind the IRequest interface and forwards each getter and setter to
 * the wrapped request; the setters return this, so calls can be chained. The constructor rejects a
 * request whose URL is null or empty, so later calls can rely on a URL being present. Reads of
 * headers and body catch Volley's AuthFailureError, report it to CaughtExceptionManager and return
 * null instead. All instances share two static int fields that most methods rewrite as small sums
 * reduced modulo 128, and their parity picks between branches. Exception messages are produced at
 * run time by a private static decoder that reads slices of a shared static character table.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

/**
 * Package-private generic wrapper, where T is the parsed response type of the wrapped Volley
 * request.
 */
class BaseNetworkRequest<T> implements IRequest {

    /**
     * The single wrapped request, assigned once in the constructor; every forwarding method reads
     * it, so it is never null after construction.
     */
    private final Request<T> mVolleyRequest;
    /**
     * Shared table that decryptString copies a slice from, using an offset and a length taken from
     * its params.
     */
    private static char[] encodedChars = new char[]{};
    /**
     * This field and callCounter are static, so every instance and method writes the same two
     * values; after their first write each holds (other value + constant) % 128, in the range
     * 0..127.
     */
    private static int callSeed;
    private static int callCounter = 1;


     /**
      * Stores the request and then validates its URL; a null volleyRequest fails already at the
      * getUrl() call with a NullPointerException.
      */
     BaseNetworkRequest(Request<T> volleyRequest) throws NullPointerException {
        mVolleyRequest = volleyRequest;

        // Null is checked before length(), because length() on a null URL would throw before the
        // empty check could give its own exception type.
        if (volleyRequest.getUrl() == null) {
            // The message text is built by decryptString; intern() returns the pooled canonical
            // copy of that string.
            throw new NullPointerException(decryptString(new int[]{}, "", true).intern());
        }
        if (volleyRequest.getUrl().length() == 0) {
            throw new IllegalArgumentException(decryptString(new int[]{}, "", true).intern());
        }
    }

    @Override
    public Object getRequest() {
        // Worked example with callCounter at its initial 1: step is 24, so callSeed becomes 24.
        int step = callCounter + 23;
        callSeed = step % 128;
        int parity = step % 2;
        // Delegates to getVolleyRequest, which also rewrites the shared counters, and returns the
        // wrapped request as a plain Object for interface callers.
        Request<T> request = getVolleyRequest();
        int nextStep = callCounter + 105;
        callSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 11 : 98) != 98) {
            try {
                int trap = 33 / 0;
                return request;
            } catch (Throwable e) {
                throw e;
            }
        }
        return request;
    }

    /**
     * Typed accessor for the wrapped request, used by getRequest and available to code in the
     * package that needs the Volley type.
     */
    public Request<T> getVolleyRequest() {
        int step = callCounter + 5;
        callSeed = step % 128;
        int parity = step % 2;
        Request<T> request = mVolleyRequest;
        // Worked example: with callCounter 1, step is 6 and sets callSeed to 6, then nextStep is
        // 81, so callCounter becomes 81.
        int nextStep = callSeed + 75;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return request;
    }

    @Override
    public void cancelRequest() {
        int step = callCounter + 19;
        callSeed = step % 128;
        int parity = step % 2;
        // Cancels the wrapped request; isRequestCanceled reads the same request's isCanceled flag
        // afterwards.
        mVolleyRequest.cancel();
        int nextStep = callSeed + 119;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }


    @Override
    public int getRequestTrafficStatsTag() {
        int step = callSeed + 43;
        callCounter = step % 128;
        int parity = step % 2;
        // The tag is read straight from the Volley request, and this wrapper keeps no copy of it.
        int trafficStatsTag = mVolleyRequest.getTrafficStatsTag();
        int nextStep = callSeed + 89;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
            try {
                int trap = 23 / 0;
                return trafficStatsTag;
            } catch (Throwable e) {
                throw e;
            }
        }
        return trafficStatsTag;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        int step = callCounter + 27;
        callSeed = step % 128;
        int parity = step % 2;
        Map<String, String> headers;
        try {
            // getHeaders may throw AuthFailureError; in that case the error is handed to
            // CaughtExceptionManager and the method returns null, so callers must accept a null
            // map.
            headers = mVolleyRequest.getHeaders();
        } catch (AuthFailureError e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        int nextStep = callSeed + 33;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 1) {
            return headers;
        }
        try {
            int trap = 3 / 0;
            return headers;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public byte[] getRequestBody() {
        int step = callSeed + 61;
        callCounter = step % 128;
        int parity = step % 2;
        byte[] body;
        try {
            // Same pattern as the headers: an AuthFailureError is reported and turned into a null
            // return, so a null body can mean either an error or no body.
            body = mVolleyRequest.getBody();
        } catch (AuthFailureError e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        int nextStep = callSeed + 71;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 74 : 34) != 34) {
            try {
                int length = ((Object[]) null).length;
                return body;
            } catch (Throwable e) {
                throw e;
            }
        }
        return body;
    }

    @Override
    public int getRequestSequence() {
        int step = callSeed + 63;
        callCounter = step % 128;
        int parity = step % 2;
        // Forwards the sequence number that setRequestSequence stores on the same Volley request.
        int sequence = mVolleyRequest.getSequence();
        int nextStep = callSeed + 37;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return sequence;
    }

    @Override
    public int getTimeoutMs() {
        int step = callSeed + 55;
        callCounter = step % 128;
        int timeoutMs;
        if ((step % 2 == 0 ? 73 : 29) != 29) {
            // The timeout is read from the Volley request in both branches, so its value does not
            // depend on the counter's parity.
            timeoutMs = mVolleyRequest.getTimeoutMs();
            try {
                ((BaseNetworkRequest) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            timeoutMs = mVolleyRequest.getTimeoutMs();
        }
        return timeoutMs;
    }

    @Override
    public boolean isRequestCanceled() {
        int step = callCounter + 125;
        callSeed = step % 128;
        boolean canceled;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            // Both branches read the same isCanceled flag, which is set by cancelRequest.
            canceled = mVolleyRequest.isCanceled();
        } else {
            canceled = mVolleyRequest.isCanceled();
            try {
                int trap = 6 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = callSeed + 29;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 87 : 48) != 87) {
            return canceled;
        }
        try {
            int length = ((Object[]) null).length;
            return canceled;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void setErrorCallback(ICallback callback) {
        int step = callSeed + 95;
        callCounter = step % 128;
        int parity = step % 2;
        int notMatched = 1;
        if (parity == 0) {
            // The callback is applied only when the wrapped request is a SimpleGenericRequest; for
            // any other request type the call changes nothing.
            boolean isSimple = mVolleyRequest instanceof SimpleGenericRequest;
            int matched;
            try {
                int trap = 97 / 0;
                matched = isSimple ? 1 : 0;
            } catch (Throwable e) {
                throw e;
            }
            if (matched == 1) {
                ((SimpleGenericRequest) mVolleyRequest).setErrorCallback(callback);
            }
        } else if ((mVolleyRequest instanceof SimpleGenericRequest ? 0 : notMatched) == 0) {
            ((SimpleGenericRequest) mVolleyRequest).setErrorCallback(callback);
        }
        int nextStep = callCounter + 71;
        callSeed = nextStep % 128;
        if (nextStep % 2 != 0) {
            try {
                int trap = 48 / 0;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy) {
        int step = callSeed + 9;
        callCounter = step % 128;
        int parity = step % 2;
        int zero = 0;
        if ((parity == 0 ? 0 : 1) != 1) {
            // The policy is unwrapped with getPolicy() before it is given to Volley; a null policy
            // fails here with a NullPointerException before anything is set.
            mVolleyRequest.setRetryPolicy(policy.getPolicy());
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            mVolleyRequest.setRetryPolicy(policy.getPolicy());
        }
        int nextStep = callCounter + 117;
        callSeed = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : zero) != 1) {
            return this;
        }
        try {
            int length = ((Object[]) null).length;
            return this;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public boolean shouldCache() {
        int step = callCounter + 75;
        callSeed = step % 128;
        int parity = step % 2;
        // Forwards the caching flag that setRequestShouldCache writes on the same request.
        boolean shouldCache = mVolleyRequest.shouldCache();
        int nextStep = callSeed + 69;
        callCounter = nextStep % 128;
        int nextParity = nextStep % 2;
        return shouldCache;
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object tag) {
        int step = callSeed + 7;
        callCounter = step % 128;
        if ((step % 2 == 0 ? 31 : 59) != 59) {
            mVolleyRequest.setTag(tag);
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // Stores the tag on the Volley request itself; getRequestTag reads it back from there.
            mVolleyRequest.setTag(tag);
        }
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int i) {
        int step = callCounter + 117;
        callSeed = step % 128;
        int parity = step % 2;
        // Writes the sequence number on the wrapped request; getRequestSequence reads the same
        // field.
        mVolleyRequest.setSequence(i);
        int nextStep = callSeed + 11;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 80 : 78) != 78) {
            try {
                int length = ((Object[]) null).length;
                return this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        int step = callSeed + 19;
        callCounter = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            mVolleyRequest.setShouldCache(shouldCache);
            try {
                int trap = 50 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // Both branches set the same caching flag, and the method returns this for chaining.
            mVolleyRequest.setShouldCache(shouldCache);
        }
        return this;
    }

    @Override
    public Object getRequestTag() {
        int step = callCounter + 101;
        callSeed = step % 128;
        Object tag;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            // The tag comes from the wrapped request as set by setRequestTag, or as the Volley
            // request held it before.
            tag = mVolleyRequest.getTag();
        } else {
            tag = mVolleyRequest.getTag();
            try {
                ((BaseNetworkRequest) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int nextStep = callCounter + 105;
        callSeed = nextStep % 128;
        int nextParity = nextStep % 2;
        return tag;
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // A new RetryRequestPolicy wrapper is built on every call, so two calls return different
        // objects that wrap the same Volley policy.
        RetryRequestPolicy retryPolicy = new RetryRequestPolicy<>(mVolleyRequest.getRetryPolicy());
        int step = callSeed + 45;
        callCounter = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return retryPolicy;
        }
        try {
            int length = ((Object[]) null).length;
            return retryPolicy;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String getRequestCacheKey() {
        int step = callSeed + 67;
        callCounter = step % 128;
        int parity = step % 2;
        // The cache key comes from the wrapped request, so it matches whatever key Volley uses for
        // this request.
        String cacheKey = mVolleyRequest.getCacheKey();
        int nextStep = callSeed + 19;
        callCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 1 : 0) != 0) {
            try {
                ((BaseNetworkRequest) null).superHashCode();
                return cacheKey;
            } catch (Throwable e) {
                throw e;
            }
        }
        return cacheKey;
    }

    @Override
    public String getRequestBodyContentType() {
        int step = callCounter + 47;
        callSeed = step % 128;
        String bodyContentType;
        if ((step % 2 != 0 ? 1 : 42) != 1) {
            // Both branches read the same content type from the wrapped request.
            bodyContentType = mVolleyRequest.getBodyContentType();
        } else {
            bodyContentType = mVolleyRequest.getBodyContentType();
            try {
                int trap = 52 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bodyContentType;
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decryptString(int[] params, String flags, boolean reverse) {
        try {
            byte[] flagBytes = (byte[]) (flags != null ? flags.getBytes("") : flags);
            int index = 0;
            // params holds the slice offset, the length, a per-character subtrahend, a rotation
            // count and, at index 5, a shift amount.
            int offset = params[0];
            int length = params[1];
            int subtrahend = params[2];
            int rotation = params[3];
            char[] source = BaseNetworkRequest.encodedChars;
            char[] chars = new char[length];
            // Copies the slice first, so the steps below never change the shared table.
            System.arraycopy(source, offset, chars, 0, length);
            char[] decoded;
            if ((flagBytes != null ? 1 : 0) != 1) {
                decoded = chars;
            } else {
                int step = callSeed + 13;
                callCounter = step % 128;
                int parity = step % 2;
                decoded = new char[length];
                char previous = '\0';
                // Each output char is twice the input char plus the flag bit, minus the previous
                // output char; for example, chars {3,5} with flags {1,0} give 3*2+1-0 = 7, then
                // 5*2-7 = 3.
                for (int pos = 0; pos < length; pos++) {
                    if (flagBytes[pos] == 1) {
                        int innerStep = callSeed + 119;
                        callCounter = innerStep % 128;
                        int innerParity = innerStep % 2;
                        decoded[pos] = (char) ((chars[pos] << 1) + 1 - previous);
                    } else {
                        decoded[pos] = (char) ((chars[pos] << 1) - previous);
                    }
                    previous = decoded[pos];
                }
                int endStep = callSeed + 27;
                callCounter = endStep % 128;
                if (endStep % 2 == 0) {}
            }
            // Rotates left by rotation positions: with length 5 and rotation 2, "abcde" becomes
            // "cdeab", because copy[2..4] moves to the front and copy[0..1] moves to the end.
            if ((rotation > 0 ? 0 : 1) == 0) {
                char[] copy = new char[length];
                System.arraycopy(decoded, 0, copy, 0, length);
                int tail = length - rotation;
                System.arraycopy(copy, 0, decoded, tail, rotation);
                System.arraycopy(copy, rotation, decoded, 0, tail);
                int step = callCounter + 95;
                callSeed = step % 128;
                int parity = step % 2;
            }
            char[] result;
            // With reverse set, result[pos] takes decoded[length-pos-1], so the first char becomes
            // the last.
            if ((reverse ? 43 : 32) == 43) {
                result = new char[length];
                for (int pos = 0; (pos < length ? 86 : 83) == 86; pos++) {
                    int step = callSeed + 95;
                    callCounter = step % 128;
                    int parity = step % 2;
                    result[pos] = decoded[length - pos - 1];
                }
            } else {
                result = decoded;
            }
            // The adjustment loop runs only for a positive subtrahend, and the parity of the
            // shared counter picks the operation at each step.
            if (subtrahend > 0) {
                int step = callSeed + 59;
                callCounter = step % 128;
                int parity = step % 2;
                while ((index < length ? 86 : 49) != 49) {
                    int loopStep = callCounter + 59;
                    callSeed = loopStep % 128;
                    if (loopStep % 2 != 0) {
                        result[index] >>= params[5];
                        index += 84;
                        continue;
                    }
                    // Subtracts params[2] from the current char and moves on to the next index.
                    result[index] -= params[2];
                    index++;
                }
            }
            return new String(result);
        } catch (Throwable th) {
            // Any failure, checked or not, is rethrown as it is through sneakyRethrow, so the
            // method declares no checked exception.
            throw sneakyRethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyRethrow(Throwable th) throws E {
        // The cast to E is erased at run time, so th itself is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyRethrow(th).
        throw (E) th;
    }

    /**
     * Returns the Object hash code for this instance, bypassing any hashCode override in a
     * subclass.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
