/*
 * Exercises StatusService and RemoteCallFactory directly, without going through statements. The
 * tests cover version and status lookups, user checks, nested transactions with commit and
 * rollback, and what a call and a submit return once their pools are gone. Row counts are read
 * through a JDBC connection, so commits can be seen from outside the transaction.
 */
package com.zaldero.dadb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.client.cache.ClientCache;
import com.zaldero.dadb.client.factory.RemoteCallFactory;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.comm.socket.factory.TCPClientProviderFactory;
import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;

import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class StatusServiceTest extends StandInTest {

    /**
     * One shared instance, used by every test in the class.
     */
    static StatusService status = StatusService.getInstance();

    /**
     * Wraps the arguments as a single parameter list, the same shape Connection.execute sends for
     * one statement, and passes it straight to RemoteCallFactory.call.
     */
    static Object call(String transcationId, String sql, Object... parameters) throws Exception {
        RemoteCallInfo remoteCallInfo = new RemoteCallInfo();
        remoteCallInfo.setTranscationId(transcationId);
        remoteCallInfo.setClassName(sql);
        remoteCallInfo.setTargetObject(Collections.singletonList(Arrays.asList(parameters)));
        return RemoteCallFactory.call(remoteCallInfo);
    }

    @Test
    public void versionsListsAndUsers() throws Exception {
        connect().close();
        Map<String, String> versions = status.getVersions();
        assertEquals("1", versions.get("MASTER_VERSION"));
        assertEquals("1", versions.get("SERVER_VERSION"));
        // Version "1" is expected to have two status entries, the second on port 9903.
        List<Map<String, String>> statuses = status.getStatusByVersionId("1");
        assertEquals(2, statuses.size());
        assertEquals("9903", statuses.get(1).get("PORT"));
        assertTrue(status.isValid("dadb_1", "dadb1_password"));
        assertFalse(status.isValid("dadb_1", "root"));
    }

    @Test
    public void remoteCallsInNestedTransactions() throws Exception {
        try (Connection conn = connect()) {
            String txid = status.startTranscation(null);
            // Starting with an existing id returns that same id, which opens an inner level
            // instead of a new transaction.
            assertEquals(txid, status.startTranscation(txid));
            // The reply is a list holding one update count.
            assertEquals(Collections.singletonList(1), call(txid, "insert into a (a_id, a_name, apk) values (?, ?, ?)", 1, "a1", 1));

            // the inner start does not commit: only the outer one sends 0X00000005
            assertEquals("0X00000000", status.submitTranscation(txid).get("RETCODE"));
            assertEquals(0, count(conn, "select count(*) from a"));
            assertEquals("0X00000000", status.submitTranscation(txid).get("RETCODE"));
            assertEquals(1, count(conn, "select count(*) from a"));

            // A separate transaction; after its rollback the count stays at 1.
            String rolledBack = status.startTranscation(null);
            call(rolledBack, "insert into a (a_id, a_name, apk) values (?, ?, ?)", 2, "a2", 2);
            status.rollBackTranscation(rolledBack);
            assertEquals(1, count(conn, "select count(*) from a"));
        }
    }

    @Test
    public void withoutAnAnswerACallSaysSoAndACommitFails() throws Exception {
        connect().close();
        String txid = status.startTranscation(null);
        StatusInfo route = ClientCache.clientRouterInfo.get(txid);
        // With the S_01 pool released, the call throws an IOException whose message names
        // S_01|S_01. This shows the call went to that pool.
        TCPClientProviderFactory.releasePool("S_01", "S_01");
        try {
            call(txid, "select count(*) from a");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("S_01|S_01"));
        }
        // Releasing the route's status pool too makes the submit return 0X00000001 instead of the
        // success code.
        TCPClientProviderFactory.releasePool(route.getStatusCid(), route.getStatusNid());
        assertEquals("0X00000001", status.submitTranscation(txid).get("RETCODE"));
        // Both pools are loaded again from the route's address and port, so later tests in this
        // JVM find them.
        TCPClientProviderFactory.loadPool("S_01", "S_01", "127.0.0.1", 9904);
        TCPClientProviderFactory.loadPool(route.getStatusCid(), route.getStatusNid(), route.getServerIp(), route.getPort());
    }
}
