/*
 * Switches a key's interest set to write or to read and wakes its selector, so the change is seen
 * without waiting for the current select to time out. If the key can no longer be changed, the
 * connection's socket is closed.
 */
package com.zaldero.dadb.comm.socket.nio;

import java.io.IOException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * @Description: nio 通道状态管理：分为读写，如果失败则关闭连接
 */
public class SelectionKeyOps {

	/**
	 * @Description: 监听写入通道
	 * @param selectionKey
	 */
	public static void interestWriteOps(SelectionKey selectionKey) {
		try {
			// Replaces the interest set rather than adding to it, so read interest is dropped
			// while a response is being written.
			selectionKey.interestOps(SelectionKey.OP_WRITE);
			selectionKey.selector().wakeup();
		} catch (CancelledKeyException ex) {
			SocketChannel socket = (SocketChannel) selectionKey.channel();
			try {
				socket.socket().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description: 监听可读通道
	 * @param selectionKey
	 */
	public static void interestReadOps(SelectionKey selectionKey) {
		// Unlike interestWriteOps, any exception here closes the socket, not only a cancelled key.
		try {
			selectionKey.interestOps(SelectionKey.OP_READ);
			selectionKey.selector().wakeup();
		} catch (Exception ex) {
			SocketChannel socket = (SocketChannel) selectionKey.channel();
			try {
				socket.socket().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
