/*
 * Stand-in for the platform's logging manager: it hands out one CTLogger per class.
 */
package com.caldazo.log.manager;

import com.caldazo.log.spi.CTLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggingManager {

    private static final Map<Class<?>, CTLogger> loggers = new ConcurrentHashMap<Class<?>, CTLogger>();

    public static CTLogger getLogger(Class<?> c) {
        return loggers.computeIfAbsent(c, CTLogger::new);
    }
}
