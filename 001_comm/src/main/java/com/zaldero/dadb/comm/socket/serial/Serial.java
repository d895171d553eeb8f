package com.zaldero.dadb.comm.socket.serial;

import com.zaldero.dadb.comm.socket.info.MsgEvent;

public interface Serial {

	public byte[] encode(MsgEvent msgEvent);
	
	public MsgEvent decoder(byte[] bytes);
}
