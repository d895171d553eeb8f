package com.zaldero.dadb.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The client's JDBC driver, registered with DriverManager when its class is loaded, e.g. by
 * Class.forName("com.zaldero.dadb.jdbc.Driver"). The URL is "ip:port" of the control server.
 */
public class Driver extends NoRegisterDriver {

	static {
		try {
			// DriverManager loads the drivers registered as services first, so that they are asked
			// before this one, which accepts every URL
			DriverManager.getDrivers();
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
