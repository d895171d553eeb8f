/*
 * Starts TestServer on port 9900, the port TestClient uses, with Kryo.
 */
package com.zaldero.dadb.comm.socket.nio;

import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import java.io.IOException;

public class TestServerMain {

    public static void main(String[] args) throws IOException {

        new TestServer().service(9900, new KryoImpl(), 1000, true);
    }
}
