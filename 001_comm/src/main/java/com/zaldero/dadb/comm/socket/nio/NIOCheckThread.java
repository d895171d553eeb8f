/*
 * Loading the class starts two threads that rotate through a shared queue of TCPClientProvider
 * objects. Each thread takes one provider from the head, calls check on it and puts it back at the
 * tail, sleeping 1 ms between steps.
 */
package com.zaldero.dadb.comm.socket.nio;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 多线程检测:服务端是否存活状态
 *
 */
public class NIOCheckThread extends Thread{//服务端存活性检测
	
	/**
	 * Set after the threads start; the static block itself runs once per class load.
	 */
	public static volatile boolean isInitailed = false;
	
	static{
		if(!isInitailed){
			for (int i = 0;i < 2;i++) {
				NIOCheckThread thread = new NIOCheckThread();
				thread.start();
			}
			isInitailed = true;
		}
	}
	
	/**
	 * Providers join the rotation by being offered to this queue; a provider whose check throws is
	 * not offered back.
	 */
	public static ConcurrentLinkedQueue<TCPClientProvider> list = new ConcurrentLinkedQueue<>();
	
	@Override
	public void run() {
		while(true){
			try {
				TCPClientProvider tcpClientProvider = list.poll();
				if(null!=tcpClientProvider){
					tcpClientProvider.check();
					list.offer(tcpClientProvider);
					//线程睡眠释放cpu消耗
					Thread.sleep(1);
				}
			} catch (Exception e) {
			}
			// Also sleeps when the queue is empty, so idle threads poll about once a millisecond.
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	

}
