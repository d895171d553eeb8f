package com.ai.appframe2.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the application framework's session manager, which is not part of this repository:
 * it knows the user signed in on the current thread. Nothing signs in through the framework here,
 * so there is no user on any thread.
 */
public class SessionManager {

	private static ThreadLocal<User> user = new ThreadLocal<User>();

	/** The user signed in on the current thread, or null. */
	public static User getUser() {
		return user.get();
	}

	/** A signed-in user and the attributes the application keeps for the session. */
	public static class User {
		private Map<String, Object> attrs = new HashMap<String, Object>();

		public Map<String, Object> getAttrs() {
			return attrs;
		}
	}
}
