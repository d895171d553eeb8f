/*
 * Mutable holder for one status server: its cluster and node ids, its IP and its port.
 * MasterQueryThread reads serverIp and port from each ClientCache.statusList entry to probe the
 * servers, and it rewrites the IP and port on ClientCache._CONTROLSERVER_STATUSINFO when a new
 * master is chosen.
 */
package com.zaldero.dadb.client.info;

public class StatusInfo{
	/**
	 * 集群ID
	 */
	private String statusCid;
	/**
	 * 集群节点ID
	 */
	private String statusNid;
	/**
	 * 服务器IP
	 */
	private String serverIp;
	/**
	 * 服务器端口
	 */
	private int port;
	private String nodeIdString;
	
	
	public String getNodeIdString() {
		return nodeIdString;
	}
	public void setNodeIdString(String nodeIdString) {
		this.nodeIdString = nodeIdString;
	}
	public String getStatusCid() {
		return statusCid;
	}
	public void setStatusCid(String statusCid) {
		this.statusCid = statusCid;
	}
	public String getStatusNid() {
		return statusNid;
	}
	public void setStatusNid(String statusNid) {
		this.statusNid = statusNid;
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
	
}
