/*
 * Runs both Serial implementations over the same MsgEvent. It checks that they bring back a
 * RemoteCallInfo with its fields, refuse a class outside the message model and, for KryoImpl,
 * produce gzip output.
 */
package com.zaldero.dadb.comm.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldero.dadb.comm.remote.info.RemoteCallInfo;
import com.zaldero.dadb.comm.socket.info.MsgEvent;
import com.zaldero.dadb.comm.socket.serial.Serial;
import com.zaldero.dadb.comm.socket.serial.impl.KryoImpl;
import com.zaldero.dadb.comm.socket.serial.impl.ObjectSerialImpl;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SerialTest {

    @Test
    public void bothSerialsRoundTripAMsgEvent() {
        for (Serial serial : new Serial[] { new KryoImpl(), new ObjectSerialImpl() }) {
            RemoteCallInfo remote = new RemoteCallInfo();
            remote.setClassName("com.test");
            remote.setTargetObject(Arrays.asList("a", "b"));
            MsgEvent event = new MsgEvent();
            event.setObject(remote);

            RemoteCallInfo back = (RemoteCallInfo) serial.decoder(serial.encode(event)).getObject();
            assertEquals("com.test", back.getClassName());
            // The list comes back equal to the one sent, which is all that List equality checks.
            assertEquals(Arrays.asList("a", "b"), back.getTargetObject());

            // a class outside the message model is not read
            event.setObject(new File("a"));
            assertNull(serial.decoder(serial.encode(event)));
        }
    }

    @Test
    public void kryoImplSendsGzipAndObjectSerialImplGivesNullForGarbage() {
        MsgEvent event = new MsgEvent();
        event.setObject("x");
        byte[] bytes = new KryoImpl().encode(event);
        // 0x1f 0x8b are the two bytes that every gzip stream begins with.
        assertEquals((byte) 0x1f, bytes[0]);
        assertEquals((byte) 0x8b, bytes[1]);
        // Three arbitrary bytes are not an object stream, so decoding yields null rather than an
        // exception.
        assertNull(new ObjectSerialImpl().decoder(new byte[] { 1, 2, 3 }));
    }
}
