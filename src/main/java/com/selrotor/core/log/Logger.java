package com.selrotor.core.log;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {

    public static final int ASSERT = 7;

    public static final int DEBUG = 3;

    public static final int ERROR = 6;

    public static final int INFO = 4;

    public static final int VERBOSE = 2;

    public static final int WARN = 5;

    private static long decodeKey;

    private static char[] decodeTable;

    private static String globalDefaultTag;

    public static int mCurrentLevel;

    public static boolean mIsEnabled;

    private static Method userMethod;

    private static Method errorMethod;

    static {
        initialize();
        try {
            Class klass = Class.forName(decodeString('\ud984', 102, 12).intern() + decodeString('\u2c61', 114, 4).intern());
            Method[] declaredMethods = klass.getMethods();
            for (Method method: declaredMethods) {
                if (decodeString('\0', 118, 1).intern().equals(method.getName())) {
                    errorMethod = method;
                } else if (decodeString('\0', 119, 1).intern().equals(method.getName())) {
                    userMethod = method;
                }
            }
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            decodeString('\ue913', 120, 6).intern();
            decodeString('\0', 126, 18).intern();
            e.getMessage();
        }
    }

    /**
     * A tag specific to this logger instance helps distinguish the messages logged from different instances. If it is not set, then the global default tag will be used.
     */
    private String tag = null;
    private static String decodeString(char key, int offset, int size) {
        char[] encodeArray = new char[size];
        for (int i = 0; i < size; i++) {
            encodeArray[i] = (char) (key ^ decodeTable[offset + i] ^ i * decodeKey);
        }
        return new String(encodeArray);
    }

    /**
     * This is to build the logger prefix for log
     *
     * @return the prefix built from the thread name and, if available, the calling class
     */
    private static String buildLogPrefix() {
        String result;
        String threadId = Thread.currentThread().getName();

        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            if (stackTraceElements.length < 5) {
                String stackTrace = Utility.getCurrentStacktrace(Thread.currentThread());
                CaughtExceptionManager.handleException(new Exception(stackTrace));
                decodeString('\0', 11, 47).intern();
                result = String.format(Locale.ENGLISH, decodeString('\ud944', 58, 15).intern(), threadId);
            } else {
                StackTraceElement prevElement = stackTraceElements[4];
                // Frame of the class that called the logger
                String className = prevElement.getClassName();

                result = String.format(Locale.ENGLISH, decodeString('\0', 6, 5).intern(), threadId, className);
            }
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            decodeString('\0', 73, 19).intern();
            result = String.format(Locale.ENGLISH, decodeString('\ud944', 58, 15).intern(), threadId);
        }
        return result;
    }

    /**
     * Sets the default tag for all the loggers.
     *
     * @param mTag
     *            the tag of the logger
     */
    public static void setGlobalDefaultTag(String mTag) {
        globalDefaultTag = mTag;
    }

    /**
     * Sets the global log threshold.
     *
     * @param level
     *            the level
     */
    public static void setLevel(int level) {
        if (level >= Logger.VERBOSE && level <= Logger.ASSERT) {
            mCurrentLevel = level;
        }
    }

    /**
     * Instantiates a new logger with the default tag.
     */
    public Logger() {
    }

    /**
     * Instantiates a new logger with a specific tag.
     *
     * @param mTag
     *            the tag of the logger
     */
    public Logger(String mTag) {
        tag = mTag;
    }

    @Override
    public int currentLevel() {
        return mCurrentLevel;
    }

    /**
     *  Sends a debug message. "D" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void d(String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.DEBUG) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     *  Sends a error message. "E" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void e(String msg, Object... args) {
        if (!mIsEnabled) {
            return;
        }

        if (mCurrentLevel <= Logger.ERROR) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     * Formats an error message and passes it to the error logging method.
     *
     * @param msg
     *            the message you would like logged
     */
    @Override
    public void error(String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.ASSERT) {
            // Prefix the message with the caller information
            msg = buildLogPrefix() + decodeString('\u71b3', 0, 3).intern() + String.format(Locale.US, msg, args);

            try {
                errorMethod.invoke(null, tag != null ? tag : globalDefaultTag, msg, null);
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
                e.getMessage();
            }
        }
    }

    /**
     * Get trace stack line with file name and line number
     *
     * @return the file name and line number of the caller, or an empty string on failure
     */
    @Override
    public String getLogLine() {
        String result = "";

        try {
            StackTraceElement prevElement = Thread.currentThread().getStackTrace()[4];
            String fileName = prevElement.getFileName();
            int lineNumber = prevElement.getLineNumber();
            result = decodeString('\0', 3, 1).intern() + fileName + decodeString('\ue4be', 4, 1).intern() + lineNumber + decodeString('\0', 5, 1).intern();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }

        return result;
    }

    /**
     *  Sends a info message. "I" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void i(String msg, Object... args) {
        if (!mIsEnabled) {
            return;
        }

        if (mCurrentLevel <= Logger.INFO) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     * Sends a message. "S" is the log level.
     *
     * @param msg
     *            the message you would like logged.
     */
    @Override
    public void s(String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.ASSERT) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     * Sets the tag.
     *
     * @param mTag
     *            the new tag
     */
    @Override
    public void setTag(String mTag) {
        this.tag = mTag;
    }

    /**
     * Formats an info message and passes it to the user logging method.
     *
     * @param msg
     *            the message
     */
    @Override
    public void user(String msg, Object... args) {
        if (!mIsEnabled || mCurrentLevel > Logger.ASSERT) {
            return;
        }

        // Prefix the message with the caller information
        msg = buildLogPrefix() + decodeString('\u71b3', 0, 3).intern() + String.format(Locale.US, msg, args);

        try {
            userMethod.invoke(null, tag != null ? tag : globalDefaultTag, msg, null);
        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }
    }

    /**
     *  Sends a verbose message. "V" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void v(String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.VERBOSE) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     *  Sends a warning message. "W" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void w(String msg, Object... args) {
        if (!mIsEnabled) {
            return;
        }

        if (mCurrentLevel <= Logger.WARN) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     *  Sends a assert message. "X" is the log level.
     * @param msg
     *              the message you would like logged.
     */
    @Override
    public void x(String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.ASSERT) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     * Sends an error message. "E" is the log level.
     *
     * @param e
     *            the exception being logged.
     */
    @Override
    public void e(Throwable e) {
        if (!mIsEnabled) {
            return;
        }

        if (mCurrentLevel <= Logger.ERROR) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    /**
     * Sends an error message. "E" is the log level.
     *
     * @param e
     *            the exception being logged.
     * @param msg
     *            the message you would like logged.
     */
    @Override
    public void e(Throwable e, String msg, Object... args) {
        if (mIsEnabled && mCurrentLevel <= Logger.ERROR) {
            buildLogPrefix();
            decodeString('\u71b3', 0, 3).intern();
        }
    }

    public static void initKeys() {
        decodeKey = -1999568550640474038l;
        decodeTable = new char[]{};
    }

    private static void initialize() {
        initKeys();

        globalDefaultTag = decodeString('\0', 92, 10).intern();

        mCurrentLevel = Logger.VERBOSE;
        mIsEnabled = true;
    }

}
