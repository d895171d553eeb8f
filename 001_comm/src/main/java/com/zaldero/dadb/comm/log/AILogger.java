package com.zaldero.dadb.comm.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error and debug logging over a JDK logger; debug is the JDK's FINE level.
 */
public class AILogger {

	private Logger logger;

	AILogger(Logger logger) {
		this.logger = logger;
	}

	public void error(String msg) {
		logger.severe(msg);
	}

	public void error(String msg, Throwable throwable) {
		logger.log(Level.SEVERE, msg, throwable);
	}

	public void debug(String msg) {
		logger.fine(msg);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}
}
