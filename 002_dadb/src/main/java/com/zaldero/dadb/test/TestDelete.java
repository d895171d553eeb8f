/*
 * Deletes the STUDENTS row whose id is 2 through a prepared statement.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;

public class TestDelete {

	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		// With no credentials, the driver's connect reads null for both user and password.
		Connection conn = java.sql.DriverManager.getConnection(
				"127.0.0.1:9901");
		for(int i= 0; i<1; i++){
			java.sql.PreparedStatement ps = conn.prepareStatement("DELETE FROM STUDENTS " +
					"  WHERE id=?");
			ps.setInt(1, 2);
			
			ps.executeUpdate();
		}
		conn.close();
	}

}
