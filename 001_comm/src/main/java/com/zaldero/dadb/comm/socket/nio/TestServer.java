/*
 * Test handler that prints the received class name, renames it to "server:001", prints a
 * process-wide sequence number and the request, and returns the same object.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.ifaces.BaseServerService;

import java.util.concurrent.atomic.AtomicLong;

public class TestServer extends BaseServerService {
	
	private static AtomicLong seq = new AtomicLong(1);
	@Override	  
	public Object dealWithRecvMsg(Object req) {
		RemoteCallInfo remote = (RemoteCallInfo)req;
		System.out.println("ClassName:"+remote.getClassName());
		remote.setClassName("server:001");
		long s = seq.getAndIncrement();
		System.out.println("sequence:" + s);
		System.out.println(req);
		return remote;
	}
	
}
