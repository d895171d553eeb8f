/*
 * Inserts one STUDENTS row whose id comes from USER$SEQ.nextval, with name '91' and age 1.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;
import java.sql.DriverManager;

public class TestInsertSequence {

	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		Connection conn = DriverManager.getConnection("127.0.0.1:9901", "dadb_1", "dadb1_password");
		for (int i = 0; i < 1; i++) {
			java.sql.Statement ps2 = conn.createStatement();
			ps2.executeUpdate("insert into STUDENTS(id, name, age) values(USER$SEQ.nextval,'91',1)");

			
		}
		conn.close();
	}

}
