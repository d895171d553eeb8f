/*
 * Drives the socket layer against two servers that are started once for the whole class. It covers
 * a pooled client call, closing of pools, short-link requests and raw frames written by hand. A
 * frame is a four-byte length followed by a KryoImpl-encoded MsgEvent whose object is a
 * TcpTransferInfo, and replies come back framed the same way. The two servers answer differently,
 * so each reply shows which server handled it.
 */
package com.zaldero.dadb.comm.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.nio.TCPClientProvider;
import com.zaldero.dadb.comm.socket.nio.TCPProtocolImpl;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.socket.nio.TCPClient;
import com.zaldero.dadb.comm.socket.nio.TestServer;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class TcpMessagingTest {

    static final int PORT = 19900;

    static final int SECOND_PORT = 19905;

    /** TestServer, which also hands a TcpTransferInfo back with the object it carried in upper case. */
    static class EchoServer extends TestServer {
        @Override
        public Object dealWithRecvMsg(Object req) {
            if (req instanceof TcpTransferInfo) {
                TcpTransferInfo info = (TcpTransferInfo) req;
                info.setObject(((String) info.getObject()).toUpperCase());
                return info;
            }
            return super.dealWithRecvMsg(req);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        new EchoServer().service(PORT, new KryoImpl(), 10, false);
        // The second server replies with fixed text, so a request that reached the wrong server
        // would show up.
        new EchoServer() {
            @Override
            public Object dealWithRecvMsg(Object req) {
                ((TcpTransferInfo) req).setObject("second");
                return req;
            }
        }.service(SECOND_PORT, new KryoImpl(), 10, false);
        // The pause gives both servers time to open their listening sockets before any test
        // connects.
        Thread.sleep(300);
    }

    @Test
    public void pooledClientGetsTheServersReply() throws Exception {
        TCPClientProviderFactory.loadPool("M_01", "M_01", "127.0.0.1", PORT);
        TCPClient client = TCPClientProviderFactory.getTCPClient("M_01", "M_01");
        RemoteCallInfo remote = new RemoteCallInfo();
        remote.setClassName("com.test0");
        RemoteCallInfo reply = client.send(remote);
        client.close();
        // server:001 comes from TestServer's own handler, since EchoServer passes every request
        // that is not a TcpTransferInfo on to it.
        assertEquals("server:001", reply.getClassName());
    }

    @Test
    public void closingAllConnectionsKeepsTheMastersPoolUnlessAsked() throws Exception {
        TCPClientProviderFactory.loadPool("M_01", "M_01", "127.0.0.1", PORT);
        // Nothing listens on 19907, so this pool has no server behind it; it is there to be
        // dropped by the close.
        TCPClientProviderFactory.loadPool("S_09", "S_09", "127.0.0.1", 19907);
        // With false, the M_01 pool survives and S_09 is dropped; the later call with true drops
        // M_01 as well.
        TCPClientProviderFactory.closeAllConnection(false);
        assertTrue(TCPClientProviderFactory.isConnectionPoolExist("M_01", "M_01"));
        assertFalse(TCPClientProviderFactory.isConnectionPoolExist("S_09", "S_09"));
        TCPClientProvider master = TCPClientProviderFactory.getTCPClientProviderByCidAndNid("M_01", "M_01");
        PoolRecoveryTest.waitFor(() -> !master.clientList.isEmpty());
        // The copy keeps hold of the clients after the close, whatever then happens to the pool's
        // own list.
        List<TCPClient> pooled = new ArrayList<>(master.clientList);
        TCPClientProviderFactory.closeAllConnection(true);
        assertFalse(TCPClientProviderFactory.isConnectionPoolExist("M_01", "M_01"));
        // the closed pool says so and its idle connections are closed with it
        assertTrue(master.isClosed());
        for (TCPClient client : pooled) {
            assertFalse(client.getSelectionKey().channel().isOpen());
        }
    }

    @Test
    public void eachServerAnswersItsOwnRequests() {
        TcpTransferInfo request = new TcpTransferInfo();
        // Ten rounds alternate between the two ports, and each reply has to come from the server
        // it was sent to.
        for (int i = 0; i < 10; i++) {
            request.setObject("ping");
            assertEquals("PING", ClientMsgSendFactory.sendByShortLink("127.0.0.1", String.valueOf(PORT), request).getObject());
            assertEquals("second", ClientMsgSendFactory.sendByShortLink("127.0.0.1", String.valueOf(SECOND_PORT), request).getObject());
        }
    }

    static byte[] frame(Object object) {
        TcpTransferInfo info = new TcpTransferInfo();
        info.setObject(object);
        MsgEvent event = new MsgEvent();
        event.setObject(info);
        byte[] bytes = new KryoImpl().encode(event);
        // Four extra bytes at the front hold the length, so a 50-byte encoding becomes a 54-byte
        // frame.
        byte[] framed = new byte[bytes.length + 4];
        System.arraycopy(TCPProtocolImpl.intToBytes(bytes.length), 0, framed, 0, 4);
        System.arraycopy(bytes, 0, framed, 4, bytes.length);
        return framed;
    }

    static Object reply(DataInputStream in) throws Exception {
        byte[] length = new byte[4];
        in.readFully(length);
        // The length prefix says exactly how many bytes belong to this reply, so readFully stops
        // at its end and the next reply stays in the stream.
        byte[] bytes = new byte[TCPProtocolImpl.bytesToInt(length)];
        in.readFully(bytes);
        return ((TcpTransferInfo) new KryoImpl().decoder(bytes).getObject()).getObject();
    }

    @Test
    public void eachFrameOnAConnectionIsAnswered() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // two frames in one write
            byte[] a = frame("a");
            byte[] b = frame("b");
            byte[] both = new byte[a.length + b.length];
            System.arraycopy(a, 0, both, 0, a.length);
            System.arraycopy(b, 0, both, a.length, b.length);
            // Both frames arrive in one write, so the server has to split them by their length
            // prefixes to answer each one.
            out.write(both);
            assertEquals("A", reply(in));
            assertEquals("B", reply(in));

            // a request the service fails on gets no answer, and the next one does
            out.write(frame(1));
            // frame(1) carries an Integer, which fails EchoServer's String cast. The pause lets
            // that failed request finish on the server before the next frame goes out.
            Thread.sleep(300);
            out.write(frame("c"));
            assertEquals("C", reply(in));
        }
    }

    @Test
    public void shortLinkAndValidity() {
        TcpTransferInfo request = new TcpTransferInfo();
        request.setObject("ping");
        assertEquals("PING", ClientMsgSendFactory.sendByShortLink("127.0.0.1", String.valueOf(PORT), request).getObject());
        // Nothing listens on 19909, so the short link gives null and isValid gives false instead
        // of throwing.
        assertNull(ClientMsgSendFactory.sendByShortLink("127.0.0.1", "19909", request));
        assertTrue(ClientMsgSendFactory.isValid("127.0.0.1", PORT));
        assertFalse(ClientMsgSendFactory.isValid("127.0.0.1", 19909));
    }
}
