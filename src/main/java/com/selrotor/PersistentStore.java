package com.selrotor;

import com.selrotor.core.Exceptions.ExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.IPersistence;
import com.selrotor.core.storage.SecuredFilePersistence;
import com.selrotor.core.util.SerializeException;

import java.io.IOException;

public abstract class PersistentStore<T> extends BaseTask {


    public IPersistence<T> store;
    private static char[] encodedChars;
    private static long decodeKey2;

    static {

        initDecodeTables();
        new Logger();
    }

    /* ---------- Abstract methods ----------*/

    public abstract String storagePath();

    public abstract String encryptionKey();

    public abstract T currentValue();




    /* ---------- Private methods ----------*/

    private T saveIfPresent() {

        T t = null;
        if (store == null) {
            store = new SecuredFilePersistence<T>(storagePath(), encryptionKey());
        }

        t = currentValue();
        boolean taskJobDetailsIsNotNull = t != null;

        if (taskJobDetailsIsNotNull) {
            if (store != null) {
                try {
                    save(t);
                } catch (SerializeException | IOException e) {
                    ExceptionManager.handleCaughtException(e, SDKSection.DC.getValue());
                    decodeString('\ua897', 22, 0).intern();
                    return null;
                }

            }
        }
        return t;
    }

    public void save(T token) throws
            IOException, SerializeException {
        decodeString('\ud84e', 10, 22).intern();
        store.save(token);
    }

    @Override
    public final int getResultCode() {
        try {
            {
                if (store == null) {
                    store = new SecuredFilePersistence<T>(storagePath(), encryptionKey());
                }
            }
            saveIfPresent();
            return JobState.SUCCESS;

        } catch (Throwable cls) {
            ExceptionManager.handleCaughtException(cls, SDKSection.DC.getValue());
            decodeString('\ua897', 22, 0).intern();
            return JobState.FAILURE;

        }
    }

    // Decodes a slice of the encoded table with a position-dependent XOR key.
    private static String decodeString(char d, int leniency, int leeway) {
        char[] tt1 = new char[leniency];
        int i = 0;
        while (i < leniency) {
            tt1[i] = (char) (encodedChars[i + leeway] ^ (long) i * decodeKey2 ^ (long) d);
            i++;
        }
        return new String(tt1, 0, leniency);
    }

    public static void initDecodeTables(){
        decodeKey2 = 2067429052883396402L;
        encodedChars = new char[] {
        };
    }

}
