/*
 * Implements a JDBC connection on top of the status service. Statements created here call back
 * into execute. It takes or starts a transaction, asks the status service which SQL server the
 * transaction is routed to, and sends the SQL with its parameter lists as a synchronous object
 * message through that server's pool. The transcationId field is the only state that execute,
 * commit and rollback share. Only execute sets it, and only while auto-commit is off; commit,
 * rollback and close clear it. Most of the other JDBC methods throw the exception built by
 * Statement.unsupported().
 */
package com.zaldero.dadb.client.sql;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.utils.ExceptUtil;
import com.zaldero.dadb.comm.utils.GeneralUtils;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection of the client. Every execution runs in a transaction of the status service and goes
 * as a RemoteCallInfo (transaction id, SQL, parameter lists) to the SQL server that the transaction
 * is routed to. With auto-commit on, each execution is submitted on its own, or rolled back when it
 * fails; with auto-commit off, one transaction spans the statements until commit or rollback.
 */
public class Connection implements java.sql.Connection {

	/**
	 * Starts true, so a new connection submits each execution on its own until
	 * setAutoCommit(false) is called.
	 */
	private boolean autoCommit = true;

	/**
	 * Set only by close and read only by isClosed.
	 */
	private boolean closed = false;

	/** The open transaction while auto-commit is off. */
	private String transcationId;

