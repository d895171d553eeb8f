-- The tables the examples and Transfer use, for the stand-in server's H2 database and the
-- stand-in Oracle database alike. Run on every connection, so every statement may run again.
CREATE TABLE IF NOT EXISTS STUDENTS(id INT, name VARCHAR(64), age INT);
CREATE TABLE IF NOT EXISTS a(a_id INT, a_name VARCHAR(64), apk INT);
CREATE TABLE IF NOT EXISTS b(b_id INT, b_name VARCHAR(64), bpk INT);
CREATE TABLE IF NOT EXISTS c(c_id INT, c_name VARCHAR(64), cpk INT);
CREATE TABLE IF NOT EXISTS tb_extend(ext_id INT, ext_key VARCHAR(64), ext_value VARCHAR(256));
CREATE SEQUENCE IF NOT EXISTS USER$SEQ;
