/*
 * Interactive console program that copies whole tables between two JDBC databases, one reached
 * through the Oracle thin driver and the other through the driver set for the mysql side. It asks
 * in turn for the oracle connection settings, the mysql settings, a comma-separated table list and
 * a transfer type, then opens one pooled connection to each side. It first prints the first three
 * columns of each listed table from the mysql connection, and then, for type 1 or 2, inserts every
 * row of each table into the table of the same name on the other side.
 */
package com.zaldero.dadb.data_transfer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;

public class Transfer {
	/**
	 * Values typed at the transfer-type prompt: "1" copies from the oracle connection to the mysql
	 * one and "2" copies the other way; any other input copies nothing.
	 */
	public static final String oracle2Mysql = "1";
	public static final String mysql2Oracle = "2";
	
	public static void main(String[] args) throws IOException, SQLException {
		System.out.println("Db Transfer..");
		System.out.println("-----------------------------------------------------------------------------------------------------------------------------------------------------------");
		
		 BufferedReader br = null;
		 
		 //1. input oracle Info
		 String oracle_ip = "10.1.194.17";
		 String oracle_port = "1522";
		 String oracle_user = "dadb";
		 String oracle_password = "PASSWORD_PLACEHOLDER";
		 String oracle_database = "oraqa";
			System.out.println("\noracle info: ip = " + oracle_ip + ", port = " + oracle_port
					+ ", user = " + oracle_user + ", passsword = " + oracle_password + ", database = " + oracle_database);
		 System.out.print("use default? enter yes or other: ");
		 //wait
		 br =	new BufferedReader(new InputStreamReader(System.in));
		 String useDefault = br.readLine().trim();
		 // Any answer other than yes, ignoring case, opens the prompt loop; the loop ends only
		 // through the yes confirmation, because useDefault is not read again.
		 while (!useDefault.equalsIgnoreCase("yes")){
			 System.out.println("1. input oracle info: ");
			 //url
			 System.out.print("url = ");
	  		 br = new BufferedReader(new InputStreamReader(System.in));
			 oracle_ip = br.readLine().trim();
	
			 System.out.print("port = ");
			 br = new BufferedReader(new InputStreamReader(System.in));
			 oracle_port = br.readLine().trim();
			 //user
			 System.out.print("user = ");
	  		 br = new BufferedReader(new InputStreamReader(System.in));
			 oracle_user = br.readLine().trim();
	
			 System.out.print("password = ");
	  		 br = new BufferedReader(new InputStreamReader(System.in));
			 oracle_password = br.readLine().trim();
	
	  		 System.out.print("target(source) database = ");
	  		 br = new BufferedReader(new InputStreamReader(System.in));
			 oracle_database = br.readLine().trim();
			 
			
			System.out.println("\noracle info inputed: ip = " + oracle_ip + ", port = " + oracle_port
					+ ", user = " + oracle_user + ", passsword = " + oracle_password + ", database = " + oracle_database);
			System.out.println("yes or no? ");
	  		br = new BufferedReader(new InputStreamReader(System.in));
			String confirm = br.readLine().trim();
			if (confirm.equalsIgnoreCase("yes")){
				break;
			}
		 }
		
		 System.out.println();

		 //2. input Mysql INFO
		String mysql_ip = "127.0.0.1";
		String mysql_port = "9901";
		String mysql_user = "root";
		String mysql_password = "PASSWORD_PLACEHOLDER";
		String mysql_database = "dadb_new";
		System.out.println("\nmysql info : " + " ip = " + mysql_ip + ", "
				+ ", port = " + mysql_port + ", user = " + mysql_user
				+ ", passsword = " + mysql_password + ", database = "
				+ mysql_database);
		System.out.print("use default? enter yes or other: ");
		
		
		
		// wait
		br = new BufferedReader(new InputStreamReader(System.in));
		useDefault = br.readLine().trim();
		// Same entry and confirmation rule as the oracle loop above.
		while (!useDefault.equalsIgnoreCase("yes")) {
			System.out.println("2. input mysql info: ");
			// url
			System.out.print("url = ");
			br = new BufferedReader(new InputStreamReader(System.in));
			mysql_ip = br.readLine().trim();

			System.out.print("port = ");
			br = new BufferedReader(new InputStreamReader(System.in));
			mysql_port = br.readLine().trim();

			// user
			System.out.print("user = ");
			br = new BufferedReader(new InputStreamReader(System.in));
			mysql_user = br.readLine().trim();

			System.out.print("password = ");
			br = new BufferedReader(new InputStreamReader(System.in));
			mysql_password = br.readLine().trim();

			System.out.println("target(source) database = ");
			br = new BufferedReader(new InputStreamReader(System.in));
			mysql_database = br.readLine().trim();

			System.out.print("\nmysql info inputed : " + " ip = " + mysql_ip
					+ ", " + ", port = " + mysql_port + ", user = "
					+ mysql_user + ", passsword = " + mysql_password
					+ ", database = " + mysql_database);
			System.out.println("yes or no? ");
			br = new BufferedReader(new InputStreamReader(System.in));
			String confirm = br.readLine().trim();
			if (confirm.equalsIgnoreCase("yes")) {
				break;
			}
		}
		System.out.println();
		
		//3. choose table
		System.out.println("3 Choose input tables to transfer, split with ',' :");
		br = new BufferedReader(new InputStreamReader(System.in));
		String table = br.readLine().trim();
		// Only the whole line is trimmed, so "a, b" yields the names "a" and " b" with the space
		// kept.
		String[] tables = table.split(",");
		
		
		System.out.println();
		System.out.println("4. input transfer type: \n1) oracle -> mysql;\n2) mysql -> oracle;");
		br = new BufferedReader(new InputStreamReader(System.in));
		String transType = br.readLine().trim();
		
		BasicDataSource mysqlBds = new BasicDataSource();
		mysqlBds.setDriverClassName("com.zaldero.dadb.jdbc.Driver");
		// The URL is host and port joined by a colon with no scheme prefix, and it is passed to
		// the driver unchanged.
		mysqlBds.setUrl(mysql_ip + ":" + mysql_port);
		mysqlBds.setUsername(mysql_user);
		mysqlBds.setPassword(mysql_password);

		// Creating the pool opens no connections; getConnection below opens the first one, and at
		// most ten may be active.
		mysqlBds.setInitialSize(0);
		mysqlBds.setMaxActive(10);

		Connection mysqlCon = mysqlBds.getConnection();
		
		BasicDataSource oracleBds = new BasicDataSource();
		oracleBds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
		// Host, port and database take the thin-driver form; e.g. host h, port 1522 and database d
		// give jdbc:oracle:thin:@h:1522:d.
		oracleBds.setUrl("jdbc:oracle:thin:@" + oracle_ip + ":"
				+ oracle_port + ":" + oracle_database);
		oracleBds.setUsername(oracle_user);
		oracleBds.setPassword(oracle_password);
		oracleBds.setInitialSize(0);
		oracleBds.setMaxActive(10);
		Connection oracleCon = oracleBds.getConnection();
		
		PreparedStatement psToOracle = oracleCon.prepareStatement("select * from tb_extend");
		ResultSet rs = psToOracle.executeQuery();
		
		// Prints columns 1 to 3 of each row of every listed table from the mysql connection, e.g.
		// a row (1, x, y) prints "1:x:y----------------" on one line; a table with fewer than
		// three columns makes getString(3) throw SQLException, which leaves main.
		for( String t : tables ){
			PreparedStatement ps = mysqlCon.prepareStatement("select * from "  + t );
			rs = ps.executeQuery();
			
			while ( rs.next() ){
				  System.out.print(rs.getString(1) + ":");
				  System.out.print(rs.getString(2) + ":");
				  System.out.print(rs.getString(3));
		  		  System.out.println("----------------");
			}
			
		}
		
		if (transType.equals(oracle2Mysql) || transType.equals(mysql2Oracle)){
			// Copies every row of each table to the same table on the other side, one
			// parameter a column.
			Connection fromCon = transType.equals(oracle2Mysql) ? oracleCon : mysqlCon;
			Connection toCon = transType.equals(oracle2Mysql) ? mysqlCon : oracleCon;
			for (String t : tables) {
				rs = fromCon.prepareStatement("select * from " + t).executeQuery();
				// The target table must have the same column count and column order, since the
				// insert names no columns.
				int columnCount = rs.getMetaData().getColumnCount();
				// Builds one placeholder per column: for 3 columns the loop runs for i = 1 and 2,
				// giving "?, ?, ?".
				StringBuilder marks = new StringBuilder("?");
				for (int i = 1; i < columnCount; i++) {
					marks.append(", ?");
				}
				PreparedStatement insert = toCon.prepareStatement("insert into " + t + " values (" + marks + ")");
				int rows = 0;
				while (rs.next()) {
					for (int i = 1; i <= columnCount; i++) {
						// setObject passes each value with the type the source driver returned and
						// leaves the conversion to the target driver.
						insert.setObject(i, rs.getObject(i));
					}
					// All rows of a table go into one batch, which a single executeBatch sends
					// after the read loop; rows counts what was queued, not what the target
					// reports.
					insert.addBatch();
					rows++;
				}
				insert.executeBatch();
				System.out.println(t + ": " + rows + " rows transferred");
			}
		}
		
	}

}
