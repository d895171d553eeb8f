/*
 * Holds one Session per SelectionKey in a static concurrent map. Each session records a
 * last-contact time and two counters used for heartbeat checks.
 */
package com.zaldero.dadb.comm.socket.nio;

import java.nio.channels.SelectionKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 心跳检测会话
 *
 */
public class Session {
	
	private String sessionId;
	
	private SelectionKey selectionKey;
	
	private long lastTime;//上一次链接时间

	private int times = 0;
	
	private int checktimes = 0;
	
	/**
	 * Starts a fresh record with times 1, checktimes 0 and the current time, replacing any earlier
	 * session for the same key.
	 */
	public static void putSession(SelectionKey selectionKey){
		Session session = new Session();
		session.setSelectionKey(selectionKey);
		session.setLastTime(System.currentTimeMillis());
		session.setTimes(1);
		session.setChecktimes(0);
		sessionMap.put(selectionKey,session);
		
	}
	
	
	
	/**
	 * Removing a key that has no session does nothing.
	 */
	public static void removeSession(SelectionKey selectionKey){
		sessionMap.remove(selectionKey);
	}
	
	/**
	 * Returns null for a key that has no session.
	 */
	public static Session getSession(SelectionKey selectionKey){
		return sessionMap.get(selectionKey);
	}
	public void setChecktimes(int checktimes) {
		this.checktimes = checktimes;
	}
	
	public Session() {
		
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public SelectionKey getSelectionKey() {
		return selectionKey;
	}

	public void setSelectionKey(SelectionKey selectionKey) {
		this.selectionKey = selectionKey;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	/**
	 * Keyed by the SelectionKey object itself, so an entry stays until removeSession is called for
	 * that key.
	 */
	private static Map<SelectionKey,Session> sessionMap = new ConcurrentHashMap<SelectionKey,Session>();

	public int getChecktimes() {
		return checktimes;
	}

}
