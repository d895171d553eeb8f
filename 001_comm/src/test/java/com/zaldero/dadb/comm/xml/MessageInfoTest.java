/*
 * Checks that a MessageInfo tree survives two trips: out to XML and parsed back into a new
 * instance, and parsed and then pushed through Java object serialisation. Both tests build the
 * same sample with message() and check the result with assertSameContent, so any change to the
 * sample needs a matching change to the assertions.
 */
package com.zaldero.dadb.comm.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MessageInfoTest {

    /**
     * The sample covers what a round trip could lose: an item whose value is the empty string, a
     * dataset with two DataInfo entries whose order matters, and a RET dataset nested inside the
     * first BODY entry only.
     */
    static MessageInfo message() {
        MessageInfo message = new MessageInfo();
        DataSetInfo common = new DataSetInfo("COMMON");
        DataInfo data = new DataInfo();
        data.putItemMap(new ItemInfo("COMMAND", "0X00000028"));
        data.putItemMap(new ItemInfo("FROM", ""));
        common.addToDataList(data);
        message.putDatasetMap(common);
        DataSetInfo body = new DataSetInfo("BODY");
        DataSetInfo ret = new DataSetInfo("RET");
        DataInfo retData = new DataInfo();
        retData.putItemMap(new ItemInfo("RETCODE", "0X00000001"));
        ret.addToDataList(retData);
        DataInfo first = new DataInfo();
        first.putDatasetMap(ret);
        first.putItemMap(new ItemInfo("NUMBERID", "T1"));
        DataInfo second = new DataInfo();
        second.putItemMap(new ItemInfo("NUMBERID", "T2"));
        body.addToDataList(first);
        body.addToDataList(second);
        message.putDatasetMap(body);
        return message;
    }

    /**
     * Entries are checked by index, so T1 must stay before T2. The last two asserts expect null
     * for a dataset that was never added, once at top level and once inside the second BODY entry.
     */
    static void assertSameContent(MessageInfo message) {
        DataInfo common = message.getDataset("COMMON").getDatas().get(0);
        assertEquals("0X00000028", common.getItemInfo("COMMAND").getValue());
        assertEquals("", common.getItemInfo("FROM").getValue());
        DataSetInfo body = message.getDataset("BODY");
        assertEquals(2, body.getDatas().size());
        assertEquals("T1", body.getDatas().get(0).getItemInfo("NUMBERID").getValue());
        assertEquals("T2", body.getDatas().get(1).getItemInfo("NUMBERID").getValue());
        assertEquals("0X00000001", body.getDatas().get(0).getDataset("RET").getDatas().get(0).getItemInfo("RETCODE").getValue());
        assertNull(message.getDataset("OTHER"));
        assertNull(body.getDatas().get(1).getDataset("RET"));
    }

    @Test
    public void goesToXmlAndBack() {
        // A fresh instance is filled from the XML, so every value checked must come through toXml
        // and xmlToMessage.
        MessageInfo back = new MessageInfo();
        back.xmlToMessage(message().toXml());
        assertSameContent(back);
    }

    @Test
    public void aParsedMessageTravelsSerialised() throws Exception {
        // The parsed instance is serialised, not the built one, so every object that xmlToMessage
        // creates must be Serializable. If one is not, writeObject throws
        // NotSerializableException.
        MessageInfo parsed = new MessageInfo();
        parsed.xmlToMessage(message().toXml());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(parsed);
        }
        // The bytes are read back into a new object graph, and the same assertions then run on the
        // copy.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertSameContent((MessageInfo) in.readObject());
        }
    }
}
