/*
 * Starts the servers without the status node on 9903 and checks how the client ring treats it. It
 * checks what DadbUtil prints about the ring and the pools, that transactions routed to the
 * missing node move to the next one, and that routing returns once the node runs.
 */
package com.zaldero.dadb.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static com.zaldero.dadb.StandInTest.connect;
import static com.zaldero.dadb.StandInTest.output;
import static com.zaldero.dadb.StandInTest.waitFor;

import com.zaldero.dadb.StandInTest;
import com.zaldero.dadb.client.core.StatusService;
import com.zaldero.dadb.client.info.StatusInfo;
import com.zaldero.dadb.client.util.DadbUtil;
import com.zaldero.dadb.comm.socket.nio.ServerCheckThread;
import com.zaldero.dadb.standin.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;

public class RingTest {

    /**
     * RingTest does not extend StandInTest, so PORTS can be set before StandInTest.startStandIn
     * runs; 9903 is left out from the start.
     */
    @BeforeClass
    public static void startStandInWithoutANode() throws Exception {
        // the status node on 9903 starts down
        System.setProperty("PORTS", "9901,9902,9904");
        StandInTest.startStandIn();
    }

    /**
     * Returns the port of the StatusInfo stored under "statusInfo" in the route map for the given
     * transaction id.
     */
    static int routedPort(String transcationId) {
        return ((StatusInfo) StatusService.getInstance().getRouterStatusInfo(transcationId).get("statusInfo")).getPort();
    }

    @Test
    public void ringPoolsAndRoutingAroundADownNode() throws Exception {
        // output captures everything DadbUtil.main prints. The asserts look for node 2's ring
        // entry, the pool line for 9902 and the line about 9903.
        String out = output(() -> DadbUtil.main(new String[0]));
        assertTrue(out, out.contains("<NODEINFO><NODEID>2</NODEID><RULES>5,6,7,8,9</RULES><NEXT>1</NEXT></NODEINFO>"));
        assertTrue(out, out.contains("正在创建连接池127.0.0.1:9902:127.0.0.1:9902"));
        assertTrue(out, out.contains("127.0.0.1:9903异常,连接不上"));
        assertFalse(ServerCheckThread.serverAlive("127.0.0.1", "9903"));

        connect().close();
        // the heartbeat marks the vnode of 9903 invalid and routing follows its next
        assertTrue(routedPort("TX2") == 9902);
        waitFor(() -> routedPort("TX7") == 9902);

        // Once a node is serving on 9903, routing of TX7 is expected to return to it, and
        // ServerCheckThread then reports the node alive.
        new StandInServer().service(9903, null, 20, false);
        waitFor(() -> routedPort("TX7") == 9903);
        assertTrue(ServerCheckThread.serverAlive("127.0.0.1", "9903"));
    }
}
