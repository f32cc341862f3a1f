/*
 * Wraps a java.util.logging Logger of the same name behind level-named methods, from error
 * (SEVERE) down to finest. Wrappers are cached by name in the map held by the shared
 * LoggerRegistry.instance, so repeated lookups of a name return one wrapper. Most methods pass
 * straight to Logger.log; the error overload taking a Throwable builds its own LogRecord.
 */
package com.fenronor.jedai.core.logger;

import com.fenronor.jedai.core.internal.LoggerRegistry;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JedAILogger {

    private Logger javaLogger;

    private JedAILogger(String name) {
        javaLogger = Logger.getLogger(name);
    }

    /**
     * Uses the fully qualified class name, so getLogger(Foo.class) and getLogger("pkg.Foo")
     * resolve to the same cached wrapper.
     */
    public static JedAILogger getLogger(Class cls) {
        return getLogger(cls.getName());
    }

    public static JedAILogger getLogger(String name) {
        // The registry is created on first use, so no setup call is needed before the first
        // getLogger.
        if (LoggerRegistry.instance == null) {
            LoggerRegistry.instance = new LoggerRegistry();
        }
        LoggerRegistry registry = LoggerRegistry.instance;
        JedAILogger logger = registry.loggers.get(name);
        if (logger != null) {
            return logger;
        }
        JedAILogger newLogger = new JedAILogger(name);
        // If another caller stored a wrapper for this name between the get and this call,
        // putIfAbsent returns that one and newLogger is discarded; whichever was stored first is
        // what every caller gets.
        JedAILogger existing = registry.loggers.putIfAbsent(name, newLogger);
        if (existing == null) {
            return newLogger;
        }
        return existing;
    }

    public void error(String message, Object... params) {
        javaLogger.log(Level.SEVERE, message, params);
    }

    public void error(Throwable thrown, String message, Object... params) {
        // The level is checked first so that no record is built when SEVERE is filtered out; the
        // logger name is set so handlers see where the record came from.
        if (javaLogger.isLoggable(Level.SEVERE)) {
            LogRecord lr = new LogRecord(Level.SEVERE, message);
            lr.setThrown(thrown);
            lr.setParameters(params);
            lr.setLoggerName(javaLogger.getName());
            javaLogger.log(lr);
        }
    }

    public void fine(String message) {
        javaLogger.log(Level.FINE, message);
    }

    public void fine(String message, Object... params) {
        javaLogger.log(Level.FINE, message, params);
    }

    public void finer(String message) {
        javaLogger.log(Level.FINER, message);
    }

    public void finer(String message, Object... params) {
        javaLogger.log(Level.FINER, message, params);
    }

    public void finest(String message) {
        javaLogger.log(Level.FINEST, message);
    }

    public void finest(String message, Object... params) {
        javaLogger.log(Level.FINEST, message, params);
    }

    public void info(String message) {
        javaLogger.log(Level.INFO, message);
    }

    public void info(String message, Object... params) {
        javaLogger.log(Level.INFO, message, params);
    }

    public void warning(String message) {
        javaLogger.log(Level.WARNING, message);
    }

    public void warning(String message, Object... params) {
        javaLogger.log(Level.WARNING, message, params);
    }
}
