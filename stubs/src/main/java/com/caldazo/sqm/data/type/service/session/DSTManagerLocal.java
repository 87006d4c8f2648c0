/*
 * Stand-in for the platform's data source type session (local face).
 */
package com.caldazo.sqm.data.type.service.session;

import com.caldazo.sqm.data.DataSourceException;

import java.util.List;

public interface DSTManagerLocal {

    /** Every provisioned data source type (DataSourceType elements). */
    @SuppressWarnings("rawtypes")
    List searchForAllDataSourceTypes() throws DataSourceException;
}
