-- SLO catalogue: the SLOs, their rules, the rules' tags and the SLO evaluation results.
-- Idempotent; loaded in sql_mode=ORACLE.

-- Ids of SLOs and of their rules (one sequence for both).
CREATE SEQUENCE IF NOT EXISTS SEQ_SA_SQMSLO START WITH 1 INCREMENT BY 1;

-- One row per SLO. rollupid: the rollup level id; dimension: 0-based base type index (composite
-- resource types); aggr: the aggregation algorithm's SQL form, NULL when none.
CREATE TABLE IF NOT EXISTS SLM_SLO_CATALOG (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR2(128) NOT NULL UNIQUE,
    modelname VARCHAR2(255) NOT NULL,
    rollupid INT NOT NULL,
    dimension INT DEFAULT 0 NOT NULL,
    aggr VARCHAR2(64),
    packagename VARCHAR2(128),
    modified DATETIME,
    INDEX (modelname),
    INDEX (packagename)
);

-- The rules of an SLO. tags: the sorted tags separated by '|' ("*" for every resource).
CREATE TABLE IF NOT EXISTS SLM_SLO_RULES (
    id INT AUTO_INCREMENT PRIMARY KEY,
    slo_id INT NOT NULL,
    priority INT NOT NULL,
    warning CLOB,
    violation CLOB,
    aggwarning CLOB,
    aggviolation CLOB,
    tags VARCHAR2(4000) NOT NULL,
    name VARCHAR2(128),
    FOREIGN KEY (slo_id) REFERENCES SLM_SLO_CATALOG (id) ON DELETE CASCADE
);

-- One row per tag of a rule.
CREATE TABLE IF NOT EXISTS SLM_SLO_RULE_TAGS (
    rule_id INT NOT NULL,
    tag VARCHAR2(255) NOT NULL,
    PRIMARY KEY (rule_id, tag),
    INDEX (tag),
    FOREIGN KEY (rule_id) REFERENCES SLM_SLO_RULES (id) ON DELETE CASCADE
);

-- Evaluation results: the state of a resource for an SLO over one interval [startinterval, endinterval).
-- Rows outlive their SLO (no foreign key): they are history.
CREATE TABLE IF NOT EXISTS SLM_SLO_EVALUATION (
    slo_id INT NOT NULL,
    resourcename VARCHAR2(255) NOT NULL,
    startinterval DATETIME NOT NULL,
    endinterval DATETIME NOT NULL,
    newstate INT,
    oldstate INT,
    kqivalue DOUBLE,
    weight DOUBLE,
    INDEX (slo_id, resourcename, startinterval)
);
