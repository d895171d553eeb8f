package com.zaldero.dadb.comm.log;

/**
 * A log message built up piece by piece; every getInstance starts an empty one.
 */
public class AILogBuffer {

	private StringBuilder buffer = new StringBuilder();

	public static AILogBuffer getInstance() {
		return new AILogBuffer();
	}

	public AILogBuffer append(String msg) {
		buffer.append(msg);
		return this;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
