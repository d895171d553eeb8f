package com.zaldero.dadb.comm.remote.info;

import java.io.Serializable;

/**
 * A call for the remote side to run: what to run (className), what it runs on (targetObject) and
 * the transaction it belongs to.
 */
public class RemoteCallInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String className;
	private Object targetObject;
	private String transcationId;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Object getTargetObject() {
		return targetObject;
	}

	public void setTargetObject(Object targetObject) {
		this.targetObject = targetObject;
	}

	public String getTranscationId() {
		return transcationId;
	}

	public void setTranscationId(String transcationId) {
		this.transcationId = transcationId;
	}
}
