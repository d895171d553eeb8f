/*
 * Implements a JDBC driver for a control server addressed by a plain "ip:port" URL. The first call
 * to acceptsURL or connect runs load once: it records the server address, opens a TCP client pool,
 * starts version-check and heartbeat threads and initialises client data from the server. connect
 * then checks the user and password with StatusService and hands back a new client Connection. The
 * load and login results are kept in static volatile flags that every instance shares.
 */
package com.zaldero.dadb.jdbc;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.client.thread.StatusHeartBeatThread;
import com.zaldero.dadb.client.thread.VersionCheckThread;
import com.zaldero.dadb.client.util.DadbUtil;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.thread.AbstractThread;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class NoRegisterDriver implements java.sql.Driver {

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// The unlocked check skips synchronizing once loading is done, and the second check inside
		// the lock stops a thread that waited from loading again.
		if(!isLoaded){
			synchronized(this){
				if(!isLoaded){
					load(url);
				}
			}
		}
		// Returns true for any URL, so this driver is offered every connection request.
		return true;
	}
	/**
	 * Set only at the end of load, so if any step of load throws, the next call tries the whole
	 * load again.
	 */
	private static volatile boolean isLoaded = false; 
	/**
	 * Both flags record the outcome of the most recent connect from any thread.
	 */
	private static volatile boolean isAuthed = false;
	private static volatile boolean isValid = true;
		
	// url has the form "ip:port" of the control server
	private void load(String url){
		String[] masterAddress = url.split("\\:", 2);
		String ip = masterAddress[0];
		String port =  masterAddress[1];
		ClientCache._CONTROLSERVER_IP = ip;
		ClientCache._CONTROLSERVER_PORT =Integer.parseInt(port) ;
		TCPClientProviderFactory.loadPool("M_01", "M_01", ip, Integer.parseInt(port) );
		// Calling run directly does one check on the caller's thread first. The same instance is
		// then started on a daemon thread, which does not keep the JVM alive.
		VersionCheckThread.getInstance().run();
		Thread thread = new Thread(VersionCheckThread.getInstance());
		thread.setDaemon(true);
		thread.start();
		DadbUtil.initFromServer();
		// marks the vnodes of status nodes that do not answer invalid, every second
		Map<String, Object> threadMap = new HashMap<String, Object>();
		// Together these make the heartbeat repeat every 1000 ms on a daemon thread.
		threadMap.put(AbstractThread.Constant.SLEEP_TIME, 1000);
		threadMap.put(AbstractThread.Constant.IS_CYCLE, true);
		threadMap.put(AbstractThread.Constant.IS_DEAMON, true);
		new StatusHeartBeatThread(threadMap).service();
		isLoaded = true;
	}
	@Override
	public Connection connect(String url, Properties properties)
			throws SQLException {

		if(!isLoaded){
			synchronized(this){
				if(!isLoaded){
					load(url);
				}
			}
		}
		String username = properties.getProperty("user");
		String password = properties.getProperty("password");
		// DriverManager.getConnection(url) passes empty Properties, so user and password are both
		// null in that case.
		boolean valid = StatusService.getInstance().isValid(username, password);
		// Both flags are stored before the throw, so a failed login still leaves isAuthed true
		// with isValid false.
		isValid = valid;
		isAuthed = true;
		if(!valid){
			throw new SQLException("用户名密码错误");
		}
		// The URL and properties are not passed on; every call builds a fresh client Connection.
		com.zaldero.dadb.client.sql.Connection conn = new com.zaldero.dadb.client.sql.Connection();
		
		return conn ;
	}

	@Override
	public int getMajorVersion() {	
		return 0;
	}
	@Override
	public int getMinorVersion() {	
		return 0;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		
		// Returns null rather than an empty array.
		return null;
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
