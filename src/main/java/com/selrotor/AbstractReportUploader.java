/*
 * Runs a one-shot upload of a stored event batch. getResultCode opens an encrypted file
 * persistence from the subclass's storage path and key if none is set, resolves a URL provider
 * from the device context if none is set, and then calls sendReport. sendReport reads the batch's
 * map and merges it over the SDK settings payload together with the app version and any extra
 * params. It serializes the result, passes body and URL to a RequestDedupCache, and its finally
 * block deletes the stored file whether or not that worked. Failures go to ExceptionManager under
 * the DC section and become a FAILURE result or an early return instead of an exception.
 */
package com.selrotor;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.io.payload.ObjectPayload;
import com.selrotor.core.log.Logger;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.ReportHelper;

import text.charset.codec.util.CharTableDecoder;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Abstract task which reads the stored report params, builds the report body
 * and hands it, together with the URL from getUrl(), to the request cache.
 */
public abstract class AbstractReportUploader<T extends EventBatch> extends BaseTask {


    private final NetworkCallback<ObjectPayload> networkCallback = null;

    /**
     * Filled by getResultCode from DeviceInfo when still null; getUrl reads it without a null
     * check.
     */
    public UrlProvider urlProvider = null;
    public INetworkManager networkManager;
    /**
     * Created only when getStoragePath returns non-null; a null path leaves it null, so
     * readStoredParams returns null and nothing is sent.
     */
    public IPersistence<T> mPersistence = null;

    /**
     * @return The report URL as given by the URL provider.
     */
    public String getUrl() {
        // Throws NullPointerException if no provider is set; sendReport calls this inside a
        // catch-all, so that case ends the send and still clears the persistence.
        return urlProvider.getName();
    }

    /**
     * @return the extra params which should be added to the report.
     */
    public Map<String, Object> getExtraParams() {
        // Null by default, which buildReportBody treats as nothing to add.
        return null;
    }


    public abstract String getStoragePath();


    public abstract String getSecretKey();

    /**
     * Builds the report body from the SDK payload, the given params and the extra params.
     *
     * @return The serialized report, or null if it could not be created
     */
    private String buildReportBody(Map<String, Object> additionalParams) throws IllegalAccessException {
        Map<String, Object> params = SdkSettings.getInstance().getPayload();
        // The app version goes in before the stored params are merged, so a stored entry with the
        // same key replaces it.
        params.put(decodeString('\0', 0x1, 122).intern(), getAppVersion());

        // True only when additionalParams is non-null, so a null map is skipped rather than passed
        // to putAll; on a clashing key the stored params win over the payload.
        if (60 != (additionalParams != null ? 19 : 60))
            params.putAll(additionalParams);
        else {
            // the decoded strings in this class are computed and then discarded
            decodeString('\u6782', 65, 123).intern();
            Integer.valueOf(getAppVersion()).toString();
        }

        Map<String, Object> extraParams = getExtraParams();
        // True only for a non-null map; extra params are merged last and so override both the
        // payload and the stored params.
        if (1 != (extraParams != null ? 0 : 1)) {
            decodeString('\ufc47', 56, 188).intern();
            Integer.valueOf(getAppVersion()).toString();
            params.putAll(extraParams);
        }
        ObjectPayload dataPayload;
        try {
            // Serialization failures, including running out of memory, are reported and become a
            // null body rather than an exception.
            dataPayload = ReportHelper.to(params);
        } catch (SdkException ignore) {
            ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
            decodeString('\u90ea', 45, 244).intern();
            Integer.valueOf(getAppVersion()).toString();
            return null;
        } catch (OutOfMemoryError ignore) {
            ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
            decodeString('\u90ea', 45, 244).intern();
            Integer.valueOf(getAppVersion()).toString();
            return null;
        }
        return dataPayload.toString();
    }

    @Override
    public int getResultCode() {
        // Steps run in order: persistence, then URL provider, then the send; a Throwable at any
        // step is reported and yields FAILURE without running the later steps.
        if (
                null == mPersistence
                )
            try {
                if (getStoragePath() != null)
                    mPersistence = new SecuredFilePersistence<>(getStoragePath(), getSecretKey());
            } catch (Throwable ignore) {
                ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
                decodeString('\ua8b1', 26, 0).intern();
                Integer.valueOf(getAppVersion()).toString();
                return JobState.FAILURE;
            }
        try {
            // The test yields 68 only for a null provider, so an injected provider is kept.
            if (
                    68 == (urlProvider == null ? 68 : 52)
                    ) {
                urlProvider = DeviceInfo.getUrlProvider(getContext());
            }
        } catch (Throwable ignore) {
            ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
            decodeString('\ua8b1', 26, 0).intern();
            Integer.valueOf(getAppVersion()).toString();
            return JobState.FAILURE;
        }

        try {
            // sendReport returns normally, not by throwing, when there are no params or the body
            // cannot be built, so those cases also count as SUCCESS.
            sendReport();
            return JobState.SUCCESS;
        } catch (Throwable ignore) {
            ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
            decodeString('\ua8b1', 26, 0).intern();
            Integer.valueOf(getAppVersion()).toString();
            return JobState.FAILURE;
        }
    }

