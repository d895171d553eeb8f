package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Oracle's JDBC driver, since no Oracle server can be had here. It takes only the thin
 * URL jdbc:oracle:thin:@host:port:sid and opens, in place of the server, an H2 database in Oracle
 * mode named by the SID, kept in a file under target/oracle so that what one run writes the next
 * run reads, with the tables of schema.sql. Like the real driver it registers itself when loaded,
 * and is registered as a service.
 */
public class OracleDriver implements Driver {

	private static final Pattern THIN_URL = Pattern.compile("jdbc:oracle:thin:@[^:]+:\\d+:(\\w+)");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		Matcher matcher = THIN_URL.matcher(url);
		if (!matcher.matches()) {
			return null;
		}
		return new org.h2.Driver().connect("jdbc:h2:./target/oracle/" + matcher.group(1)
				+ ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'", info);
	}

	@Override
	public boolean acceptsURL(String url) {
		return THIN_URL.matcher(url).matches();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
