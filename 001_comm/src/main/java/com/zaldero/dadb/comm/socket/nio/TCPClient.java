/*
 * Client side of a framed request and reply over a non-blocking SocketChannel registered with the
 * shared selector from ShortTCPClientThread. send frames the object and writes it through
 * TCPProtocolImpl. It then waits for the reply either through the keep-alive provider found by cid
 * and nid, or through the ShortTCPClientThread semaphore map for short connections. On I/O errors,
 * isValid probes the server with a fresh connection to decide between reporting the node to
 * ServerCheckThread and dropping only this connection. updateTime and the availability flag are
 * read and written by the provider side and its idle checker.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.ifaces.TCPClientIFace;
import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TCPClient implements TCPClientIFace {
	private String cid;
	private String nid;
	private String serverIp;
	private int port;
	private SelectionKey selectionKey;
	private long updateTime = 0l;

	private boolean isAvaliable = false;

	private Serial serial = new KryoImpl();

	private boolean keepAlive = true;

	public TCPClient() {
	}

	/**
	 * The connect blocks, so the channel is connected before it becomes non-blocking; SO_LINGER 0
	 * makes close reset the connection rather than linger. If any step throws, the trace is
	 * printed and the client stays unavailable with a null key.
	 */
	public TCPClient(String serverIp, int port, boolean keepAlive) {
		try {
			this.keepAlive = keepAlive;
			Selector selector = ShortTCPClientThread.getSelector();
			SocketChannel socket = SocketChannel.open();
			SocketAddress remote = new InetSocketAddress(serverIp, port);
			socket.connect(remote);
			socket.configureBlocking(false);
			socket.socket().setSoLinger(true, 0);
			selectionKey = socket.register(selector, SelectionKey.OP_WRITE);
			isAvaliable = true;
			this.serverIp = serverIp;
			this.port = port;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public SelectionKey getSelectionKey() {
		return selectionKey;
	}

	public void setSelectionKey(SelectionKey selectionKey) {
		this.selectionKey = selectionKey;
	}


	public Serial getSerial() {
		return serial;
	}

	public void setSerial(Serial serial) {
		this.serial = serial;
	}

	@Override
	public <T> T send(Object object) throws Exception {
		TCPProtocolImpl protocol = new TCPProtocolImpl();
		MsgEvent o = new MsgEvent();
		o.setObject(object);
		T t = null;
		byte[] bytes = serial.encode(o);
		// The frame is a 4-byte length from intToBytes followed by the encoded MsgEvent; a
		// 100-byte encoding gives a 104-byte buffer. It is attached to the key handed to
		// handleWrite, and the finally block clears the attachment whether the write succeeds or
		// not.
		byte[] sizearr = TCPProtocolImpl.intToBytes(bytes.length);
		byte[] temp = new byte[bytes.length + 4];
		System.arraycopy(sizearr, 0, temp, 0, 4);
		System.arraycopy(bytes, 0, temp, 4, bytes.length);
		ByteBuffer bb = ByteBuffer.wrap(temp);
		selectionKey.attach(bb);
		int tryTime = 1;
		for (int i = 0; i < tryTime; i++) {
			try {
				// A node ServerCheckThread reports as down fails at once, through the same
				// IOException path as a failed write.
				boolean b = ServerCheckThread.serverAlive(cid, nid);
				if (!b) {
					throw new IOException();
				}
				try {
					
					long writtenSize = 0l;
					long start = System.currentTimeMillis();
					// handleWrite may write only part of the buffer, so counts are summed until
					// all length+4 bytes are out; partial progress past 30 seconds is treated as a
					// broken connection.
					while (writtenSize != bytes.length + 4) {
						writtenSize = writtenSize + protocol.handleWrite(selectionKey);
						long end = System.currentTimeMillis();
						if(end -start > 30000 && writtenSize != bytes.length + 4){
							throw new IOException("客户端30秒尚未发送完成,该链接有问题!");
						}
					}

					bb.clear();
					SelectionKeyOps.interestReadOps(selectionKey);
				
				} catch (IOException e) {
					// If the probe connection is refused, the node is reported; if it is accepted,
					// only this connection is bad, so a keep-alive client leaves its provider and
					// count, and a short one just has its channel closed.
					boolean isValid = this.isValid();
					if (!isValid) {
						System.out.println("该节点已经宕机!" + cid + "|" + nid + ", " + serverIp + ":" + port);
						ServerCheckThread.check(cid, nid, serverIp, port);
					} else {
						if (this.keepAlive) {
							TCPClientProvider tcpClientProvider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(cid,
									nid);
							selectionKey.cancel();
							selectionKey.channel().close();
							tcpClientProvider.removeSession(this);
							tcpClientProvider.currentSize.decrementAndGet();
							this.isAvaliable = false;
						} else {
							selectionKey.channel().close();
						}

					}
					throw e;
				} finally {
					selectionKey.attach(null);
				}

				if (this.keepAlive) {
					TCPClientProvider tcpClientProvider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(cid, nid);
					// With no open provider, the request is sent but its reply is never read, and
					// null is returned.
					if (tcpClientProvider == null || tcpClientProvider.isClosed()) {
						return null;
					}

					while (true) {

						MsgEvent response = null;
						// Taking the only permit at once leaves zero, so tryAcquire waits up to 60
						// seconds for the provider side to release it; a timeout drops the
						// connection and send returns null.
						Semaphore semaphore = new Semaphore(1);
						semaphore.acquire();
						tcpClientProvider.addToSelectableChannelList(selectionKey, semaphore);

						boolean got = semaphore.tryAcquire(60, TimeUnit.SECONDS);
						semaphore.release();
						if (!got) {
							selectionKey.cancel();
							selectionKey.channel().close();
							tcpClientProvider.removeSession(this);
							tcpClientProvider.currentSize.decrementAndGet();
							this.isAvaliable = false;
							break;
						}

						try {
							response = protocol.handleRead(selectionKey, serial);
						} catch (IOException e) {
							boolean isValid = isValid();
							if (!isValid) {
								System.out.println("12222该节点已经宕机!");
								ServerCheckThread.check(cid, nid, serverIp, port);
							} else {
								selectionKey.cancel();
								selectionKey.channel().close();
								tcpClientProvider.removeSession(this);
								tcpClientProvider.currentSize.decrementAndGet();
								this.isAvaliable = false;
							}
							throw e;
						}
						// handleRead can return before the whole message arrives; a reply is
						// complete only when the declared length is positive and equals the bytes
						// read so far, otherwise the loop registers and waits again. A complete
						// reply that decodes to null is handled like a read failure.
						int count = protocol.getLength(selectionKey);
						int current = protocol.getCurrLength(selectionKey);
						if (count > 0 && count == current) {
							if (null == response) {
								boolean isValid = this.isValid();
								if (!isValid) {
									System.out.println("该节点已经宕机!");
									ServerCheckThread.check(cid, nid, serverIp, port);
								} else {
									selectionKey.cancel();
									selectionKey.channel().close();
									tcpClientProvider.removeSession(this);
									tcpClientProvider.currentSize.decrementAndGet();
									this.isAvaliable = false;
								}
							}
							t = null == response ? null : (T) response.getObject();
							protocol.remove(selectionKey);
							break;
						}

					}
					tcpClientProvider.removeSession(this);
					protocol.remove(selectionKey);

				} else {
					// For a short connection, the poller releases this semaphore once the key is
					// readable; after a 60-second wait, null is returned.
					ShortTCPClientThread.addToSelectableChannelList(selectionKey);
					Semaphore semaphore = ShortTCPClientThread.getSelectableChannelMap().get(selectionKey);
					if (semaphore == null) {
						return t;
					}
					boolean got = semaphore.tryAcquire(60, TimeUnit.SECONDS);

					if (!got) {
						return t;
					}

					MsgEvent response = null;

					while (true) {
						try {
							response = protocol.handleRead(selectionKey, serial);
						} catch (IOException e) {
							boolean isValid = isValid();
							if (!isValid) {
								System.out.println("该节点已经宕机!");
								ServerCheckThread.check(cid, nid, serverIp, port);
							}
							throw e;
						}
						int count = protocol.getLength(selectionKey);
						int current = protocol.getCurrLength(selectionKey);
						if (count > 0 && count == current) {
							t = null == response ? null : (T) response.getObject();
							protocol.remove(selectionKey);
							break;
						}

						// The poller removed the entry and cleared read interest when it woke this
						// thread, so both are restored before waiting for the rest; the semaphore
						// is fetched again because the entry is new.
						ShortTCPClientThread.addToSelectableChannelList(selectionKey);

						selectionKey.interestOps(SelectionKey.OP_READ);
						semaphore = ShortTCPClientThread.getSelectableChannelMap().get(selectionKey);
						got = semaphore.tryAcquire(60, TimeUnit.SECONDS);

						if (!got) {

							break;
						}

					}
					protocol.remove(selectionKey);
				}

			} catch (Exception e) {
				throw e;
			}
		}
		return t;
	}

	@Override
	public boolean close() {
		// Keep-alive clients go back to their provider for reuse, while short ones cancel the key
		// and close the socket; true is returned in every case.
		if (keepAlive) {
			TCPClientProvider tcpClientProvider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid(cid, nid);
			if (tcpClientProvider == null || tcpClientProvider.isClosed()) {
				return true;
			}
			tcpClientProvider.freeTCPClient(this);
		} else {
			try {
				if (null != selectionKey) {
					selectionKey.cancel();
					SocketChannel socket = (SocketChannel) selectionKey.channel();
					if (null != socket) {
						socket.socket().close();
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public boolean isValid() {
		try {
			// Success shows only that the server still accepts connections, and the probe is
			// closed at once; any IOException, such as a refused connect, gives false.
			SocketChannel socketchannel = SocketChannel.open();
			SocketAddress remote = new InetSocketAddress(serverIp, port);
			socketchannel.connect(remote);
			socketchannel.configureBlocking(false);
			socketchannel.finishConnect();
			socketchannel.socket().close();
		} catch (IOException e2) {
			return false;
		}
		return true;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isAvaliable() {
		return isAvaliable;
	}

	public void setAvaliable(boolean isAvaliable) {
		this.isAvaliable = isAvaliable;
	}

}
