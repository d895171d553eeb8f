/*
 * Checks that the client rereads its server list only when SERVER_VERSION changes. After one
 * connection, port 9904 is known for S_01. A new SERVERS value on its own leaves S_02 at port 0,
 * and raising the version makes the pool learn port 9905.
 */
package com.zaldero.dadb.client;

import static org.junit.Assert.assertEquals;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;

import org.junit.Test;

public class VersionTest extends StandInTest {

    @Test
    public void serverPoolsFollowTheServerVersion() throws Exception {
        connect().close();
        assertEquals(9904, TCPClientProviderFactory.getTCPClientProviderPort("S_01", "S_01"));

        System.setProperty("SERVERS", "CID:S_02&NID:S_02&IP:127.0.0.1&PORT:9905");
        Thread.sleep(300);
        // the list is read again only for another version
        assertEquals(0, TCPClientProviderFactory.getTCPClientProviderPort("S_02", "S_02"));
        // The server's settings read system properties first, so its next version answer carries 2
        // without a restart.
        System.setProperty("SERVER_VERSION", "2");
        waitFor(() -> TCPClientProviderFactory.getTCPClientProviderPort("S_02", "S_02") == 9905);
    }
}
