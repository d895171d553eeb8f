/*
 * Tests how a failed transaction becomes an error reply and how a returned reply is checked.
 * ExceptUtil.exceptionMap is the shared state. failedRequest stores an exception under a
 * transaction ID, and addErspMsg takes it out again to build a MessageInfo reply. dealException
 * then decides from a reply and a transaction ID whether to return the payload or throw.
 */
package com.zaldero.dadb.comm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.info.TcpTransferInfo;
import com.zaldero.dadb.comm.xml.DataInfo;
import com.zaldero.dadb.comm.xml.MessageInfo;

import org.junit.Test;

public class ExceptUtilTest {

    static TcpTransferInfo failedRequest(String txid, String message) {
        RemoteCallInfo call = new RemoteCallInfo();
        call.setTranscationId(txid);
        TcpTransferInfo request = new TcpTransferInfo();
        request.setObject(call);
        // The map is keyed by the transaction ID that the request's RemoteCallInfo carries, which
        // is how addErspMsg finds the exception.
        ExceptUtil.exceptionMap.put(txid, new Exception(message));
        return request;
    }

    @Test
    public void addErspMsgBuildsTheErrorReplyOfAFailedTransaction() {
        TcpTransferInfo reply = ExceptUtil.addErspMsg(failedRequest("TX1", "table missing"), null);
        // The reply nests RET inside the first data row of BODY, and NUMBERID carries the
        // transaction ID back.
        DataInfo body = ((MessageInfo) reply.getObject()).getDataset("BODY").getDatas().get(0);
        assertEquals("TX1", body.getItemInfo("NUMBERID").getValue());
        DataInfo ret = body.getDataset("RET").getDatas().get(0);
        assertEquals("0X00000001", ret.getItemInfo("RETCODE").getValue());
        assertEquals("table missing", ret.getItemInfo("RETMSG").getValue());
        assertTrue(ExceptUtil.exceptionMap.isEmpty());
        // the exception was taken out of the map with the first reply: no second one
        TcpTransferInfo again = failedRequest("TX1", "x");
        ExceptUtil.exceptionMap.clear();
        // With no stored exception for the ID there is nothing to report, so the result is null.
        assertNull(ExceptUtil.addErspMsg(again, null));
    }

    @Test
    public void dealExceptionPassesGoodRepliesAndThrowsForItsOwnTransaction() throws Exception {
        TcpTransferInfo good = new TcpTransferInfo();
        good.setObject(42);
        // A reply that is not an error message is passed through with its payload unchanged.
        assertEquals(42, ExceptUtil.dealException("TX3", good));

        TcpTransferInfo error = ExceptUtil.addErspMsg(failedRequest("TX3", "boom"), null);
        try {
            ExceptUtil.dealException("TX3", error);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("boom"));
        }
        // an error of another transaction is only logged
        assertTrue(ExceptUtil.dealException("TX4", error) instanceof MessageInfo);
        // no reply at all fails the transaction too
        try {
            ExceptUtil.dealException("TX5", null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("TX5"));
        }
    }
}
