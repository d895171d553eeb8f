package com.zaldero.dadb.comm.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertEquals("server:001", reply.getClassName());
    }

    @Test
    public void closingAllConnectionsKeepsTheMastersPoolUnlessAsked() {
        TCPClientProviderFactory.loadPool("M_01", "M_01", "127.0.0.1", PORT);
        TCPClientProviderFactory.loadPool("S_09", "S_09", "127.0.0.1", 19907);
        TCPClientProviderFactory.closeAllConnection(false);
        assertTrue(TCPClientProviderFactory.isConnectionPoolExist("M_01", "M_01"));
        assertFalse(TCPClientProviderFactory.isConnectionPoolExist("S_09", "S_09"));
        TCPClientProviderFactory.closeAllConnection(true);
        assertFalse(TCPClientProviderFactory.isConnectionPoolExist("M_01", "M_01"));
    }

    @Test
    public void shortLinkAndValidity() {
        TcpTransferInfo request = new TcpTransferInfo();
        request.setObject("ping");
        assertEquals("PING", ClientMsgSendFactory.sendByShortLink("127.0.0.1", String.valueOf(PORT), request).getObject());
        assertNull(ClientMsgSendFactory.sendByShortLink("127.0.0.1", "19909", request));
        assertTrue(ClientMsgSendFactory.isValid("127.0.0.1", PORT));
        assertFalse(ClientMsgSendFactory.isValid("127.0.0.1", 19909));
    }
}
