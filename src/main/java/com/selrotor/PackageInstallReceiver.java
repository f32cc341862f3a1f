package com.selrotor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.ContextHelper;
import com.selrotor.core.util.GenericEventType;
import com.selrotor.core.util.PackageEventsReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageInstallReceiver extends BroadcastReceiver {

    private static final ExecutorService executor;

    public static void handlePackageEvent(Context context, Intent intent) {
        try {
            decryptString('\ub5b9', 51, 31).intern();
            SecuredFilePersistence persistence = new SecuredFilePersistence<>(
                    StorageManager.getStorageDirectory(context) + decryptString('\0', 82, 9).intern(),
                    decryptString('\0', 91, 15).intern()
            );
            EventHandler reporter = new EventHandler(persistence, new ContextHelper(context));
            PackageEventsReceiver receiver = new PackageEventsReceiver();
            receiver.setReturnCallbackOnDefaultThread(true);
            try {
                receiver.registerCallback(GenericEventType.PackageInstalled, decryptString('\0', 106, 37).intern(), reporter.onPackageInstalled);
                receiver.registerCallback(GenericEventType.PackageRemoved, decryptString('\0', 143, 35).intern(), reporter.onPackageRemoved);
                receiver.registerCallback(GenericEventType.PackageUpdated, decryptString('\0', 178, 35).intern(), reporter.onPackageUpdated);
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                decryptString('\u9aab', 213, 19).intern();
            }
            receiver.onReceive(context, intent);

            String lastPackage = intent.getData().getEncodedSchemeSpecificPart();
            Context app = context.getApplicationContext();
            int round = scratchSlot2 + 117;
            scratchSlot = round % 128;
            CharSequence ownPackage;
            try {
                ownPackage = (CharSequence) Class.forName(decryptString('\0', 232, 23).intern())
                        .getMethod(decryptString('\0', 255, 14).intern())
                        .invoke(app);
            } catch (Throwable e) {
                // Report the exception raised by the invoked method rather than the reflection wrapper
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                } else {
                    throw e;
                }
            }
            if (TextUtils.equals(ownPackage, lastPackage)) {
                int matchRound = scratchSlot2 + 85;
                scratchSlot = matchRound % 128;
                decryptString('\u34df', 269, 64).intern();
                StorageManager.getConfigStorageManager(context).commitString(decryptString('\0', 333, 21).intern(), decryptString('\0', 354, 1).intern());
            }
            ComponentStarter.start(context, PackageEventService.class);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            decryptString('\0', 355, 38).intern();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            decryptString('\0', 0, 38).intern();
            executor.execute(() -> handlePackageEvent(context, intent));
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            decryptString('\uc18e', 38, 13).intern();
            return;
        }
        int round = scratchSlot + 41;
        scratchSlot2 = round % 128;
        if (round % 2 != 0) {
            throw null;
        }
    }

    private static void initDecryptTables() {
        xorKey = -1502707829663617628L;
        encodedChars = (char[]) new char[]{
        }.clone();

    }
    private static char[] encodedChars;
    private static long xorKey;
    private static int scratchSlot;
    private static int scratchSlot2;

    // Decodes an obfuscated string from the shared character table
    private static String decryptString(char xorByte, int start, int length) {
        char[] decrypted = new char[length];
        scratchSlot2 = (scratchSlot + 31) % 128;
        int i = 0;
        while (i < length) {
            int round = scratchSlot2 + 79;
            scratchSlot = round % 128;
            if (round % 2 != 0) {
                decrypted[i] = (char) (int) (encodedChars[start + i] ^ i * xorKey ^ xorByte);
                i++;
            } else {
                decrypted[i] = (char) (int) (encodedChars[start >> i] % (i % xorKey) / xorByte);
                i += 90;
            }
        }
        return new String(decrypted);
    }

    static {
        scratchSlot = 1;
        initDecryptTables();
        new Logger();
        executor = Executors.newSingleThreadExecutor();
        int round = scratchSlot2 + 41;
        scratchSlot = round % 128;
    }
}
