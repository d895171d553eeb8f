/*
 * A singleton background thread that finds the current master status server. On each pass it drops
 * the old master's check entry and connection pool, then asks every server in
 * ClientCache.statusList who the master is. It picks a master from the votes or a self-report,
 * points the connection pool and the ClientCache control server fields at it, and then blocks on a
 * zero-permit semaphore. ClientMsgSendFactory.send calls getNewMaster to release it and start the
 * next search. modifyXml is a separate static helper that fetches the status list from the control
 * server and swaps the cluster and node ids of the old and new masters.
 */
package com.zaldero.dadb.client.thread;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.util.DadbUtil;
import com.zaldero.dadb.client.util.xml.XMLRead;
import com.zaldero.dadb.client.util.xml.XMLReadException;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.log.AILogBuffer;
import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.nio.ServerCheckThread;
import com.zaldero.dadb.comm.socket.nio.TCPClientProvider;
import com.zaldero.dadb.comm.utils.GeneralUtils;
import com.zaldero.dadb.comm.xml.MessageInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class MasterQueryThread extends Thread{
	
	private static AILogger logger = AILogFactory.getLogger();
	/**
	 * volatile makes the double-checked locking in getInstance safe, so no thread sees a partly
	 * built instance.
	 */
	private static volatile MasterQueryThread instance;
	
	private MasterQueryThread(){
		
	}
	
	/**
	 * The first call both creates and starts the thread. Merely asking for the instance therefore
	 * launches the search loop.
	 */
	public static MasterQueryThread getInstance(){
		if(null == instance){
			synchronized (MasterQueryThread.class) {
				if(null == instance){
					instance = new MasterQueryThread();
					instance.start();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Starts with zero permits, so run() blocks at acquire until getNewMaster releases one.
	 */
	private Semaphore semaphore = new Semaphore(0);
	
	/**
	 * True while run() is parked in acquire, meaning a master is in place and the thread is idle.
	 */
	public boolean isBlocking(){
		return semaphore.hasQueuedThreads();
	}
	
	public void getNewMaster(){
		semaphore.release();
	}
	

	/**
	 * The loop never exits. Interrupts are printed and the loop carries on.
	 */
	@Override
	public void run() {
		while(true){
			System.out.println(ClientCache.MasterColonyId+"--------0-----------"+ClientCache.MasterNodeId);
			// The old master's entry and pool are removed before probing, so no request is routed
			// through a stale connection during the search.
			ServerCheckThread.remove(ClientCache.MasterColonyId,
					ClientCache.MasterNodeId);
			TCPClientProviderFactory.releasePool(ClientCache.MasterColonyId,
					ClientCache.MasterNodeId);
			
			Map<String, Integer> map = new HashMap<String, Integer>();
			String expect = "";

			List<StatusInfo> statusList = ClientCache.statusList;
			// Each server is queried in turn. Any exception, such as a null reply or a missing
			// item in the body, is swallowed and that server is skipped.
			for (StatusInfo statusInfo : statusList) {
				System.out.println(statusInfo.getServerIp()+"-------------"+statusInfo.getPort());
				String ip = statusInfo.getServerIp();
				String port = String.valueOf(statusInfo.getPort());
				String masterIp = null;
				String masterPort = null;
				try {
					// 获取信息
					TcpTransferInfo rspMsgInfo = DadbUtil.search(ip, port);
					if (Constants.RetCode._SUCCESS.equals(rspMsgInfo
							.getRetCode())) {
						String xml = (String) rspMsgInfo.getObject();

						// xml转Obj
						MessageInfo message = new MessageInfo();
						message.xmlToMessage(xml);

						String isMaster = message
								.getDataset("BODY").getDatas().get(0)
								.getItemInfo("IS_MASTER").getValue();
						masterIp = message
								.getDataset("BODY").getDatas().get(0)
								.getItemInfo("MASTER_IP").getValue();
						masterPort = message
								.getDataset("BODY").getDatas().get(0)
								.getItemInfo("MASTER_PORT").getValue();
						System.out.println(masterIp+"--------111-----"+masterPort);
						// A server reporting "1" (trimmed) records the master address it reports
						// as the fallback expect value, provided that address is reachable. If
						// several report "1", the last reachable one wins.
						if (null != isMaster && "1".equals(isMaster.trim())) {

							if (logger.isDebugEnabled()) {
								AILogBuffer log = AILogBuffer.getInstance();
								log.append("IP:" + ip + "  Port:" + port
										+ "为Master");
								logger.debug(log.toString());
							}

							if (!isValid(masterIp, masterPort)) {
								continue;
							}

							expect = masterIp + "|" + masterPort;
							continue;
						} else {
							// A server that is not master votes for the master it reports, but
							// only if that address accepts a connection. For example, reports of
							// A|9000, A|9000 and B|9000 give {A|9000=2, B|9000=1}.
							if(!isValid(masterIp, masterPort)){
								continue;
							}
							
							// 按其报告的 master 计票
							String key = masterIp + "|" + masterPort;
							Integer voteSize = map.get(key);
							if (null == voteSize) {
								map.put(key, 0);
							}
							map.put(key, map.get(key) + 1);
						}
						
						
					}
				} catch (Exception e) {
					
				}
			}

			String ip = null;
			String port = null;
			// Votes take priority over the self-report, and only one distinct key is accepted. In
			// the example {A|9000=2, B|9000=1} nothing is chosen, and expect is ignored too,
			// because it is read only when no votes exist.
			if (null != map && map.size() > 0) {
				if (map.size() == 1) {
					Set<String> set = map.keySet();
					for (String master : set) {
						// A limit of 2 keeps everything after the first "|" as the port.
						String[] string = master.split("\\|", 2);
						ip = string[0];
						port = string[1];
					}
				}
			} else {
				if (null != expect && !"".equals(expect)) {
					String[] string = expect.split("\\|", 2);
					ip = string[0];
					port = string[1];
				}
			}

			// When no master was chosen, the acquire is skipped and the search repeats after the
			// 100 ms sleep, so the thread polls until a master is found.
			if (null != ip && null != port && !"".equals(ip.trim())
					&& !"".equals(port.trim())) {
				if (logger.isDebugEnabled()) {
					AILogBuffer log = AILogBuffer.getInstance();
					log.append("Master status changed，release connections to master status");
					logger.debug(log.toString());
				}

				if (logger.isDebugEnabled()) {
					AILogBuffer log = AILogBuffer.getInstance();
					log.append("Create connections to master status: " + ip + ":"
							+ port);
					logger.debug(log.toString());
				}
				
				// The pool is keyed by the master's IP and port, which are stored here as the
				// colony and node ids.
				ClientCache.MasterColonyId = ip;
				ClientCache.MasterNodeId = port;
				
				TCPClientProvider tcpClientProvider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(ClientCache.MasterColonyId, ClientCache.MasterNodeId);
				// An existing provider is reused and reopened if it is closed. Otherwise a new
				// pool is loaded for the address.
				if(null == tcpClientProvider){
					TCPClientProviderFactory.loadPool(ClientCache.MasterColonyId, ClientCache.MasterNodeId, ip, Integer.parseInt(port));
				}else{
					if(tcpClientProvider.isClosed()){
						try {
							tcpClientProvider.createProvider();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// These fields are what ClientMsgSendFactory.send probes on failure and where
				// modifyXml sends its request.
				ClientCache._CONTROLSERVER_IP = ip;
				ClientCache._CONTROLSERVER_PORT = Integer.parseInt(port);
				ClientCache._CONTROLSERVER_STATUSINFO.setPort(Integer.valueOf(port));
				ClientCache._CONTROLSERVER_STATUSINFO.setServerIp(ip);
				
				// acquire blocks until getNewMaster releases a permit. After that the loop sleeps
				// and restarts the search from the top.
				synchronized(semaphore){
					try {
						semaphore.acquire();
						System.out.println("已经唤醒......");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						  
					
				}
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

	}
	
	/**
	 * 从当前控制服务器获取状态列表，交换新旧 master 的 CID/NID 后重新解析
	 */
	public static void modifyXml(String strMIp,String strMPort){
		try {
			TcpTransferInfo tcpTransferInfo = new TcpTransferInfo();
			StringBuilder sb = new StringBuilder();
			
			// The request body is only the command id. It is sent on a one-off connection to the
			// current control server.
			sb.append(Constants.CommandId.REQ_MASTER_HA_CONFIG);
			
			tcpTransferInfo.setObject(sb.toString());
			tcpTransferInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
			tcpTransferInfo.setIsSync("1");
			tcpTransferInfo.setSequence(GeneralUtils.generalDateSequence());
			TcpTransferInfo rspTcpTransferInfo = ClientMsgSendFactory
					.sendByShortLink(ClientCache._CONTROLSERVER_IP, String.valueOf(ClientCache._CONTROLSERVER_PORT), tcpTransferInfo);
			
			String string = (String)rspTcpTransferInfo.getObject();
			// The first ten characters of the reply are skipped before parsing. A null or shorter
			// reply throws, and the outer catch logs it.
			string =  string.substring(10);
			String mCid =null;
			String mNid=null;
			Hashtable statuselement;
			String statusCid;
			String statusNid;
			String statusIp ;
			String statusPort;
			Vector<String> aSecondlevelKeyList = new Vector<String>();
			Vector elementsValues;
			aSecondlevelKeyList.add("CID");
			aSecondlevelKeyList.add("NID");
			aSecondlevelKeyList.add("IP");
			aSecondlevelKeyList.add("PORT");
			try {
				// Each element is a Hashtable mapping a key to a Vector of values, and only the
				// first value of each key is read.
				elementsValues = (Vector)XMLRead.getSecondLevelElements(string, "STATUS_INFO",aSecondlevelKeyList);	
				
				for(int i=0;i<elementsValues.size();i++){
					statuselement = (Hashtable)elementsValues.get(i);
					statusCid = ((Vector)statuselement.get("CID")).get(0).toString();
					statusNid = ((Vector)statuselement.get("NID")).get(0).toString();
					statusIp = ((Vector)statuselement.get("IP")).get(0).toString();
					statusPort = ((Vector)statuselement.get("PORT")).get(0).toString();
					
					// The entry at strMIp:strMPort takes MasterColonyId and MasterNodeId as its
					// ids, and its previous ids are saved in mCid and mNid.
					if(statusIp.equals(strMIp) && statusPort.equals(strMPort)){
						((Vector)statuselement.get("CID")).set(0, ClientCache.MasterColonyId);
						((Vector)statuselement.get("NID")).set(0, ClientCache.MasterNodeId);
						mCid = statusCid;
						mNid = statusNid;
					}
						
				}
				// The entry at the control server address receives the saved ids. If the first
				// pass found no match, mCid and mNid are still null and are written as null.
				for(int i=0;i<elementsValues.size();i++){
					statuselement = (Hashtable)elementsValues.get(i);
					statusIp = ((Vector)statuselement.get("IP")).get(0).toString();
					statusPort = ((Vector)statuselement.get("PORT")).get(0).toString();
					if(statusIp.equals(ClientCache._CONTROLSERVER_IP) && statusPort.equals(String.valueOf(ClientCache._CONTROLSERVER_PORT))){
						((Vector)statuselement.get("CID")).set(0, mCid);
						((Vector)statuselement.get("NID")).set(0, mNid);
					}
				}
				
				
				DadbUtil.parserHash(string);
				
			} catch (XMLReadException e) {
				System.out.println("MasterQueryThread modifyXml(String newMasterIp, String newMasterPort) appear error");
				e.printStackTrace();
			}
		} catch (Exception e) {
			logger.error(e.toString(),e);
		}
		
	}
	
	
	/**
	 * The same connect probe as ClientMsgSendFactory.isValid, but the port arrives as a string. A
	 * non-numeric port throws NumberFormatException, which run() catches and then skips that
	 * server.
	 */
	private boolean isValid(String ip,String port){
			SocketChannel socketchannel = null;
			try {
				socketchannel = SocketChannel.open();
			

				  SocketAddress remote = new InetSocketAddress(ip, Integer.parseInt(port));
				  socketchannel.connect(remote);
				  socketchannel.configureBlocking(false);
				  socketchannel.finishConnect();
				  socketchannel.socket().close();
			} catch (IOException e) {
				return false;
			}
			return true;
	}

}
