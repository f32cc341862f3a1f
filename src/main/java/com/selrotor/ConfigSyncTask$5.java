package com.selrotor;

import android.content.Intent;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.messaging.LocalMessagesManager;
import com.selrotor.core.network.BaseNetworkError;
import com.selrotor.core.network.NetworkCallback;
import com.selrotor.core.util.ByteArrayWrapper;
import com.selrotor.core.util.CompressionLibrary;

import support.runtime.text.util.StringUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class ConfigSyncTask$5 implements NetworkCallback {
    private static int opCounter = 1;
    private static int opSeed;
    private static char[] colon1 = {};
    private ConfigSyncTask task;
    private CountDownLatch latch;

    public ConfigSyncTask$5(ConfigSyncTask configSyncTask, CountDownLatch countDownLatch) {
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
                return;
            }
            byte[] payload = CompressionLibrary.decompressGzipToByteArray(decrypted);
            if (payload == null) {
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
