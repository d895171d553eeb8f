/*
 * Holds an empty main; running it does nothing.
 */
package com.zaldero.dadb.comm.socket.nio;

public class TestShortClient {
	public static void main(String[] args) {
    }
}
