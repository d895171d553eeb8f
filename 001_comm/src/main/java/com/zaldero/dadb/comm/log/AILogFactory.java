package com.zaldero.dadb.comm.log;

import java.util.logging.Logger;

/**
 * Hands out loggers named after the class that asks for one; the JDK's logging does the work.
 */
public class AILogFactory {

	public static AILogger getLogger() {
		String className = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
		return new AILogger(Logger.getLogger(className));
	}
}
