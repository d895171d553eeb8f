/*
 * Keeps one process-wide Selector and a daemon poller that wakes threads waiting for replies on
 * short connections. getSelector opens the selector lazily under the class lock and, on the first
 * open, starts the poller through running. A waiting thread puts its SelectionKey in the shared
 * map with a zero-permit Semaphore and blocks on it. The poller calls selectNow every millisecond;
 * when a mapped key is readable and a thread is queued on its semaphore, it clears read interest,
 * drops the map entry and releases one permit.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.thread.DADBThreadFactory;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;

public class ShortTCPClientThread implements Runnable {
	
	private static volatile Selector selector = null;
	private static ExecutorService exec;
	
	static{
		exec = Executors.newCachedThreadPool(DADBThreadFactory.getFactory());
	}

	public static Selector getSelector() {
		// The check is repeated under the class lock so only one selector is opened, and a closed
		// one is replaced; if Selector.open fails, the exception is dropped and the old value,
		// possibly null, is returned.
		if (null == selector || !selector.isOpen()) {
				synchronized (ShortTCPClientThread.class) {
					if (null == selector || !selector.isOpen()) {
						try {
							selector = Selector.open();
							ShortTCPClientThread.running();
							
						} catch (IOException e) {
						}

					}
				}
		}
		return selector;
	}
	
	private static volatile ConcurrentHashMap<SelectionKey, Semaphore> selectableChannelMap = new ConcurrentHashMap<SelectionKey, Semaphore>();

	public static ConcurrentHashMap<SelectionKey, Semaphore> getSelectableChannelMap() {
		return selectableChannelMap;
	}

	public static void setSelectableChannelMap(ConcurrentHashMap<SelectionKey, Semaphore> selectableChannelMap) {
		ShortTCPClientThread.selectableChannelMap = selectableChannelMap;
	}
	
	public static  void addToSelectableChannelList(SelectionKey selectionKey) {
		// Zero permits, so the waiter's tryAcquire blocks until the poller releases; adding the
		// same key again replaces its entry.
		Semaphore semaphore = new Semaphore(0);
		selectableChannelMap.put(selectionKey, semaphore);
	}
	
	private static volatile boolean isRunning = false;
	private ShortTCPClientThread(){}
	public static void running(){
		
		// Called from getSelector inside the class lock, so the poller starts once; the factory
		// attributes are set before execute so they are in place when the pool asks the factory
		// for the thread.
		if(!isRunning){
			isRunning = true;
			ThreadPoolExecutor tfe=(ThreadPoolExecutor)exec;
			DADBThreadFactory dtf=(DADBThreadFactory)tfe.getThreadFactory();
			dtf.addAttribute("threadName", ShortTCPClientThread.class.getSimpleName());
			dtf.addAttribute("daemon", true);
			exec.execute(new ShortTCPClientThread());
		}
		
	}
	
	ReentrantLock  lock = new ReentrantLock();

	@Override
	public void run() {
		
		
		while (true) {
			try {

				int size = getSelector().selectNow();
				if (size > 0) {
					Set<SelectionKey> selectionKeys = selector.selectedKeys();
					Iterator<SelectionKey> iterator = selectionKeys.iterator();
					
					while (iterator.hasNext()) {
						SelectionKey selectionKey = iterator.next();
						iterator.remove();
						if (selectionKey.isReadable()) {
							// A readable key with no queued waiter is left alone with its interest
							// unchanged, so the next selectNow reports it again.
							Semaphore semaphore = selectableChannelMap.get(selectionKey);
							// wake the waiting reader and stop watching reads until it registers again
							if (null != semaphore && semaphore.getQueueLength() >= 1) {
								selectionKey.interestOps(selectionKey.interestOps() & (~SelectionKey.OP_READ));
								selectableChannelMap.remove(selectionKey);
								semaphore.release();
							} 

						} 
					}

				}
				
			} catch (Exception e) {
			}
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}

			
		}

	}
}
