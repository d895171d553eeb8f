/*
 * Owns the listening socket of one server. The constructor starts maxsize ServerProcessThread
 * workers for this port, and run binds the port and loops on a Selector. Accepted connections are
 * registered for reads. Each ready read or write key has that interest bit cleared and is handed
 * to the workers through ServerProcessThread.putSelectKey, and the workers re-arm interest through
 * SelectionKeyOps when they are done. A failure while opening or binding ends the whole process.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;
import com.zaldero.dadb.comm.socket.serial.Serial;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class ServerProcessHandler implements Runnable {

	private Serial serial = null;
	private int port;
	private BaseServerService  service;
	private int maxsize = 200;
	private int	bufferSize = 512 * 1024;
	private boolean daemon = false;

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	/**
	 * A null serial falls back to Kryo. The worker count is fixed from the maxsize argument,
	 * because newWorks runs inside the constructor.
	 */
	public  ServerProcessHandler(int port,int maxsize,Serial serial,  BaseServerService  service) {
		if(null==serial){
			serial = new KryoImpl();
		}
		this.maxsize = maxsize;
		this.port = port;
		this.service = service;
		this.serial = serial;
		newWorks();
	}
	
	public  ServerProcessHandler(int port,int maxsize, Serial serial,   BaseServerService  service,int bufferSize) {
		if(null==serial){
			serial = new KryoImpl();
		}
		this.maxsize = maxsize;
		this.port = port;
		this.service = service;
		this.serial = serial;
		this.bufferSize = bufferSize;
		newWorks();
	}
	
	/**
	 * Each worker shares this handler's service and serial and drains only this port's queue. For
	 * example, port 9000 with maxsize 100 gives 100 daemon threads, all taking from the 9000
	 * queue.
	 */
	public void newWorks(){
		for (int i = 0; i < maxsize; i++) {
			ServerProcessThread runable = new ServerProcessThread(service,serial,port);
			runable.setDaemon(true);
			Thread thread = new Thread(runable);
			thread.setDaemon(true);
			thread.start();
		}
	}

	public void run() {
		try {
			Selector selector = Selector.open();
			ServerSocketChannel serversocket = ServerSocketChannel.open();
			SocketAddress endpoint = new InetSocketAddress(port);
			serversocket.socket().bind(endpoint);
			serversocket.configureBlocking(false);
			serversocket.register(selector, SelectionKey.OP_ACCEPT);
			while (true) {
				// Waits at most 10 ms, so the loop comes back regularly and also sees interest
				// changes made by workers.
				if (selector.select(10) > 0) {
					Iterator<SelectionKey> keyIt = selector.selectedKeys().iterator();
					while (keyIt.hasNext()) {
						try {
							SelectionKey key = keyIt.next();
							// The key must be removed from the selected set, or the same event
							// would be processed again after the next select.
							keyIt.remove();
							if (key.isValid()) {
								if (key.isAcceptable()) {
									// 有客户端连接请求时
									// 获取服务器端channel
									ServerSocketChannel _serverSocketChannel = (ServerSocketChannel) key.channel();
									SocketChannel socketChannel = _serverSocketChannel.accept();
									Socket socket = socketChannel.socket();
									// Linger 0 makes close reset the connection at once and drop
									// any unsent data.
									socket.setSoLinger(true, 0);
									socketChannel.configureBlocking(false);
									socketChannel.register(selector, SelectionKey.OP_READ);
								} else if (key.isValid() && key.isReadable()) {
									// Clearing OP_READ stops the selector from reporting this key
									// again while a worker is still reading it, so the key is not
									// handed to a second worker.
									key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);//先取消掉
									ServerProcessThread.putSelectKey(key); //添加到处理队列中
								} else if (key.isValid() && key.isWritable()) {
									// Likewise for writes: the worker re-enables OP_WRITE itself
									// if the response is not fully sent.
									key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
									ServerProcessThread.putSelectKey(key);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Thread.sleep(1); //释放cpu
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure outside the per-key handling, such as the port already being in use,
			// stops the JVM with status 1.
			System.exit(1);
			
		}
	}

	public int getMaxsize() {
		return maxsize;
	}

	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

}
