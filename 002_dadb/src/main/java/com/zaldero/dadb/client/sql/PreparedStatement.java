/*
 * Collects positional parameters for one SQL text and hands them to Connection.execute. A single
 * execute sends the current parameter list; executeBatch sends every list stored by addBatch in
 * one call. Results come back in the same order, and the update counts are unboxed into an int
 * array. Only setObject(int, Object), setInt and setString store values; the other setters,
 * execute() and clearParameters all throw.
 */
package com.zaldero.dadb.client.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A prepared statement of the client's Connection. The parameters set go to the SQL server with
 * the SQL; addBatch keeps them as one entry of the batch, and executeBatch sends all entries at
 * once.
 */
public class PreparedStatement extends Statement implements java.sql.PreparedStatement {

	/**
	 * Fixed at construction; every execute sends this text unchanged.
	 */
	private String sql;

	/**
	 * Index 0 holds JDBC parameter 1. Any gap left by setting a higher index first stays null.
	 */
	private List<Object> parameters = new ArrayList<Object>();

	/**
	 * One entry per addBatch call, each entry a parameter list of its own.
	 */
	private List<List<Object>> batch = new ArrayList<List<Object>>();

	PreparedStatement(Connection connection, String sql) {
		super(connection);
		this.sql = sql;
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// Pads with nulls up to the requested position, then overwrites it. Setting parameter 3 on
		// an empty list gives [null, null, x]. Setting a lower index later keeps the length. An
		// index of 0 or below reaches set(-1), which throws IndexOutOfBoundsException.
		while (parameters.size() < parameterIndex) {
			parameters.add(null);
		}
		parameters.set(parameterIndex - 1, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		// The int is boxed to an Integer and stored like any other object.
		setObject(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		setObject(parameterIndex, x);
	}

	@Override
	public void addBatch() throws SQLException {
		// The current list itself becomes the batch entry, and a new empty list replaces it. Later
		// setters therefore cannot change the stored entry, and the next entry starts with no
		// parameters.
		batch.add(parameters);
		parameters = new ArrayList<Object>();
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// Sends one parameter list and returns the first result cast to ResultSet. Parameters are
		// not cleared afterwards, so the next execute sends the same values unless they are
		// overwritten.
		return (ResultSet) connection.execute(sql, Collections.singletonList(parameters)).get(0);
	}

	@Override
	public int executeUpdate() throws SQLException {
		// The same single-list call, but the first result is cast to Integer and unboxed. A query
		// here, whose result is a row set, fails with ClassCastException.
		return (Integer) connection.execute(sql, Collections.singletonList(parameters)).get(0);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// An empty batch returns at once, without starting a transaction or sending anything.
		if (batch.isEmpty()) {
			return new int[0];
		}
		List<Object> results = connection.execute(sql, batch);
		// The batch is reset only after execute returns, so a failed executeBatch keeps its
		// entries.
		batch = new ArrayList<List<Object>>();
		// One count per result, in order: three entries answered with [1, 0, 2] return {1, 0, 2}.
		int[] counts = new int[results.size()];
		for (int i = 0; i < counts.length; i++) {
			counts[i] = (Integer) results.get(i);
		}
		return counts;
	}

	/**
	 * Every method from here to the end throws the SQLException built by the inherited
	 * unsupported(). This includes clearParameters, so the parameter list is replaced only by
	 * addBatch.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException { throw unsupported(); }
	public void setBoolean(int parameterIndex, boolean x) throws SQLException { throw unsupported(); }
	public void setByte(int parameterIndex, byte x) throws SQLException { throw unsupported(); }
	public void setShort(int parameterIndex, short x) throws SQLException { throw unsupported(); }
	public void setLong(int parameterIndex, long x) throws SQLException { throw unsupported(); }
	public void setFloat(int parameterIndex, float x) throws SQLException { throw unsupported(); }
	public void setDouble(int parameterIndex, double x) throws SQLException { throw unsupported(); }
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { throw unsupported(); }
	public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported(); }
	public void setDate(int parameterIndex, Date x) throws SQLException { throw unsupported(); }
	public void setTime(int parameterIndex, Time x) throws SQLException { throw unsupported(); }
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
	public void clearParameters() throws SQLException { throw unsupported(); }
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
	public boolean execute() throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
	public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported(); }
	public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported(); }
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw unsupported(); }
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw unsupported(); }
	public void setURL(int parameterIndex, java.net.URL x) throws SQLException { throw unsupported(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported(); }
	public void setNString(int parameterIndex, String value) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported(); }
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw unsupported(); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
}
