/*
 * Keeps the client's routing and transaction state in static fields that every caller in the
 * process shares: the control server address, the login saved after a successful check, and maps
 * keyed by transaction id. StatusService fills clientRouterInfo and transcationStack when a
 * transaction starts and removes them on commit or rollback. It reads statusNodeMap to choose a
 * status node. It caches per-business server routes through addBusiServerInfo and
 * getBusiServerInfo.
 */
package com.zaldero.dadb.client.cache;

import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.info.VNodeInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class ClientCache {

	public static String MasterColonyId = "M_01";

	public static String MasterNodeId = "M_01";
	
	/**
	 * The calling thread's current transaction id. startTranscation sets it, and a type "1" commit
	 * or a rollback resets it to null.
	 */
	public static ThreadLocal<String> transcationId = new ThreadLocal<String>();
	
	/**
	 * Replaced, together with password, only when isValid gets the success code.
	 */
	public static String username = "";
	
	public static String password = "";
	
	/**
	 * Host used for short-link sends by the fallback in getVersions and by isValid.
	 */
	public static String _CONTROLSERVER_IP;
	
	public static StatusInfo _CONTROLSERVER_STATUSINFO = new StatusInfo();

	/**
	 * Port paired with _CONTROLSERVER_IP for those short-link sends.
	 */
	public static int _CONTROLSERVER_PORT;
	
	/**
	 * Sent as the BSID value in version and server-list requests, and as the second field of the
	 * route request.
	 */
	public static String _BUSINESS_ID = "0001";
    /**
     * 每个status节点的信息
     */
	public static List<StatusInfo> statusList = new LinkedList<StatusInfo>();
    /**
     * 每个事务的router信息, key=transcatinoId,value=statusInfo
     */
    public static ConcurrentHashMap<String, StatusInfo> clientRouterInfo = new ConcurrentHashMap<String, StatusInfo>();
    /**
     * 记录每个事务的类型栈, key=transcatinoId,value="0" or "1"
     */
    public static ConcurrentHashMap<String, Stack<String>> transcationStack = new ConcurrentHashMap<String, Stack<String>>();
    /**
     * 记录每个事务对应的每个业务的路由信息,key=transcationId, value=( busi id, cid-nid )
     */
    private static ConcurrentHashMap<String, Map<String, Map<String, String>>> transRouterInfo = 
												new ConcurrentHashMap<String, Map<String, Map<String, String>>>();
    
    
    /**
     * Returns the map stored for this business within this transaction, which holds the keys "CID"
     * and "NID". Returns null when either the transaction or the business has no entry.
     */
    public static Map<String, String> getBusiServerInfo(String transcationId, String busiId) {
    	if (!transRouterInfo.containsKey(transcationId)) {
    		return null;
    	}
    	if (!transRouterInfo.get(transcationId).containsKey(busiId)) {
    		return null;
    	}
    	return transRouterInfo.get(transcationId).get(busiId);
    }
    
    /**
     * Creates the transaction and business levels on first use and then overwrites CID and NID, so
     * repeated calls for the same pair keep one entry with the latest values. A null cid or nid
     * makes ConcurrentHashMap.put throw NullPointerException.
     */
    public static void addBusiServerInfo(String transcationId, String busiId, String cid, String nid) {
    	Map<String, Map<String, String>> transcationmap = transRouterInfo.get(transcationId);
    	if (null == transcationmap) {
    		transcationmap = new ConcurrentHashMap<String, Map<String, String>>();
    		transRouterInfo.put(transcationId, transcationmap);
    	}
    	
    	Map<String, String> busimap = transcationmap.get(busiId);
    	if (null == busimap) {
    		busimap = new ConcurrentHashMap<String, String>();
    		transcationmap.put(busiId, busimap);
    	}
    	busimap.put("CID", cid);
    	busimap.put("NID", nid);
    }
    
    /**
     * statusNodeMap:
     * key: status cid nid
     * value: vnodes
     * 
     */
    public static Map<StatusInfo, List<VNodeInfo>> statusNodeMap= new ConcurrentHashMap<StatusInfo, List<VNodeInfo>>();
    
    
    
    /**
     * Puts a status key whose cid and nid are both "M_01" into statusNodeMap.
     */
    public static void main(String[] args) {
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
        nodeInfo.addNext(nodeInfo);

        statusNodeMap.put(statusInfo, list);
    }

}
