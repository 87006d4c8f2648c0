-- KQI model store (runs under sql_mode=ORACLE). One row per model, keyed by its name. The model
-- itself is the BLOB column "model": its own externalized form (writeExternal). The other
-- columns copy the attributes searches filter on (KMQueryValue) and the SLO joins read;
-- CATEGORY is stored trimmed and upper-cased, booleans as 1/0. Text compares case-sensitively,
-- as in Oracle (utf8mb4_bin, set by the ALTERs below on new and older tables alike).

CREATE TABLE IF NOT EXISTS sa_kqi_simplemodel (
    modelname         VARCHAR2(255) NOT NULL PRIMARY KEY,
    resourcetype_fk   VARCHAR2(255),
    datasourcetype    VARCHAR2(255),
    category          VARCHAR2(255),
    kpi               NUMBER(1),
    templatemodelname VARCHAR2(255),
    combinable        NUMBER(1),
    contractable      NUMBER(1),
    packagename       VARCHAR2(255),
    model             BLOB NOT NULL
);

CREATE TABLE IF NOT EXISTS sa_kqi_combmodel (
    modelname         VARCHAR2(255) NOT NULL PRIMARY KEY,
    resourcetype_fk   VARCHAR2(255),
    category          VARCHAR2(255),
    kpi               NUMBER(1),
    templatemodelname VARCHAR2(255),
    combinable        NUMBER(1),
    contractable      NUMBER(1),
    packagename       VARCHAR2(255),
    model             BLOB NOT NULL
);

ALTER TABLE sa_kqi_simplemodel CONVERT TO CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
ALTER TABLE sa_kqi_combmodel CONVERT TO CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
