-- Stand-in for the platform's own schema: the resource-type tables the resource-type cache reads,
-- the data source types, and the Oracle TO_DATE function MariaDB lacks. Loaded in sql_mode=ORACLE.

-- Resource types. pkuid is the id a KQI model's RESOURCETYPE_FK holds; userlabel is the type's name.
-- typekind: SIMPLE or COMPOSITE. basetypes: for a COMPOSITE type, the pkuids of its base types in
-- order, separated by commas (dimension i+1 of the type is base type i); NULL otherwise.
CREATE TABLE IF NOT EXISTS sa_res_restype (
    pkuid VARCHAR2(64) NOT NULL PRIMARY KEY,
    userlabel VARCHAR2(255) NOT NULL UNIQUE,
    typekind VARCHAR2(16) DEFAULT 'SIMPLE' NOT NULL,
    basetypes VARCHAR2(1000)
);

-- Rollup levels of a resource type. id is the global level id; levelnum the level's height in the
-- type's hierarchy (100 = the "all" level). baselevels: for a level of a COMPOSITE type, the ids of
-- one level of each base type, in the type's basetypes order, separated by commas; NULL otherwise.
CREATE TABLE IF NOT EXISTS sa_res_rolluplevel (
    id INT NOT NULL PRIMARY KEY,
    restype_fk VARCHAR2(64) NOT NULL,
    name VARCHAR2(255) NOT NULL,
    levelnum INT NOT NULL,
    baselevels VARCHAR2(1000),
    UNIQUE (restype_fk, name),
    FOREIGN KEY (restype_fk) REFERENCES sa_res_restype (pkuid) ON DELETE CASCADE
);

-- Data source types provisioned on the platform.
CREATE TABLE IF NOT EXISTS sa_ds_type (
    name VARCHAR2(64) NOT NULL PRIMARY KEY
);

-- Oracle's TO_DATE for the formats the SQM SQL uses (YYYY MM DD HH24 MI SS).
DELIMITER //
CREATE OR REPLACE FUNCTION to_date(s VARCHAR2, f VARCHAR2) RETURN DATE DETERMINISTIC AS
BEGIN
    RETURN STR_TO_DATE(s, REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(UPPER(f),
        'YYYY', '%Y'), 'MM', '%m'), 'DD', '%d'), 'HH24', '%H'), 'MI', '%i'), 'SS', '%s'));
END;
//
DELIMITER ;
