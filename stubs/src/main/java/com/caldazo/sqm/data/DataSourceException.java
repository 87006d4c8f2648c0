/*
 * Stand-in for the platform's com.caldazo.sqm.data.DataSourceException: a failure of the data source subsystem.
 */
package com.caldazo.sqm.data;

public class DataSourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSourceException(String message) {
        super(message);
    }

    public DataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
