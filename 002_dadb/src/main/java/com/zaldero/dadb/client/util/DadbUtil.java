/*
 * Bootstraps a client. initFromServer asks the control server at ClientCache._CONTROLSERVER_IP and
 * _CONTROLSERVER_PORT for the cluster configuration XML, and parserHash turns it into StatusInfo
 * entries and their virtual nodes in ClientCache. Each status server is then probed with search.
 * Reachable servers get a connection pool through TCPClientProviderFactory.loadPool, keyed by the
 * same cid and nid that StatusHeartBeatThread later looks up, and unreachable ones are handed to
 * ServerCheckThread.check.
 */
package com.zaldero.dadb.client.util;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.info.VNodeInfo;
import com.zaldero.dadb.client.util.xml.XMLRead;
import com.zaldero.dadb.client.util.xml.XMLReadException;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.log.AILogBuffer;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.nio.ServerCheckThread;
import com.zaldero.dadb.comm.utils.GeneralUtils;
import com.zaldero.dadb.comm.xml.DataInfo;
import com.zaldero.dadb.comm.xml.DataSetInfo;
import com.zaldero.dadb.comm.xml.ItemInfo;
import com.zaldero.dadb.comm.xml.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DadbUtil {

	/**
	 * Search Master to ask DaDB's system information
	 * 
	 * @param ip
	 *            master Address
	 * @param port
	 *            master Port
	 */
	public static TcpTransferInfo search(String ip, String port) {
		AILogBuffer log = AILogBuffer.getInstance();
		log.append("Enter DadbClient::searchMaster");
		System.out.println(log.toString());
		TcpTransferInfo msgInfo = new TcpTransferInfo();
		msgInfo.setCmdId(Constants.SendType._STRING);
		msgInfo.setIsSync("1");
		msgInfo.setSequence(GeneralUtils.generalDateSequence());
		MessageInfo messageInfo = new MessageInfo();
		DataSetInfo datasetInfo = new DataSetInfo("COMMON");
		DataInfo dataInfo = new DataInfo();
		dataInfo.putItemMap(new ItemInfo("SEQUENCE", GeneralUtils.generalDateSequence()));
		dataInfo.putItemMap(new ItemInfo("COMMAND", Constants.CommandId.REQ_ISMASTER_STATUS));
		dataInfo.putItemMap(new ItemInfo("FROM", ""));
		dataInfo.putItemMap(new ItemInfo("TO", ""));
		datasetInfo.addToDataList(dataInfo);
		messageInfo.putDatasetMap(datasetInfo);
		DataSetInfo bodyDataSet = new DataSetInfo("BODY");
		dataInfo = new DataInfo();
		dataInfo.putItemMap(new ItemInfo("TIME", ""));
		bodyDataSet.addToDataList(dataInfo);
		messageInfo.putDatasetMap(bodyDataSet);
		msgInfo.setObject(messageInfo.toXml());
		// The reply is returned as it is, null included; initFromServer relies on its own
		// exception handling to treat a missing reply as a dead server.
		TcpTransferInfo rspMsgInfo = ClientMsgSendFactory.sendByShortLink(ip, port, msgInfo);
		return rspMsgInfo;
	}

	/**
	 * parse xml to get hash ring
	 * 
	 * @param xmlStr
	 *            xml string
	 * @return list of status
	 */
	public static List<StatusInfo> parserHash(String xmlStr) {
		List<StatusInfo> statusList = new LinkedList<StatusInfo>();
		// Clearing first means readers such as StatusHeartBeatThread see an empty or partly
		// rebuilt map until the loop ends. If the XML read fails, the map keeps only the entries
		// parsed so far, while ClientCache.statusList keeps its previous contents because that
		// list is replaced only after the loop.
		ClientCache.statusNodeMap.clear();
		List<VNodeInfo> nodes = parseVnodeInfos(xmlStr);
		Map<Integer, VNodeInfo> nodeMap = new HashMap<Integer, VNodeInfo>();
		for (VNodeInfo node : nodes) {
			nodeMap.put(node.getNodeId(), node);
		}
		// This second pass links each node to its successor by id once all nodes exist, so NEXT
		// may name a node declared later; for example, node 1 with NEXT 2 gets node 2 even if node
		// 2 comes after it. An unknown NEXT id passes null to addNext.
		for (VNodeInfo node : nodes) {
			node.addNext(nodeMap.get(node.getNextNodeId()));
		}

		Vector<String> aSecondlevelKeyList = new Vector<String>();
		aSecondlevelKeyList.add("IP");
		aSecondlevelKeyList.add("PORT");
		aSecondlevelKeyList.add("NODEIDS");

		try {
			Vector elementsValues = (Vector) XMLRead.getSecondLevelElements(xmlStr, "STATUS_INFO", aSecondlevelKeyList);
			for (int i = 0; i < elementsValues.size(); i++) {
				Hashtable statuselement = (Hashtable) elementsValues.get(i);
				String ip = ((Vector) statuselement.get("IP")).get(0).toString();
				String port = ((Vector) statuselement.get("PORT")).get(0).toString();
				String nodeids = ((Vector) statuselement.get("NODEIDS")).get(0).toString();
				StatusInfo statusInfo = new StatusInfo();
				statusInfo.setServerIp(ip);
				statusInfo.setPort(Integer.parseInt(port));
				// The ip string and the port string serve as the cid and nid, the keys under which
				// initFromServer loads the pool and StatusHeartBeatThread finds it.
				statusInfo.setStatusCid(ip);
				statusInfo.setStatusNid(port);
				statusInfo.setNodeIdString(nodeids);
				List<VNodeInfo> list = new LinkedList<VNodeInfo>();
				// NODEIDS is a comma list resolved against nodeMap. For example, "1,3" gives this
				// server the VNodeInfo objects for ids 1 and 3, the same instances that any other
				// server listing those ids receives.
				String[] nodeidvalues = nodeids.split("\\,");
				for (String nodeid : nodeidvalues) {
					list.add(nodeMap.get(Integer.valueOf(nodeid)));
				}
				ClientCache.statusNodeMap.put(statusInfo, list);
				statusList.add(statusInfo);
			}
			ClientCache.statusList.clear();
			ClientCache.statusList.addAll(statusList);
		} catch (XMLReadException e) {
			System.out.println("DadbUtil parserHash(String xmlStr) appear error");
			e.printStackTrace();
		}

		return statusList;
	}

	/**
	 * parse xml to get nodes
	 * 
	 * @param aXmlStr
	 *            xml string
	 * @return list of node
	 */
	private static List<VNodeInfo> parseVnodeInfos(String aXmlStr) {
		List<VNodeInfo> vnodeList = new ArrayList<VNodeInfo>();
		Vector<String> aSecondlevelKeyList = new Vector<String>();
		aSecondlevelKeyList.add("NODEID");
		aSecondlevelKeyList.add("RULES");
		aSecondlevelKeyList.add("NEXT");

		try {
			// Only the first value of each NODEID, RULES and NEXT child is read. RULES is split on
			// commas into a fixed-size list, so "a,b" becomes the two rules a and b.
			Vector elementsValues = (Vector) XMLRead.getSecondLevelElements(aXmlStr, "NODEINFO", aSecondlevelKeyList);
			for (int i = 0; i < elementsValues.size(); i++) {
				Hashtable vNodeEle = (Hashtable) elementsValues.get(i);
				List<String> ruleList = Arrays.asList(((Vector) vNodeEle.get("RULES")).get(0).toString().split(","));

				// A non-numeric NODEID or NEXT throws NumberFormatException, which the
				// XMLReadException handler does not catch.
				int nodeId = Integer.valueOf(((Vector) vNodeEle.get("NODEID")).get(0).toString());
				int nextId = Integer.valueOf(((Vector) vNodeEle.get("NEXT")).get(0).toString());

				VNodeInfo vNodeInfo = new VNodeInfo();
				vNodeInfo.setNodeId(nodeId);
				vNodeInfo.setRuleList(ruleList);
				vNodeInfo.setNextNodeId(nextId);
				vnodeList.add(vNodeInfo);
			}
		} catch (XMLReadException e) {
			System.out.println("DadbUtil parseVnodeInfos(String aXmlStr)  appear error");
			e.printStackTrace();
		}
		return vnodeList;
	}

	/**
	 * init client connection with server
	 */
	public static void initFromServer() {
		TcpTransferInfo tcpTransferInfo = new TcpTransferInfo();
		System.out.println("开始初始化服务端连接...");
		StringBuilder sb = new StringBuilder();
		// The request body is the bare command id, sent as an original string rather than in the
		// XML message form that search builds.
		sb.append(Constants.CommandId.REQ_MASTER_HA_CONFIG);
		// add business data
		tcpTransferInfo.setObject(sb.toString());
		tcpTransferInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
		// set request sync flag
		tcpTransferInfo.setIsSync("1");
		tcpTransferInfo.setSequence(GeneralUtils.generalDateSequence());
		TcpTransferInfo rspTcpTransferInfo = ClientMsgSendFactory.sendByShortLink(ClientCache._CONTROLSERVER_IP,
				String.valueOf(ClientCache._CONTROLSERVER_PORT), tcpTransferInfo);
		String string = (String) rspTcpTransferInfo.getObject();
		// The first ten characters of the reply are dropped before parsing, so the XML must start
		// at index 10; a reply shorter than ten characters throws.
		string = string.substring(10);

		System.out.println("从服务端获取的配置文件为:" + string);
		List<StatusInfo> statusList = parserHash(string);

		for (StatusInfo statusInfo : statusList) {
			String statusIp = statusInfo.getServerIp();
			int statusPort = statusInfo.getPort();
			System.out.println(statusIp + ":" + statusPort);
			boolean isAlive = true;
			try {
				// Any exception during the probe marks the server unreachable, including the
				// NullPointerException from getRetCode when search returns no reply. A reply with
				// a non-success return code still counts as alive.
				TcpTransferInfo rspMsgInfo = search(statusIp, String.valueOf(statusPort));
				if (Constants.RetCode._SUCCESS.equals(rspMsgInfo.getRetCode())) {
                    @SuppressWarnings("unused")
					String object = (String) rspMsgInfo.getObject();
				}
			} catch (Exception ex) {
				System.out.println(statusIp + ":" + statusPort + "异常,连接不上");
				isAlive = false;
			}

			if (isAlive) {
				System.out.println("正在创建连接池" + statusInfo.getStatusCid() + ":" + statusInfo.getStatusNid() + ":" + statusIp + ":" + statusPort);
				TCPClientProviderFactory.loadPool(statusInfo.getStatusCid(), statusInfo.getStatusNid(), statusIp, statusPort, 1, 100);
			} else {
				ServerCheckThread.check(statusInfo.getStatusCid(), statusInfo.getStatusNid(), statusIp, statusPort);
			}
		}
	}

	// 仅作连通性测试
	public static void main(String[] args) {	
		// Points the client at a control server on the local machine, port 9901, then runs the
		// full bootstrap once.
		ClientCache._CONTROLSERVER_IP = "127.0.0.1";
		ClientCache._CONTROLSERVER_PORT = 9901;

		DadbUtil.initFromServer();
	}
}
