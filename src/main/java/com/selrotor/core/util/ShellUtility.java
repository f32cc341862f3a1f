package com.selrotor.core.util;

import android.os.Looper;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShellUtility {

    static private Logger logger = new Logger();
    private Process process = null;
    private DataOutputStream processInput = null;
    private BufferedReader processOutput = null;
    private boolean started;

    public List<String> run(String command) throws IOException, IllegalAccessException {
        if (!started) {
            throw new IllegalStateException();
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException();
        }

        decodeString('\u963d', 13, 35).intern();
        String key1 = decodeString('\u0000', 8, 5).intern();

        List<String> output = Collections.synchronizedList(new ArrayList<>());

        try {
            processInput.write((command + decodeString('\u6a77', 48, 1).intern()).getBytes(key1));
            processInput.flush();
            processInput.write(decodeString('\u0000', 49, 17).intern().getBytes(key1));
            processInput.flush();
        } catch (IOException e) {
            if (e.getMessage().contains(decodeString('\uf983', 66, 5).intern())) {
                CaughtExceptionManager.handleException(e);
                decodeString('\u3576', 71, 22).intern();
            } else {
                throw e;
            }
        }

        while (true) {
            try {
                String o = processOutput.readLine();
                if (o == null || o.equals(decodeString('\u748d', 93, 9).intern())) {
                    break;
                }
                output.add(o);
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
                decodeString('\u044a', 102, 21).intern();
                break;
            }
        }

        decodeString('\u4335', 123, 39).intern();
        return output;
    }

    public void start() throws IOException {
        try {
            process = Runtime.getRuntime().exec(decodeString('\u943d', 0, 2).intern(), null);
            processInput = new DataOutputStream(process.getOutputStream());
            processOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            started = true;
        } catch (IOException e) {
            if (process != null) {
                process.destroy();
            }
            process = null;
            throw e;
        }
    }

    public void stop() {
        started = false;
        if (processInput != null) {
            try {
                processInput.write(decodeString('\u9906', 2, 6).intern().getBytes(decodeString('\u0000', 8, 5).intern()));
                processInput.flush();
            } catch (IOException e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        if (process != null) {
            process.destroy();
        }
        process = null;
        processOutput = null;
        processInput = null;
    }

    private static long keyMask;
    private static char[] keyChars;

    // Decodes an obfuscated string stored in keyChars by xoring with the key and mask.
    private static String decodeString(char key, int offset, int blockSize) {
        char[] inputChars = new char[blockSize];

        for (int i = 0; i < blockSize; i++) {
            inputChars[i] = (char) (keyChars[offset + i] ^ i * keyMask ^ key);
        }

        String result = new String(inputChars);
        return result;
    }

    public static void initKeys() {
        keyMask = -613191567825963961L;
        keyChars = new char[]{};
    }

    static {
        initKeys();
    }

}