	/**
	 * Runs sql once for each parameter list; the results come back in the same order, a
	 * CachedRowSet for a query and the update count otherwise.
	 */
	@SuppressWarnings("unchecked")
	List<Object> execute(String sql, List<List<Object>> parameters) throws SQLException {
		StatusService statusService = StatusService.getInstance();
		// A null field means auto-commit is on or nothing has run since the last commit or
		// rollback, so a new transaction is started. The new id is stored only when auto-commit is
		// off, which lets the following statements join it; with auto-commit on, every call gets
		// its own id.
		String txid = transcationId;
		if (null == txid) {
			txid = statusService.startTranscation(null);
			if (!autoCommit) {
				transcationId = txid;
			}
		}
		try {
			// The route for the transaction supplies the SQL server's CID and NID. Those two
			// values pick the client pool that send uses below.
			Map<String, String> server = statusService.getRouterServerInfo(txid, ClientCache._BUSINESS_ID);
			RemoteCallInfo remoteCallInfo = new RemoteCallInfo();
			remoteCallInfo.setTranscationId(txid);
			// The SQL travels in the class-name slot and the parameter lists in the target-object
			// slot. A batch of three parameter sets, for example, is one message carrying a list
			// of three lists, answered by a list of three results.
			remoteCallInfo.setClassName(sql);
			remoteCallInfo.setTargetObject(parameters);
			TcpTransferInfo msgInfo = new TcpTransferInfo();
			msgInfo.setCmdId(Constants.SendType._OBJECT);
			// "1" makes the send synchronous, so send returns the server's reply. That reply
			// passes through ExceptUtil.dealException with the transaction id before it is cast to
			// the result list.
			msgInfo.setIsSync("1");
			msgInfo.setSequence(GeneralUtils.generalDateSequence());
			msgInfo.setObject(remoteCallInfo);
			List<Object> results = (List<Object>) ExceptUtil.dealException(txid,
					ClientMsgSendFactory.send("server", server.get("CID"), server.get("NID"), msgInfo));
			// The submit comes only after the results have arrived. Any exception in the try
			// block, including one from throwE on the submit reply, reaches the catch below.
			if (autoCommit) {
				ExceptUtil.throwE(txid, statusService.submitTranscation(txid));
			}
			return results;
		} catch (Exception e) {
			// With auto-commit off, the transaction stays open after a failure, leaving commit or
			// rollback to the caller. Every exception is wrapped in a SQLException that keeps its
			// message and cause.
			if (autoCommit) {
				statusService.rollBackTranscation(txid);
			}
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public Statement createStatement() throws SQLException {
		return new Statement(this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return new PreparedStatement(this, sql);
	}

	/** Switching auto-commit on commits the open transaction. */
	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Only a switch from off to on commits; setting the same value again just reassigns the
		// flag. If commit throws, the flag keeps its old value.
		if (autoCommit && !this.autoCommit) {
			commit();
		}
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}

	@Override
	public void commit() throws SQLException {
		// Does nothing when no statement has run since auto-commit was switched off or since the
		// last commit or rollback.
		if (null != transcationId) {
			String txid = transcationId;
			// The field is cleared before the submit, so even when the submit fails the connection
			// holds no transaction and the next execute starts a fresh one.
			transcationId = null;
			try {
				ExceptUtil.throwE(txid, StatusService.getInstance().submitTranscation(txid));
			} catch (Exception e) {
				throw new SQLException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void rollback() throws SQLException {
		// The field is cleared only after rollBackTranscation returns. If that call throws, the id
		// stays recorded.
		if (null != transcationId) {
			StatusService.getInstance().rollBackTranscation(transcationId);
			transcationId = null;
		}
	}

	/** An open transaction is rolled back. */
	@Override
	public void close() throws SQLException {
		// The rollback runs before the flag is set, so if it throws, the connection is not marked
		// closed.
		rollback();
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		// A fixed answer; setReadOnly below is unsupported.
		return false;
	}

	/**
	 * The connection keeps no warnings, so there is nothing to clear; getWarnings throws.
	 */
	@Override
	public void clearWarnings() throws SQLException {
	}

	/**
	 * Each method from here to the end throws the SQLException built by Statement.unsupported().
	 * The two setClientInfo overloads are the exception: they throw SQLClientInfoException, as
	 * their signatures require.
	 */
	public CallableStatement prepareCall(String sql) throws SQLException { throw Statement.unsupported(); }
	public String nativeSQL(String sql) throws SQLException { throw Statement.unsupported(); }
	public DatabaseMetaData getMetaData() throws SQLException { throw Statement.unsupported(); }
	public void setReadOnly(boolean readOnly) throws SQLException { throw Statement.unsupported(); }
	public void setCatalog(String catalog) throws SQLException { throw Statement.unsupported(); }
	public String getCatalog() throws SQLException { throw Statement.unsupported(); }
	public void setTransactionIsolation(int level) throws SQLException { throw Statement.unsupported(); }
	public int getTransactionIsolation() throws SQLException { throw Statement.unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw Statement.unsupported(); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException { throw Statement.unsupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw Statement.unsupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw Statement.unsupported(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw Statement.unsupported(); }
	public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw Statement.unsupported(); }
	public void setHoldability(int holdability) throws SQLException { throw Statement.unsupported(); }
	public int getHoldability() throws SQLException { throw Statement.unsupported(); }
	public Savepoint setSavepoint() throws SQLException { throw Statement.unsupported(); }
	public Savepoint setSavepoint(String name) throws SQLException { throw Statement.unsupported(); }
	public void rollback(Savepoint savepoint) throws SQLException { throw Statement.unsupported(); }
	public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw Statement.unsupported(); }
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw Statement.unsupported(); }
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw Statement.unsupported(); }
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException { throw Statement.unsupported(); }
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw Statement.unsupported(); }
	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw Statement.unsupported(); }
	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw Statement.unsupported(); }
	public Clob createClob() throws SQLException { throw Statement.unsupported(); }
	public Blob createBlob() throws SQLException { throw Statement.unsupported(); }
	public NClob createNClob() throws SQLException { throw Statement.unsupported(); }
	public SQLXML createSQLXML() throws SQLException { throw Statement.unsupported(); }
	public boolean isValid(int timeout) throws SQLException { throw Statement.unsupported(); }
	public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public String getClientInfo(String name) throws SQLException { throw Statement.unsupported(); }
	public Properties getClientInfo() throws SQLException { throw Statement.unsupported(); }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw Statement.unsupported(); }
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw Statement.unsupported(); }
	public void setSchema(String schema) throws SQLException { throw Statement.unsupported(); }
	public String getSchema() throws SQLException { throw Statement.unsupported(); }
	public void abort(Executor executor) throws SQLException { throw Statement.unsupported(); }
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw Statement.unsupported(); }
	public int getNetworkTimeout() throws SQLException { throw Statement.unsupported(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { throw Statement.unsupported(); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw Statement.unsupported(); }
}
