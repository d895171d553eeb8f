/*
 * Runs a three-table join once and prints four columns per row, then the elapsed milliseconds.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;

public class TestJoin {

	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		long time = System.currentTimeMillis();
		Connection conn = java.sql.DriverManager.getConnection(
				"127.0.0.1:9901", "root", "root");
		
		for(int i= 0; i<1; i++){
			// With the data from TestInsertToMultiDB, the equality chain keeps apk values 3 to 6,
			// which gives four rows. apk 3 gives "3:a3:b2:c1".
			java.sql.PreparedStatement ps = conn.prepareStatement("select a.a_id,a.a_name, b.b_name, c.c_name                   from a,b,c               where a.apk =b.bpk and a.apk=c.cpk");
			
			java.sql.ResultSet rs =  ps.executeQuery();
			while(rs.next()){
				System.out.print(rs.getString(1) + ":");
				System.out.print(rs.getString(2) + ":");
				System.out.print(rs.getString(3) + ":");
				System.out.print(rs.getString(4));
				System.out.println("----------------");
			}
			rs.close();
		}
		conn.close();
		long time1 = System.currentTimeMillis();
		// The elapsed time also covers driver loading and connecting.
		System.out.println(time1 - time);
	}

}
