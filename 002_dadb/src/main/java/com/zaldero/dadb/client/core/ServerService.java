/*
 * Asks the status node for the servers of one version and turns the reply into one map per server.
 * The request carries the business id and the version after a ten-character code. The first ten
 * characters of the reply are skipped. The rest is split on "|" into records, and each record on
 * "&" into "key:value" pairs. Blank records are dropped, so a reply made only of separators gives
 * an empty list.
 */
package com.zaldero.dadb.client.core;

import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.comm.constants.Constants;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerService {

	public List<Map<String, String>> getServerListByVersionId(String versionId) {
        TcpTransferInfo msgInfo = new TcpTransferInfo();
        msgInfo.setCmdId(Constants.SendType._STRING_ORIGINAL);
        msgInfo.setIsSync("1");
        msgInfo.setSequence(GeneralUtils.generalDateSequence());
        StringBuffer sb = new StringBuffer();
        sb.append("0X00000003");
        sb.append("BSID:"+ClientCache._BUSINESS_ID);
        sb.append("&");
        sb.append("VERSION:"+versionId);
        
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
					// The limit of 2 keeps any later colons in the value: "IP:a:b" gives the key
					// "IP" and the value "a:b".
					String[] temp = data.split("\\:",2);
					tempMap.put(temp[0],temp[1]);
				}
				list.add(tempMap);
	        }
        }
		return list;
	}

}
