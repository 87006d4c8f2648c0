/*
 * Stand-in for the platform's com.caldazo.om.exceptions.LocalizableOMException: an object model
 * failure whose message is catalogue message msgId of the source class's component, formatted with
 * its arguments.
 */
package com.caldazo.om.exceptions;

import com.caldazo.log.manager.LoggingManager;

public class LocalizableOMException extends OMException {

    private static final long serialVersionUID = 1L;

    public LocalizableOMException(int msgId, String sourceClassName, Object[] args, Throwable cause) {
        super(localise(msgId, sourceClassName, args), cause);
    }

    private static String localise(int msgId, String sourceClassName, Object[] args) {
        try {
            return LoggingManager.getLogger(Class.forName(sourceClassName)).localise(msgId, args);
        } catch (ClassNotFoundException e) {
            return LoggingManager.getLogger(LocalizableOMException.class).localise(msgId, args);
        }
    }
}
