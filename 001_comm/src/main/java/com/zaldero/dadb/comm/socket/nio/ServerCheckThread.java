/*
 * Keeps at most one probing thread for each (cid, nid) node, recorded in a static map of maps
 * guarded by the class lock. Every 100 ms a thread tries a TCP connect to its ip:port. When the
 * connect succeeds, it rebuilds or loads the node's pool through TCPClientProviderFactory and
 * stops; while the connect fails, it closes the matching provider. serverAlive reports false while
 * a node still has a probe running, and each thread removes its own entry when it stops, so a
 * later check can start a new probe.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 检测服务端是否存活，并自动清理无效的连接池
 */
public class ServerCheckThread extends Thread{

	private String cid;
	private String nid;
	private String serverIp;
	private int port;

	/**
	 * No entry means no probe is in progress, so the node is treated as usable. For example,
	 * check("g1","n1",...) makes serverAlive("g1","n1") false until that probe ends, while
	 * serverAlive("g1","n2") stays true.
	 */
	public   static synchronized boolean serverAlive(String cid,String nid){
		if(!map.containsKey(cid)){//该分组未在检测中
			return true;
		}else{//存在cid分组情况
			if(!map.get(cid).containsKey(nid)){//存在cid分组，但该节点未在检测中
				return true;
			}else{//该节点正在检测中，直接返回失败
				return false;
			}
		}
	}
	
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getNid() {
		return nid;
	}
	public void setNid(String nid) {
		this.nid = nid;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	/**
	 * Private so that threads are created only through check, which also records them in map.
	 */
	private ServerCheckThread(){}
	
	/**
	 * Maps group id to node id to the running probe; every access holds the ServerCheckThread
	 * class lock.
	 */
	private static Map<String,Map<String,Thread>> map = new HashMap<>();
	
	/**
	 * A call for a node that is already being probed does nothing, even with a different ip or
	 * port.
	 */
	public static synchronized void check(String cid,String nid,String serverIp,int port){
		Map<String,Thread> cidmap =  map.get(cid);
		if(null==cidmap){
			ServerCheckThread serverCheckThread = new ServerCheckThread();
			serverCheckThread.setCid(cid);
			serverCheckThread.setNid(nid);
			serverCheckThread.setServerIp(serverIp);
			serverCheckThread.setPort(port);
			serverCheckThread.setDaemon(true);
			serverCheckThread.start();
			cidmap = new HashMap<>();
			cidmap.put(nid, serverCheckThread);
			map.put(cid, cidmap);
			
		}else{
			if(!cidmap.containsKey(nid)){
				ServerCheckThread serverCheckThread = new ServerCheckThread();
				serverCheckThread.setCid(cid);
				serverCheckThread.setNid(nid);
				serverCheckThread.setServerIp(serverIp);
				serverCheckThread.setPort(port);	
				serverCheckThread.setDaemon(true);
				serverCheckThread.start();
				cidmap.put(nid, serverCheckThread);
			}
		}
	}
	
	/**
	 * Only raises the stop flag; the thread sees it at its next loop test, up to one 100 ms sleep
	 * later. An empty group is dropped here.
	 */
	public static synchronized void remove(String cid,String nid){
		if(map.containsKey(cid)){
			ServerCheckThread thread = (ServerCheckThread) map.get(cid).remove(nid);
			if(null!=thread){
				// Another instance's private field can be written from within the same class;
				// volatile makes the running thread see the change.
				thread.isInterrupt = true;
			}
			if(map.get(cid).size()==0){
				map.remove(cid);
			}
		}
	}
	
	private LinkedBlockingQueue<String> list = new LinkedBlockingQueue<>(); 
	private volatile boolean isInterrupt = false;
	
	@Override
	public void run() {
		while(!isInterrupt){
			try {
				boolean isAlive = isValid();
				if(isAlive){
					try {
						System.out.println("开始创建......"+cid + ":" + nid);
						 System.out.println("cid | nid: " + cid + "|" + nid + ", ip:port = "+serverIp+":" +port+ ", is valid...");
						TCPClientProvider provider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(cid, nid);
						if(null!=provider){
							// The pool is rebuilt only if the provider still points at the address
							// this probe checked; a provider for another address is left alone.
							if(provider.getServerIp().equals(serverIp) && provider.getServerPort() == port){
								provider.createProvider();
							}
						}else{
							// No pool exists yet for the node, so one is loaded for this address.
							TCPClientProviderFactory.loadPool(cid, nid, serverIp, port);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set even when rebuilding threw, so a reachable server ends the probe after
					// one attempt.
					isInterrupt = true;
				}else{
					try {
						TCPClientProvider provider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(cid, nid);
						if(null!=provider){
							if(provider.getServerIp().equals(serverIp) && provider.getServerPort() == port){
								// Closes the pool once; later failed probes find it closed and
								// skip.
								if(!provider.isClosed()){
									provider.closeProvider();
								}
							}else{
								// The provider now targets another address, so this probe stops.
								// With no provider at all, it keeps probing.
								isInterrupt = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(isInterrupt){
					//防止内存溢出，清理无效的连接信息
					synchronized (ServerCheckThread.class) {
						// remove(nid, this) deletes the entry only while it still maps to this
						// thread, so a newer probe registered for the same node is kept.
						map.get(cid).remove(nid, this);
						if(map.get(cid).isEmpty()){
							map.remove(cid);
						}
					}
				}
			} catch (Exception e) {
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public  boolean isValid(){
		SocketChannel socketchannel = null;
		try{ 
	        // The channel is blocking by default, so connect returns only once the connection is
	        // made, and throws if it is refused or fails.
	        socketchannel = SocketChannel.open(); 
	        SocketAddress remote = new InetSocketAddress(serverIp,  port);
			socketchannel.connect(remote);
	        socketchannel.configureBlocking(false);     
	        socketchannel.finishConnect();
	        // The probe connection is closed at once, because only reaching the server matters.
	        socketchannel.socket().close();
	        return true;
		}catch (Exception e) {
			// Closes the channel on failure so that no descriptor is left open.
			if(null!=socketchannel){
				try {
					socketchannel.close();
				} catch (Exception e1) {
				}
			}
			return false;
		}
	}

}
