/*
 * Opens a connection and calls executeBatch on a new Statement that has no batched commands, then
 * closes it.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;
import java.sql.DriverManager;

public class TestInsert {

	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		Connection conn = DriverManager.getConnection("127.0.0.1:9901", "root", "root");
		for (int i = 0; i < 1; i++) {
			java.sql.Statement ps2 = conn.createStatement();
			ps2.executeBatch();
		}
		conn.close();
	}

}