    /**
     * Reads the stored params, builds the report body and hands it with the URL
     * to the request cache. The persistence is cleared afterwards in every case.
     */
    public void sendReport() {
        // Repeats the persistence setup so a direct call also works; unlike in getResultCode, a
        // failure here is not caught and reaches the caller.
        if (
                null == mPersistence
                )
            if (getStoragePath() != null)
                mPersistence = new SecuredFilePersistence<>(getStoragePath(), getSecretKey());
        Map<String, Object> params;
        try {
            params = readStoredParams();
            if (
                    null == params
                    ) {
                decodeString('\udca5', 49, 26).intern();
                Integer.valueOf(getAppVersion()).toString();
                return;
            }

            final String url;
            final String body;
            try {
                url = getUrl();
                body = buildReportBody(params);
                decodeString('\ua423', 33, 75).intern();
                Integer.valueOf(getAppVersion()).toString();
            } catch (Throwable ignore) {
                ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
                decodeString('\ua8b1', 26, 0).intern();
                Integer.valueOf(getAppVersion()).toString();
                return;
            }
            try {
                // The body is null here when buildReportBody failed; any error from storing is
                // reported but not rethrown.
                new RequestDedupCache(getContext(), decodeString('\u0597', 0x3, 108).intern()).tryStore(body, url);
            } catch (Throwable ignore) {
                ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
                decodeString('\0', 11, 111).intern();
            }
        } finally {
            // Runs on every exit from the try, including the early returns, so a batch is read at
            // most once and is dropped even when storing failed.
            clearPersistence();
        }

    }

    /**
     * Deletes the current persistence from the disk.
     */
    public void clearPersistence() {
        if (
                null != mPersistence
                ) {
            decodeString('\0', 58, 527).intern();
            String.valueOf(getAppVersion());
            try {
                // Only FileNotFoundException is handled; any other exception from delete leaves
                // this method, and inside sendReport's finally block it replaces that method's
                // outcome.
                mPersistence.delete();
            } catch (FileNotFoundException exc) {
                ExceptionManager.handleCaughtException(exc, SDKSection.DC.getValue());
                decodeString('\0', 62, 585).intern();
                Integer.valueOf(getAppVersion()).toString();
            }
        }
    }

    /**
     * @return the params of the stored batch, or null if there is no stored
     * batch or it cannot be read.
     */
    public Map<String, Object> readStoredParams() {
        if ((mPersistence == null ? 0 : 1) != 0) {
            ;
        } else {
            decodeString('\u85e5', 49, 304).intern();
            Integer.valueOf(getAppVersion()).toString();
            return null;
        }
        try {
            // A missing file counts as no batch and returns null quietly; any other read error is
            // reported and the file is deleted, so later reads find nothing.
            final EventBatch batch = mPersistence.read();
            if (batch != null)
                return batch.getMap();
            decodeString('\u55d7', 59, 353).intern();
            Integer.valueOf(getAppVersion()).toString();
            return null;
        } catch (FileNotFoundException exc) {
            return null;
        } catch (Throwable ignore) {
            decodeString('\0', 59, 412).intern();
            Integer.valueOf(getAppVersion()).toString();
            ExceptionManager.handleCaughtException(ignore, SDKSection.DC.getValue());
            try {
                mPersistence.delete();
            } catch (Throwable ig) {
                decodeString('\u40e6', 56, 471).intern();
            }
        }

        return null;

    }

    public abstract int getAppVersion();

    private static long xorKey;
    private static char[] encodedChars;
    private static int stateCounter = 1;
    private static int stateBase;

    /**
     * Decodes a string of the given length from the encoded table, starting at the
     * given offset and xor-ed with the key.
     */
    private static String decodeString(char h, int index, int magicNumber) {
        // Only the first branch is taken, because stateBase stays 2 after class setup and 2 + 31 =
        // 33 is odd. So char l is encodedChars[magicNumber + l] xor h xor the low 16 bits of l *
        // xorKey, and magicNumber + index must not exceed 647. For example, (0, 62, 585) reads
        // slots 585 to 646, the last ones.
        char[] result = new char[index];

        int l = 0;
        while (l < index) {
            int base = stateBase;
            int next = base + 31;
            stateCounter = next % 128;
            if (next % 2 != 0) {
                result[l] = (char) (encodedChars[(magicNumber + l)] ^ h ^ (l * xorKey));
                l++;
            } else {
                result[l] = (char) ((encodedChars[(magicNumber % l)] + (l ^ xorKey)) % h);
                l += 34;
            }
            base += 79;
            stateCounter = base % 128;
        }
        String decoded = new String(result);
        int next = stateBase + 15;
        stateCounter = next % 128;
        return decoded;
    }

    /**
     * Fills the 647-char table that decodeString indexes; the static initializer runs it before
     * any decoding.
     */
    public static void initDecodeTables() {
        xorKey = -4020370794705964961L;
        final char[] eArray = new char[647];
        CharTableDecoder.decode("", "ISO-8859-1", eArray, 0x0, (int) (647l & 0xFFFFFFFFL));
        encodedChars = eArray;
    }

    static {
        initDecodeTables();
        new Logger();
        // stateCounter starts at 1, so this local and the stored stateBase are both 2; being even,
        // it skips the throw.
        int stateBase = (stateCounter + 1);
        AbstractReportUploader.stateBase = (stateBase % 128);
        if (stateBase % 2 != 0) {
            throw null;
        }
    }
}
