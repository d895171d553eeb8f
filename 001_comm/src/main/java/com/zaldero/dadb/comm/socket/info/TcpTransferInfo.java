/*
 * Serializable envelope for one TCP exchange. A command id, a sync flag and a sequence number
 * identify the call, and object carries the payload. The server fills in the return code and the
 * handling time, while serverRouterRules, groupName and dynRuleObject carry extra routing data.
 */
package com.zaldero.dadb.comm.socket.info;

import com.zaldero.dadb.comm.constants.Constants;

import java.io.Serializable;
import java.util.Map;

public class TcpTransferInfo implements Serializable{
	/**
	 * Fixed so that Java serialization keeps reading streams written by this class shape; changing
	 * it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 2368079167249219656L;
	private String cmdId;//自定义报文id
	private String isSync;//是否同步标识
	private String sequence;//事务流水号
	private Object object;//实际传输对象
	
	/**
	 * Starts as the success code, so a message counts as successful unless a setter changes it.
	 */
	private String retCode = Constants.RetCode._SUCCESS;//返回码

	public long getServerTimeConsumer() {
		return serverTimeConsumer;
	}

	public void setServerTimeConsumer(long serverTimeConsumer) {
		this.serverTimeConsumer = serverTimeConsumer;
	}

	/**
	 * -1 means no handling time has been recorded yet.
	 */
	private long serverTimeConsumer = -1;//服务端处理时长

	private Map<String,Object> serverRouterRules;
	
	public Map<String, Object> getServerRouterRules() {
		return serverRouterRules;
	}
	public void setServerRouterRules(Map<String, Object> serverRouterRules) {
		// Stores the given map itself, not a copy, so later changes the caller makes to it are
		// seen here.
		this.serverRouterRules = serverRouterRules;
	}
	public String getCmdId() {
		return cmdId;
	}
	public void setCmdId(String cmdId) {
		this.cmdId = cmdId;
	}
	public String getIsSync() {
		return isSync;
	}
	public void setIsSync(String isSync) {
		this.isSync = isSync;
	}
	public String getSequence() {
		return sequence;
	}
	public void setSequence(String sequence) {
		this.sequence = sequence;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	
	private String groupName = null;
	
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	private Object dynRuleObject = null;

	public Object getDynRuleObject() {
		return dynRuleObject;
	}
	public void setDynRuleObject(Object dynRuleObject) {
		this.dynRuleObject = dynRuleObject;
	}
	
	

}
