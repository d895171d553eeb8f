/*
 * Names and configures threads for the shared pool from attributes that the thread requesting a
 * new thread has stored beforehand. Each calling thread has its own attribute map, and newThread
 * clears that map after use, so the settings reach only the next thread created.
 */
package com.zaldero.dadb.comm.thread;

import com.zaldero.dadb.comm.cache.SystemConfigCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

public class DADBThreadFactory implements ThreadFactory {

	private ThreadLocal<Map<String, Object>> threadAttribute = new ThreadLocal<Map<String, Object>>() {

		@Override
		protected Map<String, Object> initialValue() {
			return Collections.synchronizedMap(new HashMap<String, Object>());
		}

	};

	public void addAttribute(String key, Object value) {
		threadAttribute.get().put(key, value);
	}

	private static DADBThreadFactory factory = new DADBThreadFactory();

	private DADBThreadFactory() {
	}

	public static DADBThreadFactory getFactory() {
		return factory;
	}

	@Override
	public Thread newThread(Runnable r) {
		ThreadGroup group = (ThreadGroup) threadAttribute.get().get(
				"threadGroup");

		Thread t = null;
		if (group != null) {
			t = new Thread(group, r);
		} else {
			t = new Thread(r);
		}

		String classSimpleName = (String) threadAttribute.get().get(
								"threadName");

		if (classSimpleName != null
				&& !classSimpleName.isEmpty()) {
			
			String threadFullName="DADB_"+SystemConfigCache.CURR_MODULE; 
			
			if(!SystemConfigCache.CURR_MODULE.equals("SERVER")){
				if(SystemConfigCache.CURR_MODULE.equals("STATUS")){
					threadFullName+="_";
				}else if(SystemConfigCache.CURR_MODULE.equals("CLIENT")){
					threadFullName+="_";
				} 
			}
			
			// Example: module CLIENT, group main, id 25 and name Worker give
			// DADB_CLIENT_main(25)_Worker; SERVER and any other module get no underscore, as in
			// DADB_SERVERmain(25)_Worker.
			threadFullName+=t.getThreadGroup().getName()+"("+ t.getId()+")"+"_";
			threadFullName+=classSimpleName;
			
			t.setName(threadFullName);
		}

		Boolean daemon = (Boolean) threadAttribute.get().get("daemon");
		if(daemon!=null){
			// Without a daemon attribute, the new thread keeps the daemon status that Thread gives
			// it from the thread creating it.
			t.setDaemon(daemon);
		}
		
		threadAttribute.get().clear();

		return t;
	}

}
