/*
 * Shows a pool that is created while its server is down, comes up once the server starts, serves
 * one call and later drops its idle clients. It uses its own port so its server does not clash
 * with the one in TcpMessagingTest.
 */
package com.zaldero.dadb.comm.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.nio.ServerCheckThread;
import com.zaldero.dadb.comm.socket.nio.TCPClient;
import com.zaldero.dadb.comm.socket.nio.TCPClientProvider;
import com.zaldero.dadb.comm.socket.nio.TestServer;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import org.junit.Test;

public class PoolRecoveryTest {

    static final int PORT = 19901;

    @Test
    public void poolComesUpWhenTheServerStartsAndIdleClientsAreReaped() throws Exception {
        // With nothing listening yet, loading the pool reports failure and the server counts as
        // down.
        assertFalse(TCPClientProviderFactory.loadPool("S_01", "S_01", "127.0.0.1", PORT, 2, 10));
        assertFalse(ServerCheckThread.serverAlive("S_01", "S_01"));

        new TestServer().service(PORT, new KryoImpl(), 10, false);
        // No further loadPool call is made before this wait.
        waitFor(() -> ServerCheckThread.serverAlive("S_01", "S_01"));

        TCPClient client = TCPClientProviderFactory.getTCPClient("S_01", "S_01");
        RemoteCallInfo reply = client.send(new RemoteCallInfo());
        client.close();
        assertEquals("server:001", reply.getClassName());

        TCPClientProvider provider = TCPClientProviderFactory.getTCPClientProviderByCidAndNid("S_01", "S_01");
        assertTrue(provider.clientList.size() > 0);
        // A free time of 1 lets the pooled clients count as idle almost at once, so the wait ends
        // when the list is empty.
        provider.setFreeTime(1);
        waitFor(() -> provider.clientList.isEmpty());
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to ten seconds and fails the test on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
