-- The server database, made in the schema of db.user when the database is new (JDBCUtil).
-- Each statement ends with a semicolon at the end of a line.

CREATE TABLE job_def (
  name VARCHAR(256) NOT NULL PRIMARY KEY,
  strm_id INT,
  descr VARCHAR(1024),
  mach VARCHAR(256),
  comm VARCHAR(1024),
  days CHAR(7),
  start_time VARCHAR(8),
  max_delay INT,
  time_limit INT,
  on_demand BOOLEAN,
  hol_name VARCHAR(256),
  email_addr VARCHAR(1024),
  gui_class VARCHAR(256),
  cli_class VARCHAR(256),
  created TIMESTAMP
);

-- A job's dependencies, in the order seq.
CREATE TABLE job_dep (
  name VARCHAR(256) NOT NULL,
  seq INT NOT NULL,
  dep_job VARCHAR(256),
  dep_state CHAR(4)
);

CREATE TABLE job_state (
  name VARCHAR(256) NOT NULL PRIMARY KEY,
  state CHAR(4),
  created TIMESTAMP,
  last_beg TIMESTAMP,
  last_end TIMESTAMP
);

CREATE TABLE hol_cal (
  name VARCHAR(256) NOT NULL PRIMARY KEY,
  created TIMESTAMP
);

-- mon is 1-based, as in SimpleDate.
CREATE TABLE hol_day (
  name VARCHAR(256) NOT NULL,
  yr INT,
  mon INT,
  dom INT
);

CREATE TABLE batch_date (
  name VARCHAR(256) NOT NULL PRIMARY KEY,
  bdate TIMESTAMP,
  memo VARCHAR(1024),
  updated TIMESTAMP
);

-- Groups; the root ALL has id 1 (StreamTreeRoot.ID).
CREATE TABLE stream (
  id INT NOT NULL PRIMARY KEY,
  name VARCHAR(256),
  parent_id INT,
  updated TIMESTAMP
);

INSERT INTO stream VALUES (1, 'ALL', 0, CURRENT_TIMESTAMP);

-- The highest group id given so far.
CREATE TABLE stream_counter (
  id INT
);

INSERT INTO stream_counter VALUES (1);

-- One row per finished run: updated is the state's created time when the run ended.
CREATE TABLE run_log (
  name VARCHAR(256) NOT NULL,
  state CHAR(4),
  updated TIMESTAMP,
  result INT,
  job_start TIMESTAMP,
  stderr VARCHAR(32672),
  stdout VARCHAR(32672),
  oserr VARCHAR(32672)
);

CREATE INDEX run_log_key ON run_log (name, state, updated);

CREATE PROCEDURE select_runs (IN name_ VARCHAR(256))
  LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA DYNAMIC RESULT SETS 1
  EXTERNAL NAME 'com.valsaza.sypbatch.server.DBProcedures.selectRuns';

CREATE PROCEDURE set_log (IN name_ VARCHAR(256), IN state_ CHAR(4), IN updated_ TIMESTAMP,
    IN result_ INT, IN stderr_ VARCHAR(32672), IN stdout_ VARCHAR(32672), IN oserr_ VARCHAR(32672))
  LANGUAGE JAVA PARAMETER STYLE JAVA MODIFIES SQL DATA
  EXTERNAL NAME 'com.valsaza.sypbatch.server.DBProcedures.setLog';

CREATE PROCEDURE get_log (IN name_ VARCHAR(256), IN state_ CHAR(4), IN updated_ TIMESTAMP,
    IN type_ VARCHAR(8))
  LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA DYNAMIC RESULT SETS 1
  EXTERNAL NAME 'com.valsaza.sypbatch.server.DBProcedures.getLog';

CREATE PROCEDURE get_max_stream_id ()
  LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA DYNAMIC RESULT SETS 1
  EXTERNAL NAME 'com.valsaza.sypbatch.server.DBProcedures.getMaxStreamId';

CREATE PROCEDURE update_stream_counter (IN id_ INT)
  LANGUAGE JAVA PARAMETER STYLE JAVA MODIFIES SQL DATA
  EXTERNAL NAME 'com.valsaza.sypbatch.server.DBProcedures.updateStreamCounter';
