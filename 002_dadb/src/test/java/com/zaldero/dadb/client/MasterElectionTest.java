/*
 * Drives MasterQueryThread through a split vote, an election and a failover, steering the answers
 * with the MASTER_PORT system property and reading the outcome from ClientCache statics. A second
 * test checks that modifyXml rebuilds the status list and node map. Both tests change static
 * client state that other tests in the same JVM also see.
 */
package com.zaldero.dadb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.ClientMsgSendFactory;
import com.zaldero.dadb.client.thread.MasterQueryThread;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class MasterElectionTest extends StandInTest {

    @Test
    public void electionSplitVotesAndFailover() throws Exception {
        connect().close();
        // the two status nodes name different masters: nobody is elected
        System.setProperty("MASTER_PORT", "9902,9903");
        // The thread is started here. The half-second pause lets it run before the asserts check
        // that the cache still holds port 9901 and node M_01.
        MasterQueryThread thread = MasterQueryThread.getInstance();
        Thread.sleep(500);
        assertEquals(9901, ClientCache._CONTROLSERVER_PORT);
        assertEquals("M_01", ClientCache.MasterNodeId);

        // Once MASTER_PORT names a single port, the thread is expected to switch the cache to that
        // node and open a pool for its colony and node ids. waitFor polls for up to 15 seconds.
        System.setProperty("MASTER_PORT", "9902");
        waitFor(() -> ClientCache._CONTROLSERVER_PORT == 9902);
        assertEquals("127.0.0.1", ClientCache.MasterColonyId);
        assertEquals("9902", ClientCache.MasterNodeId);
        assertNotNull(TCPClientProviderFactory.getTCPClientProviderByCidAndNid("127.0.0.1", "9902"));
        // The thread must reach its blocking state before the failover part begins.
        waitFor(thread::isBlocking);

        // the master stops answering, and a status request fails: the thread looks for a new one
        ClientCache._CONTROLSERVER_PORT = 9909;
        System.setProperty("MASTER_PORT", "9903");
        // This server accepts connections and reads from them but never writes. A status send
        // through the X_01 pool therefore gets no answer.
        try (ServerSocket dropping = new ServerSocket(9908)) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = dropping.accept();
                        new Thread(() -> {
                            try (Socket s = socket) {
                                s.getInputStream().read();
                            } catch (Exception e) {
                            }
                        }).start();
                    }
                } catch (Exception e) {
                }
            }).start();
            // The pool points at the silent server on 9908. The socket is closed when the try
            // block ends, after send has returned.
            TCPClientProviderFactory.loadPool("X_01", "X_01", "127.0.0.1", 9908, 1, 5);
            ClientMsgSendFactory.send("status", "X_01", "X_01", new TcpTransferInfo());
        }
        // Passes once the thread has chosen 9903, the port now in MASTER_PORT.
        waitFor(() -> ClientCache._CONTROLSERVER_PORT == 9903);
    }

    @Test
    public void modifyXmlReloadsTheRing() throws Exception {
        connect().close();
        // Both caches are emptied first, so the sizes checked below come only from modifyXml.
        ClientCache.statusList.clear();
        ClientCache.statusNodeMap.clear();
        MasterQueryThread.modifyXml("127.0.0.1", "9902");
        assertEquals(2, ClientCache.statusList.size());
        assertEquals(2, ClientCache.statusNodeMap.size());

        // asked of a control server that is the new master's node itself
        ClientCache.statusList.clear();
        // Port 9901 is restored before the assert, so a failing check does not leave 9902 in the
        // cache.
        ClientCache._CONTROLSERVER_PORT = 9902;
        MasterQueryThread.modifyXml("127.0.0.1", "9902");
        ClientCache._CONTROLSERVER_PORT = 9901;
        assertEquals(2, ClientCache.statusList.size());
    }
}
