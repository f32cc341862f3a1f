package com.selrotor;

import android.content.Context;
import android.content.Intent;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.GetRequestWithByteArrayResponse;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.network.NetworkManager;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.util.CompressionLibrary;

import support.runtime.text.util.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ConfigSyncTask extends AbstractReportUploader {
    public static final ILogger logger;
    private static long decodeKey4;
    private static char[] encodedChars2;
    private static int opCounter = 1;
    private static int opSeed;
    private int majorVersion = 1;
    private int minorVersion = 1;
    private int status = Constants.SyncStatus.FAILURE;

    public static int getMajorVersion(ConfigSyncTask task) {
        opSeed = (opCounter + 115) % 128;
        boolean z = opSeed % 2 != 0;
        int i = task.majorVersion;
        if (z) {
            int i2 = 12 / 0;
        }
        return i;
    }

    public static int getMinorVersion(ConfigSyncTask task) {
        opCounter = (opSeed + 67) % 128;
        int i = opCounter % 2;
        int i2 = task.minorVersion;
        opSeed = (opCounter + 91) % 128;
        int i3 = opSeed % 2;
        return i2;
    }

    public static Context getAppContext(ConfigSyncTask task) {
        opCounter = (opSeed + 95) % 128;
        int i = opCounter % 2;
        Context context = task.getContext();
        opSeed = (opCounter + 9) % 128;
        if (opSeed % 2 == 0) {
            return context;
        }
        int i2 = 22 / 0;
        return context;
    }

    public static void saveVersion(ConfigSyncTask task) {
        opCounter = (opSeed + 33) % 128;
        int i = opCounter % 2;
        task.getJobContext().getPreferences().commitString(task.getVersionKey(), task.getProtocolVersion());
        decodeString('\u0000', 52, 315).intern();
        task.getVersionString();
        task.getProtocolVersion();
        opSeed = (opCounter + 65) % 128;
        if (opSeed % 2 == 0) {
            return;
        }
        throw new NullPointerException();
    }

    public static Context getLogContext(ConfigSyncTask task) {
        opSeed = (opCounter + 125) % 128;
        boolean z = opSeed % 2 != 0;
        Context context = task.getContext();
        if (z) {
            int i = 92 / 0;
        }
        opCounter = (opSeed + 75) % 128;
        if (opCounter % 2 != 0) {
            return context;
        }
        throw new NullPointerException();
    }

    public abstract String getBaseUrl();

    public abstract String getClientId();

    public abstract String getErrorAction();

    public abstract String getPreferenceKey();

    public abstract String getProtocolVersion();

    @Override
    public abstract String getSecretKey();

    public abstract String getSuccessAction();

    @Override
    public final String getUrl() {
        opCounter = (opSeed + 57) % 128;
        int i = opCounter % 2;
        ConfigProvider provider = this.urlProvider;
        if (provider != null) {
            List<ValueBundle> bundleList = provider.getConfig().getBundleList(decodeString('\u0000', 5, 31).intern());
            if (bundleList != null) {
                opCounter = (opSeed + 97) % 128;
                int i2 = opCounter % 2;
                if (bundleList.size() > 0) {
                    ValueBundle toValueBundle = bundleList.get(0).getBundle(getClientId());
                    this.majorVersion = toValueBundle.getInteger(decodeString('\u0000', 2, 36).intern()).intValue();
                    decodeString('\u0000', 28, 38).intern();
                    String.valueOf(this.majorVersion);
                    this.minorVersion = toValueBundle.getInteger(decodeString('\u8ad0', 3, 66).intern()).intValue();
                    decodeString('\u4dfd', 27, 69).intern();
                    String.valueOf(this.minorVersion);
                    String prefix = toValueBundle.getString(decodeString('\u0000', 3, 96).intern());
                    String suffix = toValueBundle.getString(decodeString('\u7dd7', 4, 99).intern());
                    return new StringBuilder().append(prefix).append('/').append(getProtocolVersion()).append('/')
                            .append(suffix).toString();
                }
            }
        }
        opSeed = (opCounter + 79) % 128;
        int i3 = opSeed % 2;
        return null;
    }

    public abstract String getVersionKey();

    public abstract String getVersionString();

    public static int setStatus(ConfigSyncTask configSyncTask, int statue) {
        opCounter = (opSeed + 9) % 128;
        int i = opCounter % 2;
        configSyncTask.status = statue;
        opSeed = (opCounter + 105) % 128;
        int i2 = opSeed % 2;
        return statue;
    }

    // Decodes an obfuscated string from the shared character table.
    private static String decodeString(char key, int length, int offset) {
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int counter = opCounter;
            opSeed = (counter + 3) % 128;
            int i2 = opSeed % 2;
            chars[i] = (char) (encodedChars2[offset + i] ^ i * decodeKey4 ^ key);
            i++;
            opSeed = (counter + 115) % 128;
            int i3 = opSeed % 2;
        }
        return new String(chars);
    }

    public static void initDecodeTables() {
        decodeKey4 = -203897046800244343L;
        encodedChars2 = new char[0];
    }

    static {
        initDecodeTables();
        logger = new Logger();
        opSeed = (opCounter + 85) % 128;
        int i = opSeed % 2;
    }

    @Override
    public final int getResultCode() {
        try {
            if (this.persistence == null && getStoragePath() != null) {
                this.persistence = new SecuredFilePersistence<>(getStoragePath(), getSecretKey());
            }
            if (this.urlProvider == null) {
                this.urlProvider = AppInfo.getConfigProvider(getContext());
                opCounter = (opSeed + 3) % 128;
                int i = opCounter % 2;
            }
            decodeString('\ua7d7', 33, 103).intern();
            getVersionString();
            this.status = Constants.SyncStatus.FAILURE;
            CountDownLatch countDownLatch = new CountDownLatch(1);
            decodeString('\u0000', 42, 136).intern();
            getVersionString();
            String url = getUrl();
            GetRequestWithByteArrayResponse getRequestWithByteArrayResponse = new GetRequestWithByteArrayResponse(url, new ConfigResponseCallback(this, countDownLatch), false);
            String string = getJobContext().getPreferences().getString(getPreferenceKey(), null);
            if (string != null) {
                opCounter = (opSeed + 17) % 128;
                int i = opCounter % 2;
                getRequestWithByteArrayResponse.addRequestHeader(string,
                        i == 0 ? decodeString('\u0000', 79, 19841).intern() : decodeString('\u0000', 17, 178).intern());
            }
            decodeString('\u61da', 45, 195).intern();
            getVersionString();
            if (this.networkManager == null) {
                opSeed = (opCounter + 53) % 128;
                int i = opSeed % 2;
                this.networkManager = NetworkManager.createInstance(getBaseUrl());
            }
            INetworkManager manager = this.networkManager;
            if (manager != null) {
                opSeed = (opCounter + 57) % 128;
                if (opSeed % 2 != 0) {
                    manager.isStarted();
                    throw new NullPointerException();
                }
                if (!manager.isStarted()) {
                    CountDownLatch countDownLatch2 = new CountDownLatch(1);
                    this.networkManager.start(getContext(), new StartLatchCallback(this, countDownLatch2));
                    countDownLatch2.await(10L, TimeUnit.SECONDS);
                }
            }
            manager = this.networkManager;
            if (manager != null) {
                manager.addToRequestQueue(getRequestWithByteArrayResponse);
                decodeString('\u2853', 35, 240).intern();
                getVersionString();
                countDownLatch.await(30L, TimeUnit.SECONDS);
                decodeString('\u989b', 40, 275).intern();
                getVersionString();
            }
        } catch (Throwable th) {
            ExceptionManager.handleCaughtException(th, SDKSection.DC.getValue());
            decodeString('\u0000', 26, 0).intern();
            Integer.valueOf(Integer.valueOf(getVersionString()).intValue()).toString();
        }
        return this.status;
    }

    public abstract boolean processPayload(byte[] bArr);

    @Override
    public final int getAppVersion() {
        int parseInt;
        opSeed = (opCounter + 75) % 128;
        if (opSeed % 2 == 0) {
            parseInt = Integer.valueOf(getVersionString()).intValue();
        } else {
            parseInt = Integer.valueOf(getVersionString()).intValue();
            int i = 71 / 0;
        }
        opSeed = (opCounter + 69) % 128;
        if (opSeed % 2 == 0) {
            return parseInt;
        }
        throw new NullPointerException();
    }

    @Override
    public final String getStoragePath() {
        StringBuilder append = new StringBuilder().append(AppInfo.getStorageRoot(getContext())).append(decodeString('\u3f04', 1, 26).intern())
                .append(getVersionString());
        String h = StringUtils.appendAndBuild(decodeString('\u0000', 4, 27), append);
        opSeed = (opCounter + 91) % 128;
        int i = opSeed % 2;
        return h;
    }

    public static final class StartLatchCallback extends SuccessCallback {
        private ConfigSyncTask task;
        private CountDownLatch latch;

        public StartLatchCallback(ConfigSyncTask configSyncTask, CountDownLatch countDownLatch) {
            super();
            this.task = configSyncTask;
            this.latch = countDownLatch;
        }

        @Override
        public final void onFinished(Object object) {
            this.latch.countDown();
        }
    }

    public static final class ConfigResponseCallback implements NetworkCallback {
        private static int opCounter = 1;
        private static int opSeed;
        private static char[] colon1 = {};
        private ConfigSyncTask task;
        private CountDownLatch latch;

        public ConfigResponseCallback(ConfigSyncTask configSyncTask, CountDownLatch countDownLatch) {
            this.task = configSyncTask;
            this.latch = countDownLatch;
        }

        // Decodes an obfuscated string from the shared character table.
        private static String decodeString(boolean reverse, String input, int[] params) {
            try {
                opCounter = (opSeed + 31) % 128;
                int i = opCounter % 2;
                byte[] inputBytes = input != null ? input.getBytes("") : null;
                int position = 0;
                int start = params[0];
                int count = params[1];
                int shift = params[2];
                int rounds = params[3];
                char[] source = colon1;
                char[] segment = new char[count];
                System.arraycopy(source, start, segment, 0, count);
                char[] decoded;
                if (inputBytes != null) {
                    int counter = opCounter;
                    opSeed = (counter + 45) % 128;
                    int i2 = opSeed % 2;
                    decoded = new char[count];
                    opSeed = (counter + 113) % 128;
                    int i3 = opSeed % 2;
                    char previous = '\0';
                    for (int j = 0; j < count; j++) {
                        if (inputBytes[j] == 1) {
                            opSeed = (opCounter + 107) % 128;
                            if (opSeed % 2 != 0) {
                                decoded[j] = (char) ((segment[j] - 1) * 1 % previous);
                            } else {
                                decoded[j] = (char) ((segment[j] << 1) + 1 - previous);
                            }
                        } else {
                            decoded[j] = (char) ((segment[j] << 1) - previous);
                        }
                        previous = decoded[j];
                    }
                } else {
                    decoded = segment;
                }
                if (rounds > 0) {
                    opSeed = (opCounter + 97) % 128;
                    int i4 = opSeed % 2;
                    char[] shuffled = new char[count];
                    StringUtils.permute(decoded, 0, shuffled, 0, count, count, rounds, shuffled, 0, decoded, rounds, shuffled, rounds, decoded, 0);
                }
                if (reverse) {
                    char[] reversed = new char[count];
                    for (int j = 0; j < count; j++) {
                        reversed[j] = decoded[count - j - 1];
                    }
                    decoded = reversed;
                }
                if (shift > 0) {
                    opSeed = (opCounter + 117) % 128;
                    int i5 = opSeed % 2;
                    for (; position < count; position++) {
                        decoded[position] -= params[2];
                    }
                }
                return new String(decoded);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final void onError(Object o) {
            opSeed = (opCounter + 65) % 128;
            int i = opSeed % 2;
            if (((BaseNetworkError) o).getStatusCode() == 304) {
                ILogger logger = ConfigSyncTask.logger;
                decodeString(false, "", new int[]{}).intern();
                this.task.getVersionString();
                ConfigSyncTask.saveVersion(this.task);
                Intent intent = new Intent(this.task.getErrorAction());
                LocalMessagesManager.getInstance(ConfigSyncTask.getLogContext(this.task)).sendBroadcast(intent);
                ConfigSyncTask.setStatus(this.task, Constants.SyncStatus.SUCCESS);
            } else {
                ILogger logger = ConfigSyncTask.logger;
                decodeString(true, "", new int[]{}).intern();
                this.task.getVersionString();
                opCounter = (opSeed + 123) % 128;
                int i2 = opCounter % 2;
            }
            this.latch.countDown();
        }

        @Override
        public final void onFinished(Object o) {
            ByteArrayWrapper wrapper = (ByteArrayWrapper) o;
            try {
                new ReflectiveDecryptor();
                byte[] decrypted = ReflectiveDecryptor.decryptTail(wrapper.getBytes(), ConfigSyncTask.getMajorVersion(this.task), ConfigSyncTask.getMinorVersion(this.task));
                if (decrypted == null) {
                    this.latch.countDown();
                    return;
                }
                byte[] payload = CompressionLibrary.decompressGzipToByteArray(decrypted);
                if (payload == null) {
                    this.latch.countDown();
                    return;
                }
                if (this.task.processPayload(payload)) {
                    ConfigSyncTask.saveVersion(this.task);
                    Intent intent = new Intent(this.task.getSuccessAction());
                    LocalMessagesManager.getInstance(ConfigSyncTask.getAppContext(this.task)).sendBroadcast(intent);
                    ConfigSyncTask.setStatus(this.task, Constants.SyncStatus.SUCCESS);
                }
                opSeed = (opCounter + 37) % 128;
                int i = opSeed % 2;
            } catch (Throwable th) {
                ExceptionManager.handleCaughtException(th, SDKSection.DC.getValue());
                ILogger iLogger = ConfigSyncTask.logger;
                decodeString(false, "", new int[]{}).intern();
                this.task.getVersionString();
            }
            this.latch.countDown();
            ILogger logger = ConfigSyncTask.logger;
            decodeString(true, "", new int[]{}).intern();
            this.task.getVersionString();
        }

        @Override
        public final void onHeaders(Map map) {
            if (map.containsKey(this.task.getPreferenceKey())) {
                opSeed = (opCounter + 5) % 128;
                int i = opSeed % 2;
                this.task.getJobContext().getPreferences().commitString(this.task.getPreferenceKey(), (String) map.get(this.task.getPreferenceKey()));
                opSeed = (opCounter + 21) % 128;
                int i2 = opSeed % 2;
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
