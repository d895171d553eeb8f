package com.zaldero.dadb.comm.socket.serial;

import com.zaldero.dadb.comm.socket.info.MsgEvent;

import java.io.ObjectInputFilter;

public interface Serial {

	/**
	 * The classes a message may be read into: the message model, and the JDK's own collections,
	 * numbers, dates, SQL values and row sets. Any other class in the bytes is refused.
	 */
	ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
			"com.zaldero.dadb.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;javax.sql.**;com.sun.rowset.**;!*");

	public byte[] encode(MsgEvent msgEvent);
	
	public MsgEvent decoder(byte[] bytes);
}
