/*
 * Batch-inserts six rows into each of the tables a, b and c. One prepared statement is used per
 * table, each held in turn by ps2.
 */
package com.zaldero.dadb.test;

import java.sql.Connection;
import java.sql.DriverManager;

public class TestInsertToMultiDB  {
	
	public static void main(String[] args) throws Exception {
		Class.forName("com.zaldero.dadb.jdbc.Driver");
		Connection conn = DriverManager.getConnection(
				"127.0.0.1:9901", "root", "root");
		java.sql.PreparedStatement ps2 = conn.prepareStatement("insert into a (a_id, a_name, apk) values (?, ?, ?)");
		
		// The key columns are offset per table: apk = i, bpk = i+1, cpk = i+2.
		for (int i = 1; i <= 6; i++) {
			ps2.setInt(1, i);
			ps2.setString(2, "a" + i);
			ps2.setInt(3, i);
			ps2.addBatch();
		}
		ps2.executeBatch();
		ps2 = conn.prepareStatement("insert into b (b_id, b_name, bpk) values (?, ?, ?)");
		for (int i = 1; i <= 6; i++) {
			ps2.setInt(1, i);
			ps2.setString(2, "b" + i);
			ps2.setInt(3, i+1);
			ps2.addBatch();
		}
		ps2.executeBatch();
		
		ps2 = conn.prepareStatement("insert into c (c_id, c_name, cpk) values (?, ?, ?)");
		for (int i = 1; i <= 6; i++) {
			ps2.setInt(1, i);
			ps2.setString(2, "c" + i);
			// Only key values 3 to 6 appear in all three tables, so a join on apk = bpk = cpk
			// matches four rows. For example, a3 pairs with b2 and c1.
			ps2.setInt(3, i+2);
			ps2.addBatch();
		}
		ps2.executeBatch();
		conn.close();
	}
}
