/*
 * Handles the client side of transactions against status nodes: starting, committing and rolling
 * back, choosing the status node and server for a business call, fetching version and status
 * lists, and checking a login. Each request's text begins with a ten-character command code and is
 * sent synchronously through ClientMsgSendFactory, and each reply is read past its first ten
 * characters. startTranscation must run first: it picks a status node from the statusNodeMap
 * seeded by the static block, and it stores that node in ClientCache.clientRouterInfo under the
 * returned id. It also pushes a type onto that id's stack, which submitTranscation pops and
 * rollBackTranscation drops. getRouterServerInfo and the commit and rollback sends all look up
 * that stored node.
 */
package com.zaldero.dadb.client.core;

import com.ai.appframe2.common.SessionManager;
import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.info.VNodeInfo;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.utils.GeneralUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class StatusService {
	
	private static AILogger logger = AILogFactory.getLogger();

    /**
     * Private, so instances come only from getInstance.
     */
    private StatusService() {
    }
    
    public static StatusService instance;
    
    /**
     * Creates the instance on the first call and checks again inside the class lock before
     * constructing it.
     */
    public static StatusService getInstance(){
    	if(null == instance){
    		synchronized (StatusService.class) {
    			if(null == instance){
    				instance = new StatusService();
    			}
			}
    	}
    	return instance;
    }
    
    /**
     * Requests the version map for this business and local address from the status node. When that
     * send returns null, it resends once over a short link to the control server, and it returns
     * null if that also fails. The reply after its prefix is split on "&" and then at the first
     * ":" into key and value.
     */
    public Map<String, String> getVersions() {
    	String localIp = "";
    	// A lookup failure leaves LOCALIP empty rather than stopping the request.
    	try {
			localIp = getLocalIP();
		} catch (Exception e) {
			e.printStackTrace();
		}
        TcpTransferInfo msgInfo = new TcpTransferInfo();
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setIsSync("1");
        msgInfo.setSequence(GeneralUtils.generalDateSequence());
        StringBuffer sb = new StringBuffer();
        sb.append("0X00000002");
        sb.append("BSID:"+ClientCache._BUSINESS_ID);
        sb.append("&");
        sb.append("LOCALIP:"+localIp);
        msgInfo.setObject(sb.toString());
        TcpTransferInfo rspMsgInfo = ClientMsgSendFactory.send("status", "M_01",
                            "M_01", msgInfo);
        if(rspMsgInfo == null){
            rspMsgInfo = ClientMsgSendFactory.sendByShortLink(
				ClientCache._CONTROLSERVER_IP, 
				String.valueOf(ClientCache._CONTROLSERVER_PORT), 
				msgInfo);
        }
        if(rspMsgInfo == null){
        	return null;
        }
        Map<String,String> versionMap = Collections.synchronizedMap(new HashMap<String, String>());
        if(rspMsgInfo != null){
	        String xml = (String)rspMsgInfo.getObject();
	        String string = xml.substring(10);
	        String[] datas = string.split("\\&");
			for(String data : datas) {
				String[] temp = data.split("\\:",2);
				versionMap.put(temp[0],temp[1]);
			}
			return versionMap;
        }
        return versionMap;
	}
    
    /**
     * Uses the same record format as the server-list request: records split on "|", pairs on "&"
     * and at the first ":", with blank records skipped.
     */
    public List<Map<String, String>> getStatusByVersionId(String masterVersionId) {
        TcpTransferInfo msgInfo = new TcpTransferInfo();
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setIsSync("1");
        msgInfo.setSequence(GeneralUtils.generalDateSequence());
        StringBuffer sb = new StringBuffer();
        sb.append("0X00000024");
        sb.append("VERSION:"+masterVersionId);
        msgInfo.setObject(sb.toString());
        TcpTransferInfo rspMsgInfo = ClientMsgSendFactory.send("status", "M_01",
                            "M_01", msgInfo);
        
        String rsp = (String)rspMsgInfo.getObject();
        String string = rsp.substring(10);
        
        List<Map<String, String>> list = new ArrayList<Map<String,String>>();
        String[] infos = string.split("\\|");
        if(null != infos && infos.length > 0){
	        for(String info : infos){
	        	if("".equals(info.trim())){
					continue;
				}
	        	Map<String,String> tempMap = Collections.synchronizedMap(new HashMap<String, String>());
				String[] datas = info.split("\\&");
				for(String data : datas) {
					String[] temp = data.split("\\:",2);
					tempMap.put(temp[0],temp[1]);
				}
				list.add(tempMap);
	        }
        }
		return list;
	}
    
    /**
     * True when the os.name property contains "windows" in any letter case.
     */
    public static boolean isWindowsOS() {
		boolean isWindowsOS = false;
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().indexOf("windows") > -1) {
			isWindowsOS = true;
		}
		return isWindowsOS;
	}

	/**
	 * On Windows, returns the address of the local host. Elsewhere, it walks the interfaces
	 * looking for a site-local, non-loopback address whose text has no ":", which rules out IPv6
	 * forms. Exceptions are swallowed, and it returns an empty string when no address was
	 * obtained.
	 */
	public static String getLocalIP() {
		String sIP = "";
		InetAddress ip = null;
		try {
			// 如果是Windows操作系统
			if (isWindowsOS()) {
				ip = InetAddress.getLocalHost();
			}
			// 如果是Linux操作系统
			else {
				boolean bFindIP = false;
				Enumeration<NetworkInterface> netInterfaces = 
					NetworkInterface.getNetworkInterfaces();
				while (netInterfaces.hasMoreElements()) {
					// The flag lets the inner break also end the walk over interfaces.
					if (bFindIP) {
						break;
					}
					NetworkInterface ni = netInterfaces.nextElement();
					// 遍历所有ip
					Enumeration<InetAddress> ips = ni.getInetAddresses();
					while (ips.hasMoreElements()) {
						ip = ips.nextElement();
						if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress()	&& ip.getHostAddress().indexOf(":") == -1) {
							bFindIP = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		if (null != ip) {
			sIP = ip.getHostAddress();
		}
		return sIP;
	}
	
	private static ThreadLocal<Boolean> isCurrentSetUser = new ThreadLocal<Boolean>();
	
	static{
        // Seeds ClientCache.statusNodeMap with one status key whose single valid vnode carries the
        // rules "0" to "9" and names itself as its next node. Any id ending in a decimal digit
        // therefore matches it in getRouterStatusInfo.
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setStatusCid("M_01");
        statusInfo.setStatusNid("M_01");

        List<VNodeInfo> list = new LinkedList<VNodeInfo>();
        VNodeInfo nodeInfo = new VNodeInfo();
        nodeInfo.setNodeId(1);
        nodeInfo.setValid(true);
        nodeInfo.setStatusCid("M_01");
        nodeInfo.setStatusNid("M_01");

        nodeInfo.addRule("0");
        nodeInfo.addRule("1");
        nodeInfo.addRule("2");
        nodeInfo.addRule("3");
        nodeInfo.addRule("4");
        nodeInfo.addRule("5");
        nodeInfo.addRule("6");
        nodeInfo.addRule("7");
        nodeInfo.addRule("8");
        nodeInfo.addRule("9");

        // Self-link, so a walk over next() from this node comes back to it.
        nodeInfo.addNext(nodeInfo);
        list.add(nodeInfo);

        ClientCache.statusNodeMap.put(statusInfo, list);
	}
	
	/**
	 * 开启事务，得到服务器端事务id。
	 * 开启事务时，根据事务id的尾数，制定路由规则
	 */
    public String startTranscation(String transcatioinId) {
    	// The start request is the code, the given id (empty when null), "|" and the routing rule,
    	// sent to the status node chosen for that id.
    	TcpTransferInfo msgInfo = new TcpTransferInfo();
        StringBuilder sb = new StringBuilder();
        sb.append("0X00000004");
        if(null == transcatioinId) transcatioinId = "";
        // With an empty id the node and rule are chosen at random; otherwise the rule is the id's
        // last character.
        Map<String,Object> statusInfoMap = getRouterStatusInfo(transcatioinId);
        StatusInfo statusInfo = (StatusInfo)statusInfoMap.get("statusInfo");
        String ruleInfo = (String)statusInfoMap.get("rule");
        sb.append(transcatioinId);
        sb.append("|");
        sb.append(ruleInfo);
        msgInfo.setObject(sb.toString());
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setIsSync("1");
        msgInfo.setSequence(GeneralUtils.generalDateSequence());
        TcpTransferInfo rspTcpTransferInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
                        statusInfo.getStatusNid(), msgInfo);
        // Resends once when no reply arrives.
        if(null == rspTcpTransferInfo){
	        System.out.println(statusInfo.getStatusCid()+":"+statusInfo.getStatusNid());
	        System.out.println(msgInfo.getObject());
        	rspTcpTransferInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
                    statusInfo.getStatusNid(), msgInfo);
        }
        // Reply layout: a ten-character prefix, a ten-character return code, then the id assigned
        // by the server. For example, prefix + code + "T123" stores the route and stack under
        // "T123", not under the id passed in.
        String string = (String)rspTcpTransferInfo.getObject();
        String retCode = string.substring(10,20);
        String transcationId = string.substring(20);
        ClientCache.clientRouterInfo.put(transcationId, statusInfo);
        ClientCache.transcationId.set(transcationId);
        // An existing transaction gives type "0", a new one type "1", and any other code keeps "0".
        String transcationType = "0";
        if(Constants.RetCode.BUSI_CONTROL.TRANSCATION_EXIST.equals(retCode)){
        	//压栈，类型0
        	transcationType = "0";
        }else if(Constants.RetCode.BUSI_CONTROL.TRANSCATION_NOT_EXIST.equals(retCode)){
        	//压栈，类型1
        	transcationType = "1";
        }
        // Nested starts for the same id stack their types. submitTranscation pops one per commit,
        // and only a popped "1" sends a commit to the server.
        Stack<String> stack = ClientCache.transcationStack.get(transcationId);
        if(null == stack){
        	stack = new Stack<String>();
        	ClientCache.transcationStack.put(transcationId, stack);
        }
        stack.push(transcationType);
        
        return transcationId;
	}
    
    /**
     * Returns the cached cid/nid for this transaction and business, asking the status node on a
     * miss, and stores the result back so later calls for the pair skip the request. On a miss the
     * caller gets the full parsed reply, while the cache keeps only CID and NID.
     */
    public Map<String, String> getRouterServerInfo(String transcationId, String businessId) {
    	Map<String, String> info = ClientCache.getBusiServerInfo(transcationId, businessId);
    	if (null == info) {
    		// The transaction id is the key under which startTranscation stored the status node to
    		// ask.
    		info = getRouterServerInfoByBusiSeqId(transcationId, "");
    	}
    	
    	ClientCache.addBusiServerInfo(transcationId, businessId, info.get("CID"), info.get("NID"));
    	
    	if (logger.isDebugEnabled()) {
    		logger.debug("route server result: transcationId: " + transcationId + ", cid: " + info.get("CID") + ", nid: " + info.get("NID"));
    	}
    	
    	return info;
    }
    
    /**
     * Sends the code, the id, "|", the business id and "|" to the node stored for the id,
     * resending once if there is no reply. The reply is "|"-separated "key=value" pairs split at
     * the first "=": "CID=c1|NID=n1" gives {CID=c1, NID=n1}.
     */
    private Map<String, String> getRouterServerInfoByBusiSeqId(String busiSeqId, String mobile) {
    	TcpTransferInfo msgInfo = new TcpTransferInfo();
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setIsSync("1");
        msgInfo.setSequence(GeneralUtils.generalDateSequence());
        StringBuilder sb = new StringBuilder();
        sb.append("0X00000006");
        sb.append(busiSeqId);
        sb.append("|");
        sb.append(ClientCache._BUSINESS_ID);
        sb.append("|");
        msgInfo.setObject(sb.toString());
        StatusInfo statusInfo = ClientCache.clientRouterInfo.get(busiSeqId);
        TcpTransferInfo rspMsgInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
                statusInfo.getStatusNid(), msgInfo);
        if(null == rspMsgInfo){
        	rspMsgInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
                    statusInfo.getStatusNid(), msgInfo);
        }
        Map<String, String> retMap = new HashMap<String, String>();
        String rsp = (String)rspMsgInfo.getObject();
        // Only a reply longer than ten characters loses its prefix; a shorter one is parsed whole.
        if(rsp.length() > 10){
        	rsp = rsp.substring(10);
        }
        String[] rspValues = rsp.split("\\|");
        for (String rspValue : rspValues) {
			String[] values = rspValue.split("\\=",2);
			retMap.put(values[0], values[1]);
		}
    	return retMap;
    }
    
    /**
     * 根据事务id获得 事务走box的status信息（获得某个Cbox&Nbox号的status信息）
     */
	public Map<String,Object> getRouterStatusInfo(String transcationId){
		// The result holds "statusInfo", the chosen node, and "rule", the rule string to send with
		// the start request.
		Map<String,Object> returnMap = new HashMap<String, Object>();
		String tailNum = "";
		// For a null or blank id, it picks a random status key, a random vnode in that key's list
		// and the vnode's first rule. With the seeded entry this gives that key and rule "0". An
		// empty statusNodeMap makes nextInt(0) throw IllegalArgumentException.
		if(null == transcationId || "".equals(transcationId.trim())){
			Random random = new Random();
			int size = ClientCache.statusNodeMap.keySet().size();
            int id = random.nextInt(size);
            StatusInfo[] statusInfos = new StatusInfo[size];
            ClientCache.statusNodeMap.keySet().toArray(statusInfos);
            StatusInfo statusInfo = statusInfos[id];
            List<VNodeInfo> vNodes = ClientCache.statusNodeMap.get(statusInfo);
            id = random.nextInt(vNodes.size());
            VNodeInfo vnode = vNodes.get(id);
            String rule = vnode.getRuleList().get(0);
            returnMap.put("statusInfo", statusInfo);
            returnMap.put("rule", rule);
            return returnMap;
		}
		// The tail is the last character: "T1237" gives "7", and a one-character id is its own
		// tail.
		if(transcationId.length() == 1){
			tailNum = transcationId;
		}else{
			tailNum = transcationId.substring(transcationId.length()-1,transcationId.length());
		}
		// Takes the first vnode, in map iteration order, whose rule list contains the tail. If
		// none does, routerStatusInfo stays a fresh VNodeInfo.
		Iterator<StatusInfo> it = ClientCache.statusNodeMap.keySet().iterator();
        VNodeInfo routerStatusInfo = new VNodeInfo();
        StatusInfo statusInfoResult = new StatusInfo();
        outer:while(it.hasNext()){
        	StatusInfo statusInfo = it.next();
        	List<VNodeInfo> vNodeInfos = ClientCache.statusNodeMap.get(statusInfo);
        	for(VNodeInfo vNodeInfo : vNodeInfos){
        		if(vNodeInfo.getRuleList().contains(tailNum)){
        			routerStatusInfo = vNodeInfo;
    				break outer;
    			}
        	}
        }
        // Finds the status key whose list holds the current vnode, and the last match wins. If
        // that vnode is not valid, it moves to next() and searches again, stopping at a valid
        // vnode or a null next. If nothing ever matches, statusInfoResult stays a fresh
        // StatusInfo.
        do{
        	Iterator<Map.Entry<StatusInfo, List<VNodeInfo>>> iterator = 
        		ClientCache.statusNodeMap.entrySet().iterator();
        	while(iterator.hasNext()){
        		Map.Entry<StatusInfo, List<VNodeInfo>> entry = iterator.next();
        		for (VNodeInfo vNode : entry.getValue()) {
        			if(routerStatusInfo.equals(vNode)){
        				statusInfoResult = entry.getKey();
        			}
        		}
        	}
        }while( !routerStatusInfo.isValid() && (routerStatusInfo = routerStatusInfo.next()) != null);
        returnMap.put("statusInfo", statusInfoResult);
        // The rule returned is the tail itself, not the vnode's rule list.
        returnMap.put("rule", tailNum);
    	return returnMap;
	}
	
	/**
	 * 提交事务
	 */
	public Map<String,String> submitTranscation(String transcationId) {
		    // Pops this transaction's top type; a missing or empty stack counts as "0".
		    String transcationType = "0";
        	Stack<String> stack = ClientCache.transcationStack.get(transcationId);
        	if(null != stack && !stack.isEmpty()){
        		transcationType = stack.pop();
        	}
        	Map<String,String> commitRetInfo = new HashMap<String, String>();
        	// Only type "1", pushed when the server answered the start with the not-exist code,
        	// sends the commit and clears the route, the stack and the thread's id. Type "0"
        	// reports success locally with the given id and only drops the session's transcSerial
        	// attribute.
        	if("1".equals(transcationType)){
		    	TcpTransferInfo msgInfo = new TcpTransferInfo();
		    	msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
		        msgInfo.setIsSync("1");
		        msgInfo.setSequence(GeneralUtils.generalDateSequence());
		        StringBuilder sb = new StringBuilder();
		        sb.append("0X00000005");
		        sb.append(transcationId);
		        msgInfo.setObject(sb.toString());
		        StatusInfo statusInfo = ClientCache.clientRouterInfo.get(transcationId);
		        TcpTransferInfo tcpTransferInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
		                statusInfo.getStatusNid(), msgInfo);
		        // With no reply it resends once; with none again it reports a failure with the
		        // given id.
		        if(null == tcpTransferInfo){
		        	tcpTransferInfo = ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
			                statusInfo.getStatusNid(), msgInfo);
		        }
		        if(null != tcpTransferInfo){
			        String rspString = (String) tcpTransferInfo.getObject();
					// At most three parts: "A|B|C|D" gives NUMBERID "A", RETCODE "B" and RETMSG
					// "C|D". RETMSG is absent when there are only two parts.
					String string = rspString.substring(10);
			        String[] values = string.split("\\|",3);
			        commitRetInfo.put("NUMBERID", values[0]);
			        commitRetInfo.put("RETCODE", values[1]);
			        if(values.length == 3){
			        	commitRetInfo.put("RETMSG", values[2]);
			        }
		        }else{
		        	commitRetInfo.put("NUMBERID", transcationId);
		            commitRetInfo.put("RETCODE", Constants.RetCode._FAIL);
		        }
		        //移除事务堆栈
		        try{
		        	// Drops the whole stack, not just the popped entry.
		        	ClientCache.transcationStack.remove(transcationId);
		        }catch (Exception ex) {
		        	ex.printStackTrace();
				}
	    		
	        	ClientCache.clientRouterInfo.remove(transcationId);
	        	ClientCache.transcationId.set(null);
        	}else{
        		String txid = transcationId;
                commitRetInfo.put("NUMBERID", txid);
                commitRetInfo.put("RETCODE", Constants.RetCode._SUCCESS);
                if (null != SessionManager.getUser()) {
                	SessionManager.getUser().getAttrs().remove("transcSerial");
                }
        	}
        return commitRetInfo;
	}
	
	/**
	 * 通过socket回滚数据
	 */
	public String rollBackTranscation(String transcationId) {
		// Sends the rollback to the stored route without reading the reply, then clears the route,
		// the stack and the thread's id. Always returns null.
		TcpTransferInfo msgInfo = new TcpTransferInfo();
		msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
	    msgInfo.setIsSync("1");
	    msgInfo.setSequence(GeneralUtils.generalDateSequence());
	    StringBuilder sb = new StringBuilder();
	    sb.append(Constants.CommandId.REQ_ROLLBACK);
	    sb.append(transcationId);
	    msgInfo.setObject(sb.toString());
	    StatusInfo statusInfo = ClientCache.clientRouterInfo.get(transcationId);
	    ClientMsgSendFactory.send("status", statusInfo.getStatusCid(),
                statusInfo.getStatusNid(), msgInfo);
	    ClientCache.clientRouterInfo.remove(transcationId);
	    ClientCache.transcationStack.remove(transcationId);
	    ClientCache.transcationId.set(null);
	    
	    // Same session cleanup as a type "0" commit.
	    if (null != SessionManager.getUser()) {
        	SessionManager.getUser().getAttrs().remove("transcSerial");
    	}
		return null;
	}
	
	/**
	 * 校验用户名，密码
	 */
	public boolean isValid(String username, String password) {
	    // Sends the username, "|" and the password over a short link to the control server, with a
	    // fixed sequence instead of a generated one.
	    TcpTransferInfo msgInfo = new TcpTransferInfo();
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setSequence("00000001");
        msgInfo.setIsSync("1");

        StringBuffer sb = new StringBuffer();
        sb.append(Constants.CommandId.REQ_USER_AUTH);
        sb.append(username).append("|");
        sb.append(password);
        msgInfo.setObject(sb.toString());

        TcpTransferInfo rspMsgInfo = null;
        
        boolean isValid = false;
        try {
        	rspMsgInfo = ClientMsgSendFactory.sendByShortLink(ClientCache._CONTROLSERVER_IP, 
    				String.valueOf(ClientCache._CONTROLSERVER_PORT), msgInfo);
    		// Returns true only for a reply longer than ten characters whose first "|" field
    		// equals the success code, and only then are the credentials saved in ClientCache. Any
    		// exception, including one from a reply with no second field, is printed and leaves
    		// the result false.
    		if (null != rspMsgInfo) {
    			Object obj = rspMsgInfo.getObject();
    			String rspMsg = String.valueOf(obj);
    			if (rspMsg.length() > 10) {
    				String[] _code = rspMsg.substring(10).split("\\|");
    				String code = _code[0];
    				String op_mode = _code[1];
    				
    				if (Constants.RetCode._SUCCESS.equals(code)) {
    					isValid = true;
    					ClientCache.username = username;
    					ClientCache.password = password;
    				}
    				
    			}
    		}
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return isValid;
	}

}
