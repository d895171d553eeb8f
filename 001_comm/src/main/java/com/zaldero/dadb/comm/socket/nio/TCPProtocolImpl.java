/*
 * Reads framed messages from socket channels and writes an attached buffer out. Each frame is a
 * 4-byte little-endian length then that many body bytes; header bytes collect in lengthListMap,
 * the declared length in lengthMap and bytes received in curLengthMap, all static and keyed by
 * SelectionKey, so state survives across calls and is shared by every instance. Body chunks gather
 * in the key's attachment until the length is met, then serial.decoder builds a MsgEvent.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TCPProtocolImpl implements TCPProtocol {

    /**
     * Default 32 KiB cap on one body read; the constructor argument overrides it.
     */
    private int bufferSize = 32 * 1024;

    public TCPProtocolImpl(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public TCPProtocolImpl() {
    }

    // 以通道面key 值，保存接受消息的总长度
    private static Map<SelectionKey, Integer> lengthMap = new ConcurrentHashMap<SelectionKey, Integer>();

    // 以通道面key 值，保存接受消息的当前读取的长度
    private static Map<SelectionKey, Integer> curLengthMap = new ConcurrentHashMap<SelectionKey, Integer>();

    // 以通道面key 值，保存接受消息报长度
    private static Map<SelectionKey, List> lengthListMap = new ConcurrentHashMap<SelectionKey, List>();

    private static Map<Long, ByteBuffer> byteBufferMap = new ConcurrentHashMap<Long, ByteBuffer>();

    /**
     * 处理socket通道客户端读消息
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public MsgEvent handleRead(SelectionKey key, Serial serial) throws Exception {
        MsgEvent t = null;
        SocketChannel channel = (SocketChannel) key.channel();
        // A missing or zero length means the header is still being read; the counts are reset to 0
        // while header bytes from an earlier partial call stay in the list.
        if (null == lengthMap.get(key) || 0 == lengthMap.get(key)) {
            lengthMap.put(key, 0);
            curLengthMap.put(key, 0);
            List list = lengthListMap.get(key);
            if (null == list) {
                list = new LinkedList();
                lengthListMap.put(key, list);
            }
            long start = System.currentTimeMillis();
            int times = 0;
            while (list.size() < 4) {
                // Reads at most the bytes still missing from the 4-byte header, so no body byte is
                // consumed here.
                ByteBuffer buffer = ByteBuffer.allocate(4 - list.size());
                int size = channel.read(buffer);
                // End of stream: state is dropped, the key cancelled and the channel closed before
                // failing.
                if (size == -1) {
                    remove(key);
                    key.cancel();
                    @SuppressWarnings("resource")
                    SocketChannel socketChannel = (SocketChannel) key
                            .channel();
                    socketChannel.close();
                    throw new IOException("连接中断...");
                }
                if (size != 0) {
                    start = System.currentTimeMillis();
                    byte[] dst = new byte[size];
                    buffer.flip();
                    buffer.get(dst, 0, size);
                    buffer.clear();
                    for (byte b : dst) {
                        list.add(b);
                    }
                    // Once 4 bytes are in they are decoded; for example 2C 01 00 00 gives 300.
                    if (list.size() == 4) {
                        byte[] b = new byte[4];
                        for (int i = 0; i < list.size(); i++) {
                            b[i] = (Byte) list.get(i);
                        }
                        int l = bytesToInt(b);
                        // A negative length closes the connection; a length of 0 is stored but
                        // reads as an unfinished header below.
                        if (l < 0) {
                            remove(key);
                            key.cancel();
                            @SuppressWarnings("resource")
                            SocketChannel socketChannel = (SocketChannel) key
                                    .channel();
                            socketChannel.close();
                            throw new IOException("消息长度无效: " + l);
                        }
                        lengthMap.put(key, l);
                        curLengthMap.put(key, 0);
                    }
                } else {
                    // With no data the loop gives up only after more than 5 empty reads and over
                    // 100 ms since the last byte, so a header split across packets is waited for
                    // briefly.
                    long end = System.currentTimeMillis();
                    if (end - start > 100 && times > 5) {
                        break;
                    }
                    times++;
                }
            }
        }
        if (null == lengthMap.get(key) || 0 == lengthMap.get(key)) {
            // the length is not read whole yet: its bytes so far wait in lengthListMap
            SelectionKeyOps.interestReadOps(key);
            return null;
        } else {
            ByteBuffer buffer = ByteBuffer.allocate(this.bufferSize);
            buffer.clear();
            try {
                // allocateSize is what is still missing from this message.
                int allocateSize = lengthMap.get(key) - curLengthMap.get(key);
                int contentLen = lengthMap.get(key);
                // reads no further than this message: the next one stays in the channel
                buffer.limit(Math.min(this.bufferSize, allocateSize));
                int size = 0;
                byte[] bytes = null;
                List<byte[]> byteList = null;
                Object o = key.attachment();
                if (null == o) {
                    o = new LinkedList();
                    key.attach(o);
                }
                byteList = (List) o;
                // Each pass copies what was read into a new array in the attachment list and
                // narrows the limit to what remains, capped at bufferSize. With length 70000 and
                // bufferSize 32768 the limits are 32768, 32768, then 4464, and a final limit of 0
                // ends the loop with a 0-byte read.
                while ((size = channel.read(buffer)) > 0) {
                    int currentLength = 0;
                    if (null == curLengthMap.get(key)
                            || 0 == curLengthMap.get(key)) {
                        curLengthMap.put(key, 0);
                        currentLength = 0;
                    } else {
                        currentLength = curLengthMap.get(key);
                    }
                    // A read larger than the bytes still owed fails the message and drops its
                    // state and collected chunks.
                    if (contentLen > 0 && size > contentLen - currentLength) {
                        remove(key);
                        key.attach(null);
                        throw new IOException("消息长度超出: " + contentLen);
                    }
                    buffer.flip();
                    bytes = new byte[size];
                    buffer.get(bytes, 0, size);
                    buffer.clear();
                    buffer.limit(Math.min(this.bufferSize, contentLen - currentLength - size));
                    if (null != bytes && bytes.length > 0) {
                        byteList.add(bytes);
                    }
                    curLengthMap.put(key, currentLength + size);
                }
                if (-1 == size) {
                    remove(key);
                    key.cancel();
                    @SuppressWarnings("resource")
                    SocketChannel socketChannel = (SocketChannel) key
                            .channel();
                    socketChannel.close();
                    throw new IOException("连接中断...");
                }
                {
                    // Complete when the running count equals the declared length: a single chunk
                    // is decoded as is, several are first joined into one array of contentLen
                    // bytes; the attachment is cleared either way.
                    if (contentLen > 0
                            && contentLen == curLengthMap.get(key).intValue()) {
                        if (byteList.size() == 1) {
                            t = serial.decoder(byteList.get(0));
                            key.attach(null);
                            return t;
                        } else {
                            byte[] temp = new byte[contentLen];
                            int copiedSize = 0;
                            for (byte[] bs : byteList) {
                                int currentByteSize = bs.length;
                                System.arraycopy(bs, 0, temp, copiedSize,
                                        currentByteSize);
                                copiedSize += currentByteSize;
                            }
                            t = serial.decoder(temp);
                            key.attach(null);
                            return t;
                        }
                    } else {
                        // Otherwise the chunks and counts stay for the next call and null is
                        // returned.
                        SelectionKeyOps.interestReadOps(key);
                    }
                    return null;
                }
            } catch (Exception e) {
                // Any failure in the body phase cancels the key and closes the channel before
                // rethrowing.
                key.cancel();
                @SuppressWarnings("resource")
                SocketChannel socketChannel = (SocketChannel) key.channel();
                socketChannel.close();
                throw e;
            }
        }
    }

    /**
     * 从缓冲区把数据写到通道
     */
    @Override
    public long handleWrite(SelectionKey key) throws Exception {
        // Expects the key's attachment to be a ByteBuffer and writes from its position. A 0-byte
        // write means the socket takes no more for now, so it returns early and the buffer keeps
        // the rest; the result is the bytes written in this call.
        long writtenSize = 0;
        try {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            ByteBuffer bb = (ByteBuffer) key.attachment();

            while (bb.hasRemaining()) {
                try {
                    int size = socketChannel.write(bb);
                    if (size < 0) {
                        throw new IOException("连接中断..........");
                    }
                    if (size == 0) {
                        return writtenSize;
                    }
                    writtenSize += size;
                } catch (IOException ex) {
                    System.out.println("连接中断..........");
                    throw ex;
                }
            }
            return writtenSize;

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 将int转为长度为4的byte数组
     *
     * @param value
     * @return
     */
    public static byte[] intToBytes(int value) {
        // Little-endian, lowest byte first, matching bytesToInt; 300 (0x12C) becomes 2C 01 00 00.
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);

        return src;
    }

    /**
     * 将长度为4的byte数组转为int型
     *
     * @param src
     * @return int
     */
    public static int bytesToInt(byte[] src) {

        // Each byte is masked with 0xFF so its sign does not spread into higher bits before
        // shifting; needs at least 4 bytes.
        int value = (((src[0] & 0xFF) | ((src[1] & 0xFF) << 8)) | ((src[2] & 0xFF) << 16))
                | ((src[3] & 0xFF) << 24);

        return value;
    }

    @Override
    public int getLength(SelectionKey key) {
        // Returns 0 for a key with no entry.
        Integer integer = lengthMap.get(key);
        int length = null == integer ? 0 : integer;
        return length;
    }

    @Override
    public int getCurrLength(SelectionKey key) {
        Integer integer = curLengthMap.get(key);
        int length = null == integer ? 0 : integer;
        return length;
    }

    @Override
    public void remove(SelectionKey key) {
        // Clears only the header and length state of a key; its attachment is left alone.
        lengthMap.remove(key);
        curLengthMap.remove(key);
        lengthListMap.remove(key);
    }

}
