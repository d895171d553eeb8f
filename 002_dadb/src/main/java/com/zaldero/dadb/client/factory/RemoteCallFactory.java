/*
 * Runs a method on a remote object. The route cid/nid is looked up through StatusService from the
 * call's transaction id and the cached business id. The RemoteCallInfo is wrapped in a synchronous
 * object message, sent on the "status" path of ClientMsgSendFactory.send, and the reply object is
 * returned cast to the caller's type.
 */
package com.zaldero.dadb.client.factory;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;

import java.io.IOException;
import java.util.Map;

/**
 * 用于执行分布式远程对象方法
 */
public class RemoteCallFactory {
	
	@SuppressWarnings("unchecked")
	public static <T> T call(RemoteCallInfo remoteCallInfo) throws Exception{
		
		String transcationId = remoteCallInfo.getTranscationId();
		String businessId = ClientCache._BUSINESS_ID;
		
		// The map must hold "CID" and "NID" keys, and a missing key yields a null id. The lookup
		// is outside the try, so anything it throws reaches the caller.
		Map<String,String> map = StatusService.getInstance().getRouterServerInfo(transcationId,businessId);

		String cid = map.get("CID");
		String nid = map.get("NID");

		TcpTransferInfo msgInfo = new TcpTransferInfo();
		msgInfo.setCmdId(Constants.SendType._OBJECT);
		msgInfo.setIsSync("1");
		msgInfo.setSequence("1");
		msgInfo.setObject(remoteCallInfo);
		
		
		TcpTransferInfo rspMsgInfo = null; 
		try {
			rspMsgInfo = ClientMsgSendFactory.send("status",cid, nid, msgInfo);
			
			// When send returns null, this dereference throws a NullPointerException, which is
			// caught and printed. The null check below then turns it into an IOException naming
			// cid|nid.
			if(null != rspMsgInfo.getObject()){
				System.out.println(rspMsgInfo.getObject().getClass());
			}else{
				System.out.println("result object null");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(null == rspMsgInfo){
			throw new IOException("远程调用没有响应: " + cid + "|" + nid);
		}
		
		Object object = rspMsgInfo.getObject();
		T t = null;
		if(null != object){
			// An unchecked cast, so a type mismatch only surfaces as a ClassCastException where
			// the caller assigns the result. A null reply object returns null.
			t = (T)object;
		}
		
		return t;
		
	}

	}
