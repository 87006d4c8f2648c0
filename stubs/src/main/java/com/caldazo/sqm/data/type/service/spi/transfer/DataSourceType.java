/*
 * Stand-in for the platform's data source type transfer object: one provisioned data source type.
 */
package com.caldazo.sqm.data.type.service.spi.transfer;

import java.io.Serializable;

public class DataSourceType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public DataSourceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
