/*
 * Periodically recomputes the validity flag of every virtual node in ClientCache.statusNodeMap,
 * which DadbUtil.parserHash fills by mapping each status server to the virtual nodes it serves.
 * For each status server, execute first sends a one-off alive-check message through isAlive. It
 * then looks up the pooled connection registered under the server's cid and nid. The server's
 * nodes are marked valid only when the probe gets a reply and that pooled provider exists and is
 * still open; any other outcome marks them invalid.
 */
package com.zaldero.dadb.client.thread;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.info.VNodeInfo;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.log.AILogBuffer;
import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;
import com.zaldero.dadb.comm.socket.ClientMsgSendFactory;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.nio.TCPClientProvider;
import com.zaldero.dadb.comm.thread.AbstractThread;
import com.zaldero.dadb.comm.xml.DataInfo;
import com.zaldero.dadb.comm.xml.DataSetInfo;
import com.zaldero.dadb.comm.xml.ItemInfo;
import com.zaldero.dadb.comm.xml.MessageInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StatusHeartBeatThread extends AbstractThread {
	private static AILogger logger = AILogFactory.getLogger();

	/**
	 * constructor of status heartbeat thread passing a map as parameter
	 * 
	 * @param threadMap map
	 */
	public StatusHeartBeatThread(Map<String, Object> threadMap) {
		super(threadMap);
	}

	@Override
	public void execute() {
		// enter method
		if (logger.isDebugEnabled()) {
			AILogBuffer log = AILogBuffer.getInstance();
			log.append("Enter StatusHeartBeatThread::execute");
			logger.debug(log.toString());
		}

		// get status list
		Iterator<StatusInfo> iterator = ClientCache.statusNodeMap.keySet().iterator();
		while (iterator.hasNext()) {
			StatusInfo statusInfo = iterator.next();
			List<VNodeInfo> vNodeInfos = ClientCache.statusNodeMap.get(statusInfo);
			String ip = statusInfo.getServerIp();
			int port = statusInfo.getPort();
			// Reachability alone is not enough: the nodes also need an open provider in the pool
			// keyed by the status cid and nid, the pool that DadbUtil.initFromServer creates with
			// loadPool.
			boolean isConnect = isAlive(ip, port);
			// check the status is connectable
			if (!isConnect) {
				// if not set the same status nodes as invalid
				for (VNodeInfo vNodeInfo : vNodeInfos) {
					vNodeInfo.setValid(false);
				}
			} else {
				TCPClientProvider tcpClientProvider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(statusInfo.getStatusCid(),statusInfo.getStatusNid());
				// check the status has an open connection
				if (null != tcpClientProvider && !tcpClientProvider.isClosed()) {
					for (VNodeInfo vNodeInfo : vNodeInfos) {
						vNodeInfo.setValid(true);
					}
				} else {
					for (VNodeInfo vNodeInfo : vNodeInfos) {
						vNodeInfo.setValid(false);
					}
				}

			}

		}

		// exit method
		if (logger.isDebugEnabled()) {
			AILogBuffer log = AILogBuffer.getInstance();
			log.append("Exit StatusHeartBeatThread::execute");
			logger.debug(log.toString());
		}
		return;

	}

	/**
	 * check the status is alive or not
	 * 
	 * @param ip
	 *            ip
	 * @param port
	 *            port
	 * @return valid or not
	 */
	private boolean isAlive(String ip, int port) {
		// The probe succeeds whenever any response object comes back, and the reply's return code
		// and content are not examined. A null response, or any exception such as a refused
		// connection, yields false.
		boolean isAvailable = true;// the default is valid
		TcpTransferInfo msgInfo = new TcpTransferInfo();
		msgInfo.setCmdId(Constants.SendType._STRING);
		// Every probe uses the same fixed sequence and empty routing fields, so the request
		// carries nothing specific to this client or this call.
		msgInfo.setSequence("00000001");
		msgInfo.setIsSync("1");
		MessageInfo messageInfo = new MessageInfo();
		DataSetInfo datasetInfo = new DataSetInfo("COMMON");
		DataInfo dataInfo = new DataInfo();
		dataInfo.putItemMap(new ItemInfo("SEQUENCE", ""));
		dataInfo.putItemMap(new ItemInfo("COMMAND", Constants.CommandId.REQ_CTOSTATUS_ALIVE_CHECK));
		dataInfo.putItemMap(new ItemInfo("FROM", ""));
		dataInfo.putItemMap(new ItemInfo("TO", ""));
		datasetInfo.addToDataList(dataInfo);
		messageInfo.putDatasetMap(datasetInfo);
		DataSetInfo bodyDataSet = new DataSetInfo("BODY");
		dataInfo = new DataInfo();
		DataSetInfo systemDataset = new DataSetInfo("SYSTEMS");
		DataInfo data = new DataInfo();
		data.putItemMap(new ItemInfo("DESC", ""));
		systemDataset.addToDataList(data);
		dataInfo.putDatasetMap(systemDataset);
		bodyDataSet.addToDataList(dataInfo);
		messageInfo.putDatasetMap(bodyDataSet);
		msgInfo.setObject(messageInfo.toXml());

		try {
			TcpTransferInfo rspMsgInfo = ClientMsgSendFactory.sendByShortLink(ip, String.valueOf(port), msgInfo);
			if (null == rspMsgInfo) {
				isAvailable = false;
			}
		} catch (Exception e) {
			isAvailable = false;
		}
		return isAvailable;
	}
}
