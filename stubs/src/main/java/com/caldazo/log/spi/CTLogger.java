/*
 * Stand-in for the platform's logger: it formats catalogue messages and writes them to the
 * standard error stream. A component's message texts are the properties file LogMessages.properties
 * in its package (ids as keys, java.text.MessageFormat patterns as values); an id missing there is
 * written as its number followed by the arguments.
 */
package com.caldazo.log.spi;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

public class CTLogger {

    /** Debug level from the system property sqm.log.debug: 0 (off), 1, 2 or 4. */
    private static final int DEBUG = Integer.getInteger("sqm.log.debug", 0);

    private final String name;
    private final Properties catalogue = new Properties();

    public CTLogger(Class<?> owner) {
        name = owner.getName();
        String path = owner.getName().replace('.', '/');
        path = path.substring(0, path.lastIndexOf('/') + 1) + "LogMessages.properties";
        try (InputStream in = owner.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                catalogue.load(in);
            }
        } catch (Exception ignored) {
            // no catalogue: messages are written by number
        }
    }

    /**
     * Returns the catalogue text of a message, formatted with its arguments.
     */
    public String localise(int msgId, Object[] args) {
        String pattern = catalogue.getProperty(Integer.toString(msgId));
        if (pattern == null) {
            return "message " + msgId + (args == null ? "" : " " + Arrays.toString(args));
        }
        return args == null ? pattern : MessageFormat.format(pattern, args);
    }

    public void error(Throwable t) {
        write("ERROR", String.valueOf(t));
        if (DEBUG > 0) {
            t.printStackTrace();
        }
    }

    public String error(int msgId) {
        return error(msgId, null);
    }

    public String error(int msgId, Object[] args) {
        String text = localise(msgId, args);
        write("ERROR", text);
        return text;
    }

    public void warn(int msgId, Object[] args) {
        write("WARN", localise(msgId, args));
    }

    public void fatal(int msgId) {
        write("FATAL", localise(msgId, null));
    }

    public void trace(int msgId, Object[] args) {
        if (DEBUG > 0) {
            write("TRACE", localise(msgId, args));
        }
    }

    public boolean isDebug1On() {
        return DEBUG >= 1;
    }

    public boolean isDebug2On() {
        return DEBUG >= 2;
    }

    public boolean isDebug4On() {
        return DEBUG >= 4;
    }

    public void debug1(String msg) {
        if (isDebug1On()) {
            write("DEBUG1", msg);
        }
    }

    public void debug2(String msg) {
        if (isDebug2On()) {
            write("DEBUG2", msg);
        }
    }

    public void debug4(String msg) {
        if (isDebug4On()) {
            write("DEBUG4", msg);
        }
    }

    private void write(String level, String text) {
        System.err.println(level + " [" + name + "] " + text);
    }
}
