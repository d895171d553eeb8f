/*
 * Contract for reading and writing framed messages on a selection key, with queries for a
 * message's declared and received lengths and a way to drop per-key state.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;

import java.nio.channels.SelectionKey;

/**
 * <p/>
 * 协议对接口
 *
 */
public interface TCPProtocol {

    public MsgEvent handleRead(SelectionKey key, Serial serial)
            throws Exception;

    public long handleWrite(SelectionKey key) throws Exception;

    /**
     * 获取通道消息的长度
     *
     * @param key
     * @return
     */
    int getLength(SelectionKey key);

    /**
     * 获取当前读取的消息长度
     *
     * @param key
     * @return
     */
    int getCurrLength(SelectionKey key);

    void remove(SelectionKey key);
}
