/*
 * Starts a non-blocking TCP server on a port and routes each decoded request to the subclass's
 * dealWithRecvMsg, whose return value goes back to the client. Every service overload builds a
 * ServerProcessHandler, whose constructor starts the worker threads, then runs its accept and
 * select loop on a new daemon thread. All of those threads are daemons, so a non-daemon
 * ThreadAlive is also started to keep the process from exiting. The overloads without a daemon
 * flag always start it, and the others only when daemon is true.
 */
package com.zaldero.dadb.comm.socket.ifaces;

import com.zaldero.dadb.comm.socket.nio.ServerProcessHandler;
import com.zaldero.dadb.comm.socket.serial.Serial;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

public abstract class BaseServerService {

	/**
	 * Called from the pool of worker threads once a whole request has arrived, so several calls
	 * can run at once. The returned object is wrapped in a MsgEvent, serialized and written back
	 * on the same connection.
	 */
	public abstract Object dealWithRecvMsg(Object msg);

	/**
	 * 开启服务端，并注册服务处理器，默认使用自带的kyro序列化工具，服务处理最大线程数为100
	 * 
	 * @param port
	 */
	public void service(int port) {
		Serial serial = new KryoImpl();
		// The constructor itself starts 100 worker threads, before the listening socket is bound
		// in run.
		ServerProcessHandler runnable = new ServerProcessHandler(port, 100, serial, this);
		runnable.setBufferSize(1024);
		runnable.setDaemon(true);
		Thread thread = new Thread(runnable);
		// The listener and its workers are all daemon threads, which is why ThreadAlive is needed
		// below.
		thread.setDaemon(true);
		thread.start();
		ThreadAlive threadAlive = new ThreadAlive();
		threadAlive.start();
	}

	/**
	 * 开启服务端，并注册服务处理器
	 * 
	 * @param port
	 *            监听端口
	 * @param serial
	 *            序列化处理，为空时使用kryo序列化工具
	 * @param maxprocess
	 *            最大处理线程数
	 * @param buffer
	 *            缓冲区大小
	 * @param daemon
	 *            为true时启动保持进程存活的线程
	 */
	public void service(int port, Serial serial, int maxprocess, int buffer, boolean daemon) {
		if (null == serial) {
			serial = new KryoImpl();
		}
		ServerProcessHandler runnable = new ServerProcessHandler(port, maxprocess, serial, this);
		runnable.setMaxsize(maxprocess);
		runnable.setBufferSize(buffer);
		runnable.setDaemon(daemon);
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		// With daemon false no keep-alive thread is started, so the JVM stays up only while some
		// other non-daemon thread is running.
		if(daemon){
			ThreadAlive threadAlive = new ThreadAlive();
			threadAlive.start();
		}
	}

	/**
	 * 开启服务端，并注册服务处理器，serial为空时使用系统kryo序列化工具
	 * 
	 * @param port
	 * @param serial
	 * @param maxprocess
	 * @param size
	 */
	public void service(int port, Serial serial, int maxprocess, int size) {
		if (null == serial) {
			serial = new KryoImpl();
		}
		ServerProcessHandler runnable = new ServerProcessHandler(port, maxprocess, serial, this);
		runnable.setMaxsize(maxprocess);
		runnable.setBufferSize(size);
		runnable.setDaemon(true);
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		ThreadAlive threadAlive = new ThreadAlive();
		threadAlive.start();
	}

	/**
	 * 开启服务端，并注册服务处理器
	 * 
	 * @param port
	 *            监听端口
	 * @param serial
	 *            序列化处理，为空时使用kryo序列化工具
	 * @param maxprocess
	 *            最大处理线程数
	 * @param daemon
	 *            为true时启动保持进程存活的线程
	 */
	public void service(int port, Serial serial, int maxprocess, boolean daemon) {
		if (null == serial) {
			serial = new KryoImpl();
		}
		ServerProcessHandler runnable = new ServerProcessHandler(port, maxprocess, serial, this);
		runnable.setMaxsize(maxprocess);
		runnable.setBufferSize(1024);
		runnable.setDaemon(daemon);
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		if(daemon){
			ThreadAlive threadAlive = new ThreadAlive();
			threadAlive.start();
		}
	}

	/**
	 * 非守护线程，保持进程存活
	 */
	public class ThreadAlive extends Thread{
		@Override
		public void run() {
			try {
				// Sleeps for Long.MAX_VALUE milliseconds, effectively forever; an interrupt ends
				// the thread quietly.
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
			}
		}
		
	}
}
