/*
 * Client connection contract: send an object and get a reply typed by the caller, close the
 * connection, and test whether it is still usable.
 */
package com.zaldero.dadb.comm.socket.ifaces;

public interface TCPClientIFace {
	
	public  <T> T send(Object o) throws Exception;
	
	public boolean close();
	
	public boolean isValid();

}
