/*
 * Base for background tasks: a subclass supplies execute, and a parameter map decides whether the
 * task first runs once on the calling thread, whether the pooled run loops, how long it sleeps
 * between passes and whether its thread is a daemon. service passes the thread name and the daemon
 * flag to the shared factory through that factory's per-thread attributes, then hands this object
 * to a cached pool, where run calls execute until interrupt is set.
 */
package com.zaldero.dadb.comm.thread;

import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class AbstractThread implements Runnable {

	private static AILogger logger = AILogFactory.getLogger();
	
	Map<String, Object> threadMap = null;

	/**
	 * Stays true only during service's optional first run on the caller's thread, which keeps that
	 * run to a single pass with no sleep.
	 */
	private boolean isFirst = true;

	protected volatile boolean interrupt = false;

	protected static ExecutorService exec = Executors
			.newCachedThreadPool(DADBThreadFactory.getFactory());

	public interface Constant {
		/** 睡眠时间，单位：毫秒 */
		String SLEEP_TIME = "SLEEP_TIME";

		/** 是否循环 */
		String IS_CYCLE = "IS_CYCLE";

		/** 是否第一次运行 */
		String IS_INIT_RUN = "IS_INIT_RUN";
		
		/** 线程为守护线程 */
		String IS_DEAMON = "IS_DEAMON";
	}

	/**
	 * 
	 * @param threadMap
	 *            线程参数（运行间隔、是否循环、是否开始执行等），为null时新建
	 */
	public AbstractThread(Map<String, Object> threadMap) {
		
		//加载线程名
		String simpleClassName=null;
		StackTraceElement[] stacks =  Thread.currentThread().getStackTrace();
		// Index 0 is getStackTrace and index 1 is this constructor, so index 2 is the constructor
		// that called it, usually the subclass's, whose simple name becomes the thread name.
		String className = stacks[2].getClassName();
		Class<?> klass=null;
		try {
			klass = Class.forName(className);
			simpleClassName=klass.getSimpleName();
		} catch (ClassNotFoundException e) {
			logger.error("ERROR: ",e);
		}
		if(simpleClassName==null){
			simpleClassName="DEFAULT";
		}

		if (threadMap == null) {
			threadMap = Collections
					.synchronizedMap(new HashMap<String, Object>());
		}
		
		threadMap.put("THREAD_NAME", simpleClassName);
		
		this.threadMap = threadMap;

	}

	/**
	 * 开始线程
	 * 
	 * 若需要在初次运行时，仅运行一遍，则要在execute中实现其逻辑
	 * 
	 * 若初次运行时，需要循环，则在execute循环之前循环
	 * 
	 * 该线程不一定一直存在
	 */
	public void service() {

		Object tempObj = threadMap.get(Constant.IS_INIT_RUN);

		if (null != tempObj) {
			Boolean isInitRun = (Boolean) tempObj;

			// 初次运行，在当前线程中执行一次
			if (isInitRun) {
				firstRun();
			}
		}

		isFirst = false;
		
		ThreadPoolExecutor executor =(ThreadPoolExecutor)exec;
		DADBThreadFactory factory = (DADBThreadFactory) executor.getThreadFactory();

		tempObj=threadMap.get(Constant.IS_DEAMON);
		if(tempObj!=null){
			// These are stored for the calling thread, because the pool creates a new thread on
			// the thread that calls execute, and the factory reads them there.
			factory.addAttribute("daemon", tempObj);
		}
		
		tempObj=threadMap.get("THREAD_NAME");
		if(tempObj!=null){
			factory.addAttribute("threadName", tempObj);
		}
		
		exec.execute(this);

	}

	/**
	 * 初次运行时逻辑
	 */
	public void firstRun() {
		run();
	}

	@Override
	public void run() {

		// a map without these runs execute once, with no sleep
		Object sleep = threadMap.get(Constant.SLEEP_TIME);
		int sleepTime = null == sleep ? 0 : (Integer) sleep;

		boolean isCycle = Boolean.TRUE.equals(threadMap.get(Constant.IS_CYCLE));

		// Looping needs IS_CYCLE set to true, a pooled run (isFirst false) and no interrupt;
		// setInterrupt(true) stops the loop after the current pass. SLEEP_TIME must be an Integer
		// in milliseconds.
		do {

			if (!interrupt) {
				try {
					execute();
				} catch (Exception ex) {
					// A failing pass is only logged, so a looping task keeps running.
					logger.error("ERROR",ex);
				}

				// 是否需要循环
				if (!isFirst) {
					if (isCycle) {
						try {
							Thread.sleep(sleepTime);
						} catch (Exception ex) {
						}
					}
				}

			}

		} while (isCycle&& !isFirst && !interrupt);

	}

	/** 每个线程不同执行逻辑 */
	public abstract void execute();

	public boolean isInterrupt() {
		return interrupt;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

}
