/*
 * Opens one connection, runs an aggregate SELECT once and prints the first column of each row. It
 * then prints the elapsed milliseconds.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;

public class SelectFunc {

	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		long time = System.currentTimeMillis();
		Connection conn = java.sql.DriverManager.getConnection(
				"127.0.0.1:9901", "dadb_1", "dadb1_password");
		// i < 1 makes the loop run exactly once.
		for(int i= 0; i<1; i++){
			String sql = "SELECT MAX(age) FROM STUDENTS a where a.name like 'a%' ";
			java.sql.Statement ps = conn.createStatement();
			java.sql.ResultSet rs =  ps.executeQuery(sql);
			while(rs.next()){
				System.out.print(rs.getString(1) + ":");
				System.out.println("----------------");
			}
			rs.close();
		}
		conn.close();
		long time1 = System.currentTimeMillis();
		// The elapsed time includes driver loading and the first connect, not only the query.
		System.out.println(time1 - time);
	}

}
