/*
 * Worker side of the server: each instance loops taking selection keys from its port's queue and
 * then reads a request or writes a response. Reads go through the shared TCPProtocolImpl. Once the
 * declared length has fully arrived, the request goes to service.dealWithRecvMsg, the answer is
 * attached to the key, and the key is switched to write interest. A write sends that answer behind
 * a 4-byte length over one or more write events, tracking progress per key in two static maps, and
 * then switches the key back to reads.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;
import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

class ServerProcessThread implements Runnable {

	private  int port = 0;
	private SelectionKey key = null;
	private BaseServerService service;
	private boolean daemon = false;
	private Serial serial = null;

	public ServerProcessThread(int port) {
		this.port = port;
	}

	// one queue a listening port, so that each server's workers take only its own keys
	private static Map<Integer,LinkedBlockingQueue<SelectionKey>> keys = new ConcurrentHashMap<Integer, LinkedBlockingQueue<SelectionKey>>();
	
	/**
	 * computeIfAbsent creates the queue atomically on first use, so the selector thread and the
	 * workers of a port always share one queue.
	 */
	private static LinkedBlockingQueue<SelectionKey> keys(int port){
		return keys.computeIfAbsent(port, p -> new LinkedBlockingQueue<SelectionKey>());
	}
	
	public static void putSelectKey(SelectionKey key){
		// An accepted socket's local port is the server's listening port, so the key lands in the
		// queue that this server's workers read.
		keys(((SocketChannel) key.channel()).socket().getLocalPort()).add(key);
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public ServerProcessThread(BaseServerService service, Serial serial, int port) {
		this.service = service;
		this.serial = serial;
		this.port = port;
	}

	public SelectionKey getKey() {
		return key;
	}

	public void setKey(SelectionKey key) {
		this.key = key;
	}
	
	/**
	 * One protocol instance is shared by the workers of every port, and its read progress is
	 * queried and cleared by key.
	 */
	static TCPProtocolImpl protocol = new TCPProtocolImpl(1024);
	
	/**
	 * Total bytes to send for the response pending on each key, including the 4-byte header.
	 */
	static Map<SelectionKey,Long> needWrittenSizeMap = new ConcurrentHashMap<SelectionKey, Long>();
	/**
	 * Bytes already sent for that response; both entries are removed once the two counts meet.
	 */
	static Map<SelectionKey,Long> writtenSizeMap = new ConcurrentHashMap<SelectionKey, Long>();
	
	public void run() {
		while (true) {
			try {
				// take blocks until the selector thread queues a key for this port.
				SelectionKey selectionKey = keys(port).take();
				if (selectionKey.isReadable()) {
					SocketChannel socketChannel = null;
					try {
						MsgEvent reqMsgEvent = null;
						try {
							// A failed read closes the socket and discards the key's partial-read
							// state.
							reqMsgEvent = protocol.handleRead(selectionKey, serial);
						} catch (Exception ex) {
							socketChannel = (SocketChannel) selectionKey.channel();
							socketChannel.socket().close();
							protocol.remove(selectionKey);
						}
						int count = protocol.getLength(selectionKey);
						int current = protocol.getCurrLength(selectionKey);
						// Only a fully received message is handled, for example a declared length
						// of 200 with all 200 bytes read.
						if(count>0&&count==current){
							protocol.remove(selectionKey);
							
							//处理数据
							Object o = service.dealWithRecvMsg(reqMsgEvent.getObject());
							//处理完成后，保存
							MsgEvent rspMsgEvent = new MsgEvent();
							rspMsgEvent.setObject(o);
							
							//将处理后的结果反馈客户端
							selectionKey.attach(rspMsgEvent);
							//触发写事件
							SelectionKeyOps.interestWriteOps(selectionKey);								
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Throwable e) {
						e.printStackTrace();
						// Any other error while handling the request re-enables reads on the
						// connection.
						SelectionKeyOps.interestReadOps(selectionKey);
					}
				}else if (selectionKey.isWritable()) {
					//处理写事件
					try {
						// On the first write event, the attachment is the MsgEvent left by the
						// read path; on later events it is the ByteBuffer attached below.
						Object o = selectionKey.attachment();
						if(o instanceof MsgEvent){
							MsgEvent rspMsgEvent = (MsgEvent) o;
							selectionKey.attach(null);
							
							byte[] bytes = serial.encode(rspMsgEvent);
							
							// The frame is a 4-byte length followed by the payload: a 100-byte
							// encoding yields a 104-byte array whose first 4 bytes hold 100.
							byte[] sizearr = TCPProtocolImpl.intToBytes(bytes.length);
							byte[] temp = new byte[bytes.length + 4];
							System.arraycopy(sizearr, 0, temp, 0, 4);
							System.arraycopy(bytes, 0, temp, 4, bytes.length);
							//将本次需要write的数据长度加入needWrittenSizeMap
							needWrittenSizeMap.put(selectionKey, bytes.length+4L);
							// Starting the count at 0 lets the sum below work on the first pass.
							writtenSizeMap.put(selectionKey, 0L);
							//使用ByteBuffer作为IO参数使用
							ByteBuffer bb = ByteBuffer.wrap(temp);
							selectionKey.attach(bb);
						}
						long localWrittenSize = protocol.handleWrite(selectionKey);
						// Adds this pass's count. For example, 60 of 104 bytes leaves the total
						// short, so OP_WRITE is requested again; a later pass writing 44 reaches
						// 104 and finishes.
						writtenSizeMap.put(selectionKey, writtenSizeMap.get(selectionKey)+ localWrittenSize);
						//若writtenSizeMap里的已写入大小小于needWrittenSizeMap里的本次需要写入的数据大小,继续监听写事件
						if (writtenSizeMap.get(selectionKey) < needWrittenSizeMap.get(selectionKey)) {
							SelectionKeyOps.interestWriteOps(selectionKey);
						}else{
							//remove,注意防止内存爆了。
							writtenSizeMap.remove(selectionKey);
							needWrittenSizeMap.remove(selectionKey);
							// o is the attachment read at the start of this pass, so the buffer is
							// cleared only when the last chunk went out on a later event.
							if(o instanceof ByteBuffer){
								ByteBuffer bb = (ByteBuffer)o;
								//关键点，此处防止内存爆了，内存主要增加了此变量
								bb.clear();
							}
							selectionKey.attach(null);
							//触发read事件
							SelectionKeyOps.interestReadOps(selectionKey);	
						}
					} catch (Exception e) {
						if(e instanceof IOException){
							// An IO error leaves the connection unusable, so the key is cancelled
							// and the channel closed instead of re-arming any interest.
							selectionKey.cancel();
							SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
							try {
								socketChannel.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}else{
							e.printStackTrace();
							SelectionKeyOps.interestReadOps(selectionKey);
						}
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {Thread.sleep(1);} catch (Exception e) {}
		}
	}
	
	/**
	 * Probes the peer with one urgent byte; if sending it throws, the socket is closed.
	 */
	public void isValid(SelectionKey key){
		SocketChannel socketchannel = (SocketChannel)key.channel();
		try {
			Socket socket = socketchannel.socket();
			if(!socket.isClosed()){
				socket.setOOBInline(false);
				socket.sendUrgentData(0);//Send the byte by TCP
			}
		} catch (Exception e) {
			close(key);
		}
		await();
	}
	
	public void await(){
		
		return ;
	}

	/**
	 * Closes only the socket; the key and the protocol state are left untouched.
	 */
	private void close(SelectionKey key) {
		try {
			SocketChannel socketChannel = (SocketChannel) key.channel();
			socketChannel.socket().close();
		} catch (IOException ex2) {

		}
	}
}
