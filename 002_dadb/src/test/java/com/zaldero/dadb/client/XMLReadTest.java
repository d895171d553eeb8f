/*
 * Exercises XMLRead's string-based readers on a ring document with two STATUS_INFO records, and
 * checks its parameter handling. The first test goes from single values, to tables of child values
 * for each parent, to nodes that carry attributes. The second test checks that bad input raises
 * XMLReadException with a message naming the method that failed.
 */
package com.zaldero.dadb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldero.dadb.client.util.xml.XMLNode;
import com.zaldero.dadb.client.util.xml.XMLNodeName;
import com.zaldero.dadb.client.util.xml.XMLRead;
import com.zaldero.dadb.client.util.xml.XMLReadException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.junit.Test;

public class XMLReadTest {

    /**
     * Only the first IP has an attribute, and the second PORT is padded with spaces, which every
     * reader below returns trimmed.
     */
    static final String RING = "<RING><STATUS_INFO><IP type=\"v4\">127.0.0.1</IP><PORT>9902</PORT><NODEIDS>1,2</NODEIDS></STATUS_INFO>"
            + "<STATUS_INFO><IP>127.0.0.2</IP><PORT> 9903 </PORT><NODEIDS>3</NODEIDS></STATUS_INFO></RING>";

    @Test
    public void readsElementsOfRingLikeXml() throws Exception {
        assertEquals("127.0.0.1", XMLRead.getElement(RING, "IP"));
        // A missing element reads as an empty string rather than null or an exception.
        assertEquals("", XMLRead.getElement(RING, "NEXT"));
        assertEquals(Arrays.asList("9902", "9903"), XMLRead.getElements(RING, "PORT"));

        XMLNode ip = (XMLNode) XMLRead.getElemsWithAttrs(RING, "IP", Arrays.asList("type", "other")).iterator().next();
        assertEquals("127.0.0.1", ip.getValue());
        assertEquals("v4", ip.getAttribute("type"));
        // A requested attribute that the element lacks also comes back as an empty string.
        assertEquals("", ip.getAttribute("other"));

        // Only the first STATUS_INFO is read, and each requested child maps to a Vector of its
        // values, which is empty when the child is absent.
        Hashtable first = XMLRead.getSecondLevelElement(RING, "STATUS_INFO", Arrays.asList("PORT", "NEXT"));
        assertEquals(new Vector<>(Arrays.asList("9902")), first.get("PORT"));
        assertEquals(new Vector<>(), first.get("NEXT"));

        Iterator all = XMLRead.getSecondLevelElements(RING, "STATUS_INFO", Arrays.asList("NODEIDS")).iterator();
        assertEquals("1,2", ((Vector) ((Hashtable) all.next()).get("NODEIDS")).get(0));
        assertEquals("3", ((Vector) ((Hashtable) all.next()).get("NODEIDS")).get(0));
        assertEquals(2, XMLRead.getSecondLevelElementsCount(RING, "STATUS_INFO"));

        Collection withAttributes = XMLRead.getSecondLevelElementsWithAttributes(RING, "STATUS_INFO",
                Arrays.asList(new XMLNodeName("IP", Arrays.asList("type")), new XMLNodeName("PORT", null)));
        Hashtable second = (Hashtable) withAttributes.toArray()[1];
        XMLNode secondIp = (XMLNode) ((Vector) second.get("IP")).get(0);
        assertEquals("127.0.0.2", secondIp.getValue());
        assertEquals("", secondIp.getAttribute("type"));
        assertEquals("9903", ((XMLNode) ((Vector) second.get("PORT")).get(0)).getValue());

        assertTrue(XMLRead.isValid(RING, "IP"));
        assertFalse(XMLRead.isValid(RING, "NEXT"));
        // An unclosed document makes isValid return false instead of throwing.
        assertFalse(XMLRead.isValid("<RING>", "IP"));
    }

    @Test
    public void badParametersThrow() {
        try {
            XMLRead.getElement(null, "IP");
            fail();
        } catch (XMLReadException e) {
            assertEquals("XMLReadException:XMLRead: getElement: parameter wrong", e.getMessage());
        }
        try {
            XMLRead.getSecondLevelElements(RING, "STATUS_INFO", null);
            fail();
        } catch (XMLReadException e) {
            assertEquals("XMLReadException:XMLRead: getSecondLevelElements: parameter wrong", e.getMessage());
        }
        try {
            // A missing parent element raises a read error, unlike a missing child, which only
            // gives empty results.
            XMLRead.getSecondLevelElement(RING, "MISSING", Arrays.asList("IP"));
            fail();
        } catch (XMLReadException e) {
            assertTrue(e.getMessage().startsWith("XMLReadException:XMLRead: getSecondLevelElement: failed to read"));
        }
    }
}
