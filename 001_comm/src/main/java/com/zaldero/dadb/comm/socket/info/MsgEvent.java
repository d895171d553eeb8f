package com.zaldero.dadb.comm.socket.info;

import java.io.Serializable;

/**
 * The payload of one frame on the wire: the serialised object that one side sends the other.
 */
public class MsgEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	private Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
