/*
 * Routes a TcpTransferInfo request either to an in-process handler created by reflection or to a
 * TCP client, and the global SystemConfigCache.isLocalCall flag decides which on every call. sends
 * chooses the handler from the cid/nid pair, send chooses it from an mFlag of "status" or
 * "server", and sendByShortLink opens a one-off TCPClient to an explicit ip and port. The "status"
 * TCP path in send also drives failover: after an IOException in the CLIENT module it probes the
 * control server with isValid, and if that probe fails it releases MasterQueryThread's semaphore
 * so the thread searches for a new master.
 */
package com.zaldero.dadb.client.factory;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.thread.MasterQueryThread;
import com.zaldero.dadb.comm.cache.SystemConfigCache;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;
import com.zaldero.dadb.comm.socket.nio.TCPClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;

/**
 * Sends a request in-process when SystemConfigCache.isLocalCall is set, otherwise over TCP. Errors
 * are printed, and a failure returns null.
 */
public class ClientMsgSendFactory {
	
	/**
	 * Local calls ignore the network and pass the request to a handler's dealWithRecvMsg. Remote
	 * calls borrow a TCPClient for the cid/nid pair and close it in finally.
	 */
	public static TcpTransferInfo sends(String cid,String nid,TcpTransferInfo requestObj)
	{		
		TcpTransferInfo rspMsgInfo = null;
		if(SystemConfigCache.isLocalCall)
		{
			 try {
				 Class<?> klass = null;
				 // Only the exact pair "M_01"/"M_01" selects the first handler class. For example,
				 // cid "M_01" with nid "N_02" falls through to the second class.
				 if("M_01".equals(cid) && "M_01".equals(nid))
					 klass = Class.forName("com.asiainfo.dadb.status.application.MsgInterceptService");
				 else
					 klass = Class.forName("com.asiainfo.dadb.server.application.DADBSyncProcess");
				 // A fresh handler object is built on every call, so no instance field state
				 // carries over between requests.
				 BaseServerService baseServerService = (BaseServerService)klass.newInstance();
				 rspMsgInfo = (TcpTransferInfo)baseServerService.dealWithRecvMsg(requestObj);
			 } catch ( Exception ex) {
					ex.printStackTrace();
					
			}
		}
		else
		{
				TCPClient socketInfo = null;
				
				if("M_01".equals(cid) && "M_01".equals(nid)){
					try {
						socketInfo =  TCPClientProviderFactory.getTCPClient(cid,nid);
						rspMsgInfo = (TcpTransferInfo)socketInfo.send(requestObj);
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Runs whether send succeeded or threw, so a client obtained from the
						// provider factory is always closed after one request.
						if(null != socketInfo)
							socketInfo.close();
					}
				}else{
					try {
						socketInfo =  TCPClientProviderFactory.getTCPClient(cid,nid);
						rspMsgInfo = (TcpTransferInfo)socketInfo.send(requestObj);
						
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(null != socketInfo)
							socketInfo.close();
					}
				}
			
		}
		return rspMsgInfo ;
	}
	
