package com.selrotor.core.network;

import support.cipher.IntDivider;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

public class RequestWrapper<T> implements IRequest
{
    private final Request<T> request;

    public RequestWrapper(final Request<T> request) throws NullPointerException {
        this.request = request;
        if (request.getUrl() == null) {
            throw new NullPointerException(decodeString("", 17, (byte)114).intern());
        }
        if (request.getUrl().length() == 0) {
            throw new IllegalArgumentException(decodeString("", 19, (byte)107).intern());
        }
    }

    // Decodes a string constant pair by pair through the substitution table.
    private static String decodeString(final String encoded, int length, final byte offset) {
        final Object source = encoded;
        final int entryStep = RequestWrapper.flowCounter + 23;
        RequestWrapper.flowState = entryStep % 128;
        if (entryStep % 2 == 0) {
            final char[] input = (char[])((encoded != null ? 63 : 32) == 63 ? encoded.toCharArray() : source);
            final char[] table = RequestWrapper.substitutionTable;
            final char width = RequestWrapper.tableWidth;
            final char[] output = new char[length];
            if (length % 2 != 0) {
                length--;
                output[length] = (char)(input[length] - offset);
            }
            if (length > 1) {
                final int loopStep = RequestWrapper.flowState + 97;
                RequestWrapper.flowCounter = loopStep % 128;
                if (loopStep % 2 == 0) {
                }
                for (int index = 0; index < length; index += 2) {
                    int state = RequestWrapper.flowState;
                    final int step = state + 99;
                    int counter = step % 128;
                    RequestWrapper.flowCounter = counter;
                    final int stepParity = step % 2;
                    final char first = input[index];
                    final int next = index + 1;
                    final char second = input[next];
                    if (first == second) {
                        state += 7;
                        RequestWrapper.flowCounter = state % 128;
                        final int parity = state % 2;
                        output[index] = (char)(first - offset);
                        output[next] = (char)(second - offset);
                    }
                    else {
                        final int firstRow = first / width;
                        final int firstColumn = first % width;
                        final int secondRow = second / width;
                        final int secondColumn = second % width;
                        if (firstColumn == secondColumn) {
                            state += 103;
                            RequestWrapper.flowCounter = state % 128;
                            final int parity = state % 2;
                            final int firstShifted = IntDivider.nextIndex(firstRow, width);
                            final int secondShifted = IntDivider.nextIndex(secondRow, width);
                            output[index] = table[firstShifted * width + firstColumn];
                            output[next] = table[secondShifted * width + secondColumn];
                        }
                        else if ((firstRow == secondRow ? 1 : 0) != 1) {
                            output[index] = table[firstRow * width + secondColumn];
                            output[next] = table[secondRow * width + firstColumn];
                        }
                        else {
                            counter += 45;
                            RequestWrapper.flowState = counter % 128;
                            final int parity = counter % 2;
                            final int firstShifted = IntDivider.nextIndex(firstColumn, width);
                            final int secondShifted = IntDivider.nextIndex(secondColumn, width);
                            output[index] = table[firstRow * width + firstShifted];
                            output[next] = table[secondRow * width + secondShifted];
                        }
                    }
                }
            }
            return new String(output);
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    static {
        RequestWrapper.flowCounter = 1;
        RequestWrapper.flowState = 0;
        RequestWrapper.substitutionTable = new char[] {};
        RequestWrapper.tableWidth = '\u0005';
    }

    @Override
    public void cancelRequest() {
        final int step = RequestWrapper.flowCounter + 79;
        RequestWrapper.flowState = step % 128;
        if ((step % 2 != 0 ? 28 : 52) != 52) {
            this.request.cancel();
            try {
                final int trap = 6 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        else {
            this.request.cancel();
        }
    }

    @Override
    public Object getRequest() {
        final int step = RequestWrapper.flowState + 81;
        RequestWrapper.flowCounter = step % 128;
        final int parity = step % 2;
        final Request<T> wrapped = this.getWrappedRequest();
        final int nextStep = RequestWrapper.flowState + 1;
        RequestWrapper.flowCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 1) {
            try {
                final int trap = 15 / 0;
                return wrapped;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return wrapped;
    }

    @Override
    public byte[] getRequestBody() {
        final int step = RequestWrapper.flowCounter + 23;
        RequestWrapper.flowState = step % 128;
        final int parity = step % 2;
        byte[] body;
        try {
            body = this.request.getBody();
        }
        catch (AuthFailureError e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        final int nextStep = RequestWrapper.flowCounter + 25;
        RequestWrapper.flowState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 36 : 72) == 72) {
            return body;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String getRequestBodyContentType() {
        final int step = RequestWrapper.flowCounter + 61;
        RequestWrapper.flowState = step % 128;
        if ((step % 2 != 0 ? 51 : 58) == 58) {
            return this.request.getBodyContentType();
        }
        this.request.getBodyContentType();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String getRequestCacheKey() {
        final int step = RequestWrapper.flowState + 5;
        RequestWrapper.flowCounter = step % 128;
        final int parity = step % 2;
        final String cacheKey = this.request.getCacheKey();
        final int nextStep = RequestWrapper.flowCounter + 13;
        RequestWrapper.flowState = nextStep % 128;
        final int nextParity = nextStep % 2;
        return cacheKey;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        final int step = RequestWrapper.flowCounter + 99;
        RequestWrapper.flowState = step % 128;
        final int parity = step % 2;
        Map<String, String> headers;
        try {
            headers = this.request.getHeaders();
        }
        catch (AuthFailureError e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        final int nextStep = RequestWrapper.flowState + 31;
        RequestWrapper.flowCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) != 1) {
            try {
                final int trap = 19 / 0;
                return headers;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return headers;
    }

    @Override
    public int getRequestSequence() {
        final int step = RequestWrapper.flowState + 61;
        RequestWrapper.flowCounter = step % 128;
        final int parity = step % 2;
        final int sequence = this.request.getSequence();
        final int nextStep = RequestWrapper.flowCounter + 9;
        RequestWrapper.flowState = nextStep % 128;
        final int nextParity = nextStep % 2;
        return sequence;
    }

    @Override
    public Object getRequestTag() {
        final int step = RequestWrapper.flowState + 113;
        RequestWrapper.flowCounter = step % 128;
        Object tag;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            tag = this.request.getTag();
        }
        else {
            tag = this.request.getTag();
            try {
                final int trap = 21 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        return tag;
    }

    @Override
    public int getRequestTrafficStatsTag() {
        final int step = RequestWrapper.flowState + 91;
        RequestWrapper.flowCounter = step % 128;
        int trafficStatsTag;
        if ((step % 2 == 0 ? 1 : 73) != 73) {
            trafficStatsTag = this.request.getTrafficStatsTag();
            try {
                final int trap = 40 / 0;
            }
            catch (Throwable e) {
                throw e;
            }
        }
        else {
            trafficStatsTag = this.request.getTrafficStatsTag();
        }
        return trafficStatsTag;
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        final RetryPolicyWrapper retryPolicyWrapper = new RetryPolicyWrapper<>(this.request.getRetryPolicy());
        final int step = RequestWrapper.flowCounter + 119;
        RequestWrapper.flowState = step % 128;
        if ((step % 2 != 0 ? 59 : 32) == 32) {
            return retryPolicyWrapper;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public int getTimeoutMs() {
        final int step = RequestWrapper.flowCounter + 57;
        RequestWrapper.flowState = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            final int timeoutMs = this.request.getTimeoutMs();
            final int nextStep = RequestWrapper.flowState + 9;
            RequestWrapper.flowCounter = nextStep % 128;
            final int nextParity = nextStep % 2;
            return timeoutMs;
        }
        this.request.getTimeoutMs();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public boolean isRequestCanceled() {
        final int step = RequestWrapper.flowState + 29;
        RequestWrapper.flowCounter = step % 128;
        if ((step % 2 == 0 ? 39 : 60) == 60) {
            final boolean canceled = this.request.isCanceled();
            final int nextStep = RequestWrapper.flowCounter + 33;
            RequestWrapper.flowState = nextStep % 128;
            final int nextParity = nextStep % 2;
            return canceled;
        }
        this.request.isCanceled();
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public void setErrorCallback(final ICallback callback) {
        final int step = RequestWrapper.flowCounter + 117;
        RequestWrapper.flowState = step % 128;
        final int parity = step % 2;
        final Request<T> request = this.request;
        if ((request instanceof SimpleGenericRequest ? 1 : 0) == 1) {
            ((SimpleGenericRequest)request).setErrorCallback(callback);
            final int nextStep = RequestWrapper.flowState + 75;
            RequestWrapper.flowCounter = nextStep % 128;
            final int nextParity = nextStep % 2;
        }
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(final IRetryPolicy retryPolicy) {
        final int step = RequestWrapper.flowState + 41;
        RequestWrapper.flowCounter = step % 128;
        final int parity = step % 2;
        this.request.setRetryPolicy(retryPolicy.getPolicy());
        final int nextStep = RequestWrapper.flowCounter + 11;
        RequestWrapper.flowState = nextStep % 128;
        if ((nextStep % 2 != 0 ? 71 : 79) != 71) {
            return this;
        }
        try {
            final int trap = 91 / 0;
            return this;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public IRequest<?, ?> setRequestSequence(final int sequence) {
        final int step = RequestWrapper.flowState + 123;
        RequestWrapper.flowCounter = step % 128;
        if ((step % 2 == 0 ? 79 : 82) == 82) {
            this.request.setSequence(sequence);
            final int nextStep = RequestWrapper.flowCounter + 23;
            RequestWrapper.flowState = nextStep % 128;
            final int nextParity = nextStep % 2;
            return this;
        }
        this.request.setSequence(sequence);
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(final boolean b) {
        final int step = RequestWrapper.flowState + 9;
        RequestWrapper.flowCounter = step % 128;
        if ((step % 2 == 0 ? 2 : 95) != 2) {
            this.request.setShouldCache(b);
            return this;
        }
        this.request.setShouldCache(b);
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public IRequest<?, ?> setRequestTag(final Object tag) {
        final int step = RequestWrapper.flowState + 65;
        RequestWrapper.flowCounter = step % 128;
        if ((step % 2 == 0 ? 64 : 45) == 45) {
            this.request.setTag(tag);
            return this;
        }
        this.request.setTag(tag);
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public boolean shouldCache() {
        final int step = RequestWrapper.flowCounter + 111;
        RequestWrapper.flowState = step % 128;
        final int parity = step % 2;
        final boolean shouldCache = this.request.shouldCache();
        final int nextStep = RequestWrapper.flowState + 73;
        RequestWrapper.flowCounter = nextStep % 128;
        final int nextParity = nextStep % 2;
        return shouldCache;
    }

    // Counters driving the branch predicates in every member.
    private static int flowCounter;
    private static int flowState;
    private static char[] substitutionTable;
    private static char tableWidth;

    public Request<T> getWrappedRequest() {
        final int state = RequestWrapper.flowState;
        final int step = state + 63;
        RequestWrapper.flowCounter = step % 128;
        final int parity = step % 2;
        final Request<T> request = this.request;
        final int nextStep = state + 29;
        RequestWrapper.flowCounter = nextStep % 128;
        if ((nextStep % 2 == 0 ? 0 : 1) == 1) {
            return request;
        }
        try {
            throw null;
        }
        catch (Throwable e) {
            throw e;
        }
    }
}
