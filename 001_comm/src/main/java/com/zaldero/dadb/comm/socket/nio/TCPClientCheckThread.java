/*
 * Runs one daemon thread, started in the static initializer, that cycles through providers in a
 * shared queue. It polls one, closes each of that provider's clients that has been idle longer
 * than the provider's free time, and offers the provider back to the tail, so queued providers are
 * checked in turn. A provider with no clients costs a 100 ms pause per pass.
 */
package com.zaldero.dadb.comm.socket.nio;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TCPClientCheckThread extends Thread {

	public volatile static boolean isInitailed = false;

	public static ConcurrentLinkedQueue<TCPClientProvider> list = null;

	static {
		if (!isInitailed) {
			for (int i = 0; i < 1; i++) {
				TCPClientCheckThread thread = new TCPClientCheckThread();
				thread.setDaemon(true);
				thread.start();
			}
			isInitailed = true;
		}

		list = new ConcurrentLinkedQueue<TCPClientProvider>();

	}

	@Override
	public void run() {
		while (true) {
			try {
				TCPClientProvider tcpClientProvider = list.poll();
				if (null != tcpClientProvider) {

					if (null != tcpClientProvider.clientList && tcpClientProvider.clientList.size() > 0) {
						for (TCPClient client : tcpClientProvider.clientList) {
							long updateTime = client.getUpdateTime();
							// getFreeTime counts seconds: with 30, a client whose updateTime is
							// more than 30000 ms old is closed.
							long currentTimeMillis = System.currentTimeMillis();
							// close clients idle for longer than the provider's free time
							if (currentTimeMillis - updateTime > tcpClientProvider.getFreeTime() * 1000) {
								try {
									// The client leaves the list and is marked unavailable before
									// its key and channel are closed, so it is not handed out
									// while it is being torn down.
									tcpClientProvider.clientList.remove(client);
									client.setAvaliable(false);
									SelectionKey selectionKey = client.getSelectionKey();
									SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
									selectionKey.cancel();
									socketChannel.close();
									tcpClientProvider.removeSession(client);
									tcpClientProvider.currentSize.getAndDecrement();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							sleep(1);
						}
					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					list.offer(tcpClientProvider);
					Thread.sleep(10);
				}

			} catch (Exception e) {
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