	/**
	 * An mFlag other than "status" or "server" sends nothing and returns null. On the local path
	 * cid and nid are not used.
	 */
	public static TcpTransferInfo send(String mFlag, String cid,String nid,TcpTransferInfo requestObj)
	{		
		TcpTransferInfo rspMsgInfo = null;
		if(SystemConfigCache.isLocalCall)
		{
			if("status".equals(mFlag)){
				 try {
					 Class<?> klass = Class.forName("com.asiainfo.dadb.status.application.MsgInterceptService");
					 BaseServerService baseServerService = (BaseServerService)klass.newInstance();
					 rspMsgInfo = (TcpTransferInfo)baseServerService.dealWithRecvMsg(requestObj);
				 } catch ( Exception ex) {
						ex.printStackTrace();
						
				}
			}else if("server".equals(mFlag)){
				 try {
					 Class<?> klass = Class.forName("com.asiainfo.dadb.server.application.DADBSyncProcess");
					 BaseServerService baseServerService = (BaseServerService)klass.newInstance();
					 rspMsgInfo = (TcpTransferInfo)baseServerService.dealWithRecvMsg(requestObj);
				 } catch ( Exception ex) {
						ex.printStackTrace();
						
				}
			}
			
		}
		else
		{
			if("status".equals(mFlag)){
				TCPClient socketInfo = null;
				try {
					socketInfo =  TCPClientProviderFactory.getTCPClient(cid,nid);
					
					rspMsgInfo = (TcpTransferInfo)socketInfo.send(requestObj);
					
				
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// Failover starts only on an IOException in the CLIENT module, and only when
					// the control server also fails a connect probe.
					if(e instanceof IOException )
					{
						if(SystemConfigCache.CURR_MODULE.equals("CLIENT"))
						{
							// 当前 master 不可访问时，唤醒 MasterQueryThread 查找新的 master
							if(!isValid(ClientCache._CONTROLSERVER_IP,ClientCache._CONTROLSERVER_PORT))
							{
								// getInstance starts the thread on its first call. The isBlocking
								// check releases a permit only while run() is parked in acquire,
								// so no spare permit is stored that would let a later acquire
								// return at once. This lock is the thread object, not the
								// semaphore that run() locks.
								synchronized (MasterQueryThread.getInstance()) {
									if(MasterQueryThread.getInstance().isBlocking()){
										MasterQueryThread.getInstance().getNewMaster();
									}
								}
							}
						}
					}
				}
				finally{
					// Unlike the other paths, the client is closed here only when it also reports
					// a non-null cid and nid.
					if(null != socketInfo && null != socketInfo.getCid() 
							&& null != socketInfo.getNid()){
						socketInfo.close();
					}
				}
			}else if("server".equals(mFlag)){
				TCPClient socketInfo = null;
				try {
					socketInfo =  TCPClientProviderFactory.getTCPClient(cid,nid);
					rspMsgInfo = (TcpTransferInfo)socketInfo.send(requestObj);
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(null != socketInfo)
						socketInfo.close();
				}
			}
			
			
			
		}
		return rspMsgInfo ;
	}
	
	/**
	 * 采用短链接方式直接连接指定IP，一次连接不再保留
	 */
	public static TcpTransferInfo sendByShortLink(String ip, String port,TcpTransferInfo requestObj)
	{		
		TcpTransferInfo rspMsgInfo = null;
		
		if(SystemConfigCache.isLocalCall)
		{
			 // The local path ignores ip and port and always hands the request to the status-side
			 // handler.
			 try {
				 Class<?> klass = Class.forName("com.asiainfo.dadb.status.application.MsgInterceptService");
				 BaseServerService baseServerService = (BaseServerService)klass.newInstance();
				 rspMsgInfo = (TcpTransferInfo)baseServerService.dealWithRecvMsg(requestObj);
			 } catch ( Exception ex) {
				 ex.printStackTrace();
			}
		}
		else
		{
			//创建短链接
			// A non-numeric port throws NumberFormatException to the caller, because this is
			// outside the try.
			TCPClient socketClient = new TCPClient(ip,Integer.parseInt(port),false);
			
			try {
				// The client was created for this call only and is closed in finally, so no
				// connection outlives the request.
				rspMsgInfo = (TcpTransferInfo)socketClient.send(requestObj);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(null != socketClient){
					socketClient.close();
				}
			}
		}
		return rspMsgInfo ;
	}
	
	/**
	 * A blocking connect probe: true when a TCP connection to serverIp:port completes and false on
	 * any IOException. A port outside 0–65535 makes InetSocketAddress throw
	 * IllegalArgumentException, which is not caught here.
	 */
	public static boolean isValid(String serverIp,int port)
	{
		SocketChannel socketchannel = null;
		try {
			socketchannel = SocketChannel.open();

			  SocketAddress remote = new InetSocketAddress(serverIp, port);
			  socketchannel.connect(remote);
			  // connect() has already completed in blocking mode by this point, so finishConnect
			  // returns without waiting.
			  socketchannel.configureBlocking(false);
			  socketchannel.finishConnect();
			  socketchannel.socket().close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}

}
