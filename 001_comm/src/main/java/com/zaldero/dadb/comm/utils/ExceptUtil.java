/*
 * Turns database commit responses into pass or fail outcomes, and keeps failures raised while
 * sending, keyed by transaction id. dealException reads RETCODE, RETMSG and NUMBERID through
 * dealExceptionMsg and lets throwE decide whether to throw. addErspMsg turns a stored failure into
 * a failure response in the same BODY/RET layout, so the same readers can process it. exceptionMap
 * is shared static state: addErspMsg consumes an entry, while ifException rethrows it and leaves
 * it in place.
 */
package com.zaldero.dadb.comm.utils;

import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.log.AILogFactory;
import com.zaldero.dadb.comm.log.AILogger;
import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.xml.DataInfo;
import com.zaldero.dadb.comm.xml.DataSetInfo;
import com.zaldero.dadb.comm.xml.ItemInfo;
import com.zaldero.dadb.comm.xml.MessageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExceptUtil {
	private static AILogger logger = AILogFactory.getLogger();
	
	public static Map<String, Exception> exceptionMap = Collections.synchronizedMap(new HashMap<String, Exception>());

	// 处理
	public static Object dealException(String transcationId, TcpTransferInfo rspMsgInfo) throws Exception {
		Object object = null;
		if (null != rspMsgInfo) {
			object = rspMsgInfo.getObject();
			
		}
		
		// 处理出错
		if (null == rspMsgInfo || object instanceof String || object instanceof MessageInfo) {
			// A missing response, or a payload that is an XML string or a MessageInfo, is checked
			// as a result report; any other payload is returned as the reply with no check.
			Map<String, String> commitRetInfo = dealExceptionMsg(transcationId, rspMsgInfo, object);
			
			throwE(transcationId, commitRetInfo);
		
		}
		
		return object;
	}
	
	// 处理
	public static Map<String, String> dealExceptionMsg(String transcationId, TcpTransferInfo rspMsgInfo) {
		Object object = null;
		if (null != rspMsgInfo) {
			object = rspMsgInfo.getObject();
		}
		return dealExceptionMsg( transcationId,  rspMsgInfo, object);
	}
	
	// 处理
	public static Map<String, String> dealExceptionMsg(String transcationId, TcpTransferInfo rspMsgInfo, Object object) {
		Map<String, String> commitRetInfo = Collections.synchronizedMap(new HashMap<String, String>());
		String RETCODE = "";// 数据库报错码
		String RETMSG = "";// 数据库报错信息
		String NUMBERID = "";// 上报的流水号

		// No response at all counts as a failure of the requesting transaction: RETCODE is the
		// fail code, RETMSG stays empty and NUMBERID is the caller's id.
		if (null == rspMsgInfo) {
			RETCODE = Constants.RetCode._FAIL;
			NUMBERID = transcationId;
		} else {

			MessageInfo rspReadyMessageInfo = null;
			if (object instanceof MessageInfo) {
				rspReadyMessageInfo = (MessageInfo) object;
			} else if (object instanceof String) {
				rspReadyMessageInfo = new MessageInfo();
				rspReadyMessageInfo.xmlToMessage((String) object);
			}

			// A payload of any other type leaves all three values as empty strings.
			if (null != rspReadyMessageInfo) {
				DataSetInfo bodydataset = rspReadyMessageInfo.getDataset("BODY");
				if (bodydataset != null) {
					// Expects BODY to hold at least one row with a NUMBERID item; only the first
					// BODY row and the first RET row are read.
					logger.error("========================transcationId====     " + transcationId+ "   rspReadyMessageInfo报文的事务号：  "+bodydataset.getDatas().get(0).getItemInfo("NUMBERID").getValue()+"  ");
					DataSetInfo retdataset = bodydataset.getDatas().get(0).getDataset("RET");
					if (retdataset != null) {
						ItemInfo retcodeitemInfo = retdataset.getDatas().get(0).getItemInfo("RETCODE");
						
						if (retcodeitemInfo != null) {
							RETCODE = retcodeitemInfo.getValue();
						}
						ItemInfo retmsgitemInfo = retdataset.getDatas().get(0).getItemInfo("RETMSG");
						if (retmsgitemInfo != null) {
							RETMSG = retmsgitemInfo.getValue();
						}
					}
					NUMBERID = bodydataset.getDatas().get(0).getItemInfo("NUMBERID").getValue();
				}
			}
		}

		// getValue may return null, and then the key is left out of the map, so later lookups of
		// it get null.
		if (RETCODE != null) {
			commitRetInfo.put("RETCODE", RETCODE);
		}
		if (RETMSG != null) {
			commitRetInfo.put("RETMSG", RETMSG);
		}
		if (NUMBERID != null) {
			commitRetInfo.put("NUMBERID", NUMBERID);
		}
		
		return commitRetInfo;
	}

	// 处理
	public static void throwE(String txid, Map<String, String> commitRetInfo) throws Exception {
		if (Constants.RetCode._SUCCESS.equals(commitRetInfo.get("RETCODE"))) {
			return;
		}
		
		String rollbackTxid = commitRetInfo.get("NUMBERID");
		String RETMSG = commitRetInfo.get("RETMSG");
		// 若表架构不对，跳过，该错误是开发时的兼容错误，在正式环境中不发生
		if (RETMSG != null && RETMSG.indexOf("ORA-00942") >= 0) {
			// A RETMSG that contains this code is logged and then handled like a success.
			logger.error(commitRetInfo.get("RETMSG"));
			return;
		}

		
		// txid must be non-null. Example: txid T1 with a failed NUMBERID of T1 throws, while a
		// failed NUMBERID of T2 belongs to another transaction and is only logged.
		if (txid.equals(rollbackTxid)) {

			throw new Exception("事务transcationId    " + commitRetInfo.get("NUMBERID")
					+ "   提交失败，错误码RETCODE " + commitRetInfo.get("RETCODE") + "错误信息RETMSG："
					+ commitRetInfo.get("RETMSG"));
		} else {
			logger.error("=============手动回滚===========transcationId====" + rollbackTxid + "       " + txid);
		}
	}
	
	/**
	 * 因发报错误，而加的响应报文
	 * 
	 * @param reqMsg
	 * @param rspMsg
	 * @return
	 */
	public static TcpTransferInfo addErspMsg(TcpTransferInfo reqMsg, TcpTransferInfo rspMsg) {

		if(reqMsg==null){
			return null;
		}
		
		Object object = reqMsg.getObject();
		
		String transcationId=null;
		
		if (object instanceof RemoteCallInfo) {
			RemoteCallInfo remoteCallInfo = (RemoteCallInfo) object;
			transcationId = remoteCallInfo.getTranscationId();
		}
		
		MessageInfo rspReadyMessageInfo = null;
		if (object instanceof MessageInfo) {
			rspReadyMessageInfo = (MessageInfo) object;
		} else if (object instanceof String) {
			rspReadyMessageInfo = new MessageInfo();
			rspReadyMessageInfo.xmlToMessage((String) object);
		}
		
		if (null != rspReadyMessageInfo) {
			// For message payloads, the id comes from the NUMBERID of the first BODY row.
			transcationId =rspReadyMessageInfo.getDataset("BODY").getDatas().get(0).getItemInfo("NUMBERID").getValue();
		} 
		
		
		if(transcationId==null||transcationId.trim().length()==0){
			return null;
		}
		

		
        // Returns null unless a failure was stored for this id; the entry is removed, so one
        // stored failure yields one response.
        Exception exception = exceptionMap.get(transcationId);
        if(exception==null){
        	return null;
        }
        exceptionMap.remove(transcationId);
        printRemainException();
        
		String RETMSG = exception.getMessage();

		MessageInfo rspMessageInfo = new MessageInfo();

		// 公共执行信息
		DataSetInfo commonDataset = new DataSetInfo("COMMON");
		DataInfo dataInfo = new DataInfo();
		dataInfo.putItemMap(new ItemInfo("SEQUENCE", ""));
		dataInfo.putItemMap(new ItemInfo("COMMAND", ""));
		dataInfo.putItemMap(new ItemInfo("FROM", ""));
		dataInfo.putItemMap(new ItemInfo("TO", ""));
		commonDataset.addToDataList(dataInfo);

		rspMessageInfo.putDatasetMap(commonDataset);

		// BODY内容
		DataSetInfo bodyDataset = new DataSetInfo("BODY");

		DataSetInfo retDataset = new DataSetInfo("RET");
		DataInfo data = new DataInfo();
		// This uses the same COMMON, BODY and RET layout that dealExceptionMsg reads, so it reads
		// back the fail code, the stored message and the id.
		data.putItemMap(new ItemInfo("RETCODE", Constants.RetCode._FAIL));
		data.putItemMap(new ItemInfo("RETMSG", RETMSG));
		retDataset.addToDataList(data);

		DataInfo dataInfo1 = new DataInfo();
		dataInfo1.putDatasetMap(retDataset);
		dataInfo1.putItemMap(new ItemInfo("NUMBERID", transcationId));
		bodyDataset.addToDataList(dataInfo1);

		rspMessageInfo.putDatasetMap(bodyDataset);

		if (rspMsg == null) {
			rspMsg = new TcpTransferInfo();
		}
		// A given rspMsg is reused and its payload replaced; otherwise a new one is created.
		rspMsg.setObject(rspMessageInfo);

		return rspMsg;
	}

	
	private static void printRemainException(){

		// Iterating a synchronizedMap requires holding its lock, or concurrent puts can break the
		// loop.
		synchronized (exceptionMap) {
			for (Map.Entry<String, Exception>entrySet : exceptionMap.entrySet()) {
				String transcationId=entrySet.getKey();
				Exception exception=entrySet.getValue();
				if(transcationId!=null&&exception!=null){
					logger.error("=======RemainExcpetion=============transcationId=====        "+transcationId+"   "+exception.getMessage());
				}
			}
		}
		
	}
	
	public static void ifException(String transcationId) throws Exception{
		 Exception exception=exceptionMap.get(transcationId);
		 if(exception!=null){
			 // The entry stays in the map, so later calls for this id throw again until addErspMsg
			 // removes it.
			 throw exception;
		 }
	}
}
