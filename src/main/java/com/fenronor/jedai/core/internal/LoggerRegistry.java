/*
 * Holds JedAILogger objects in a concurrent map keyed by string; the static instance field starts
 * null and nothing here assigns it.
 */
package com.fenronor.jedai.core.internal;

import com.fenronor.jedai.core.logger.JedAILogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class LoggerRegistry {
    public static LoggerRegistry instance;

    public final ConcurrentMap<String, JedAILogger> loggers = new ConcurrentHashMap<>();
}
