/*
 * Parses an XML string with DOM and pulls out the text and attribute values of elements found by
 * tag name. Every public method parses the string afresh through newDocumentBuilderFactory,
 * normalizes it, and looks elements up with getElementsByTagName, which matches at any depth and
 * in document order. Null or empty arguments, and any exception during parsing or lookup, end in
 * XMLReadException through error; for the latter the stack trace is printed first. Only isValid
 * turns these failures into false. Text values come from each element's first child and are
 * trimmed.
 */
package com.zaldero.dadb.client.util.xml;

import java.io.StringReader;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLRead {
	/**
	 * Returns the trimmed text of the first element with the given tag, or "" when no such element
	 * exists or it has no child node; e.g. <r><id> 7 </id></r> with "id" gives "7".
	 */
	public static String getElement(String aXmlStr, String anElementname)
			throws XMLReadException {
		if (aXmlStr == null || anElementname == null || "".equals(aXmlStr)
				|| "".equals(anElementname)) {
			// error always throws, so invalid arguments never reach the parser.
			error("getElement: parameter wrong");
		}

		String returnValue = "";
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			// Merges adjacent text nodes so that the first child carries the element's whole text.
			doc.normalize();
			NodeList values = doc.getElementsByTagName(anElementname);
			if (values.item(0) != null && values.item(0).getFirstChild() != null) {
				returnValue = values.item(0).getFirstChild().getNodeValue().trim();
			}				
		} catch (Exception e) {
			e.printStackTrace();
			error("getElement: failed to read from a string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return returnValue;
	}

	/**
	 * Collects the trimmed text of every matching element in document order; no match gives an
	 * empty Vector, while a match with no child node ends in XMLReadException through the catch
	 * below.
	 */
	public static Collection getElements(String aXmlStr, String anElementname)
			throws XMLReadException {
		if (aXmlStr == null || anElementname == null || "".equals(aXmlStr)
				|| "".equals(anElementname)) {
			error("getElements: parameter wrong");
		}
		Vector elementsValues = new Vector();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList values = doc.getElementsByTagName(anElementname);
			for (int i = 0; i < values.getLength(); i++) {
				elementsValues.add(values.item(i).getFirstChild().getNodeValue()
						.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
			error("getElements: failed to read from a string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return elementsValues;
	}
	
	/**
	 * Builds one XMLNode per matching element, holding its trimmed text and, for each name in
	 * anAttrs, the trimmed attribute value, or "" when the attribute is absent; names are trimmed
	 * before lookup and used trimmed as keys, e.g. anAttrs [" id"] on <n id="3">x</n> gives value
	 * "x" with {id=3}.
	 */
	public static Collection getElemsWithAttrs(String aXmlStr, String anElementname,
			Collection anAttrs) throws XMLReadException {
		if (aXmlStr == null || anElementname == null || "".equals(aXmlStr)
				|| "".equals(anElementname)) {
			error("getElements: parameter wrong");
		}
		Vector elementsValues = new Vector();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList values = doc.getElementsByTagName(anElementname);
			for (int i = 0; i < values.getLength(); i++) {
				String nodename = values.item(i).getFirstChild().getNodeValue()
						.trim();
				Hashtable attributevalues = new Hashtable();
				Iterator it = anAttrs.iterator();
				while (it.hasNext()) {
					String attrname = ((String) it.next()).trim();
					Element elem = (Element) values.item(i);
					String attrvalue = "";
					if (elem.getAttributeNode(attrname) != null) {
						attrvalue = elem.getAttributeNode(attrname)
								.getValue().trim();
					}
					attributevalues.put(attrname, attrvalue);
				}
				elementsValues.add(new XMLNode(nodename, attributevalues));
			}
		} catch (Exception e) {
			e.printStackTrace();
			error("getElements: failed to read from a xml string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return elementsValues;
	}

	/**
	 * Reads only the first element named anElementname and maps each key to a Vector of the
	 * trimmed texts of its descendants with that tag; e.g. <a><b>1</b><c><b>2</b></c></a> with
	 * keys [b] gives {b=[1, 2]}, because lookup reaches any depth. A key with no match maps to an
	 * empty Vector, and with a non-empty key list a missing parent element ends in
	 * XMLReadException.
	 */
	public static Hashtable getSecondLevelElement(String aXmlStr,
			String anElementname, Collection aSecondlevelKeyList)
			throws XMLReadException {
		if (aXmlStr == null || anElementname == null || aXmlStr.length() == 0
				|| anElementname.length() == 0 || aSecondlevelKeyList == null) {
			error("getSecondLevelElement: parameter wrong");
		}
		Hashtable returnValue = new Hashtable();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList fatherElems = doc.getElementsByTagName(anElementname);
			Element fatherElem = (Element) fatherElems.item(0);
			Iterator it = aSecondlevelKeyList.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				int count = fatherElem.getElementsByTagName(key).getLength();
				Vector v = new Vector();
				for (int i = 0; i < count; i++) {
					String value = fatherElem.getElementsByTagName(key).item(i)
							.getFirstChild().getNodeValue().trim();
					v.add(value);
				}
				returnValue.put(key, v);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error("getSecondLevelElement: failed to read from a xml string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return returnValue;
	}

	/**
	 * Runs the same extraction as getSecondLevelElement for every element named anElementname and
	 * gives one Hashtable per parent in document order; when parents nest, the inner parent's
	 * children also show up in the outer parent's map.
	 */
	public static Collection getSecondLevelElements(String aXmlStr,
			String anElementname, Collection aSecondlevelKeyList)
			throws XMLReadException {
		if (aXmlStr == null || anElementname == null || aXmlStr.length() == 0
				|| anElementname.length() == 0 || aSecondlevelKeyList == null) {
			error("getSecondLevelElements: parameter wrong");
		}
		Collection returnValue = new Vector();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList fatherElems = doc.getElementsByTagName(anElementname);
			int size = fatherElems.getLength();
			for (int i = 0; i < size; i++) {
				Hashtable ht = new Hashtable();
				Element fatherElem = (Element) fatherElems.item(i);
				Iterator it = aSecondlevelKeyList.iterator();
				while (it.hasNext()) {
					String key = (String) it.next();
					int count = fatherElem.getElementsByTagName(key)
							.getLength();
					Vector v = new Vector();
					for (int j = 0; j < count; j++) {
						String value = fatherElem.getElementsByTagName(key)
								.item(j).getFirstChild().getNodeValue().trim();
						v.add(value);
					}
					ht.put(key, v);
				}
				returnValue.add(ht);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error("getSecondLevelElements: failed to read from a xml string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return returnValue;
	}

	/**
	 * Counts all elements named anElementname anywhere in the document, not only at the second
	 * level; the result is 0 when none match.
	 */
	public static int getSecondLevelElementsCount(String aXmlStr,
			String anElementname) throws XMLReadException {
		if (aXmlStr == null || anElementname == null || aXmlStr.length() == 0
				|| anElementname.length() == 0) {
			error("getSecondLevelElementsCount: parameter wrong");
		}
		int returnValue = 0;
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList fatherElems = doc.getElementsByTagName(anElementname);
			returnValue = fatherElems.getLength();
		} catch (Exception e) {
			e.printStackTrace();
			error("getSecondLevelElementsCount: failed to read from a xml string:"
					+ aXmlStr + "the element named: " + anElementname);
		}
		return returnValue;
	}

	/**
	 * Works like getSecondLevelElements, but each name comes from an XMLNodeName and each value is
	 * an XMLNode that carries the element's text and its listed attributes; the map is keyed by
	 * element name, so with two XMLNodeNames of the same name only the last one's result remains.
	 */
	public static Collection getSecondLevelElementsWithAttributes(
			String aXmlStr, String anElementname,
			Collection aSecondlevelNodeNames) throws XMLReadException {
		if (aXmlStr == null || anElementname == null || aXmlStr.length() == 0
				|| anElementname.length() == 0 || aSecondlevelNodeNames == null) {
			error("getSecondLevelElements: parameter wrong");
		}
		Collection returnValue = new Vector();
		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(aXmlStr)));
			doc.normalize();
			NodeList fatherElems = doc.getElementsByTagName(anElementname);
			int size = fatherElems.getLength();
			for (int i = 0; i < size; i++) {
				Hashtable ht = new Hashtable();
				Element fatherElem = (Element) fatherElems.item(i);
				Iterator it = aSecondlevelNodeNames.iterator();
				while (it.hasNext()) {
					XMLNodeName nodename = (XMLNodeName) it.next();
					String elemName = nodename.getNodeName();
					Collection attrList = nodename.getNodeAttr();
					NodeList elems = fatherElem.getElementsByTagName(elemName);
					int count = elems.getLength();
					Vector v = new Vector();
					for (int j = 0; j < count; j++) {
						Element elem = (Element) elems.item(j);
						String elemValue = elem.getFirstChild().getNodeValue()
						.trim();
						Hashtable attributevalues = new Hashtable();
						// A null attribute list gives each XMLNode an empty attribute map.
						if (attrList != null) {
							Iterator ait = attrList.iterator();
							while (ait.hasNext()) {
								String attrname = ((String) ait.next())
								.trim();
								String attrvalue = "";
								if (elem.getAttributeNode(attrname) != null) {
									attrvalue = elem.getAttributeNode(
											attrname).getValue().trim();
								}
								attributevalues.put(attrname, attrvalue);
							}
						}
						v.add(new XMLNode(elemValue, attributevalues));
					}
					ht.put(elemName, v);
				}
				returnValue.add(ht);
			}
		} catch (Exception e) {
			e.printStackTrace();
			error("getSecondLevelElements: failed to read from a xml string:"
					+ aXmlStr + "the element named:" + anElementname);
		}
		return returnValue;
	}

	/**
	 * True when at least one element with the tag exists; invalid arguments, parse errors and a
	 * matching element without a child node all give false, because the exception is caught here.
	 */
	public static boolean isValid(String aXmlStr, String anElementname)
			throws XMLReadException {
		Iterator it = null;
		try {
			it = getElements(aXmlStr, anElementname).iterator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (it != null) {
			return it.hasNext();
		} else {
			return false;
		}
	}

	// Factory that does not resolve external entities or DTDs
	private static DocumentBuilderFactory newDocumentBuilderFactory()
			throws ParserConfigurationException {
		// setFeature throws ParserConfigurationException when the parser does not support a
		// feature; callers catch it and report an XMLReadException.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references stay in the tree as nodes and are not replaced by their text.
		dbf.setExpandEntityReferences(false);
		return dbf;
	}

	/**
	 * Always throws, with "XMLRead: " put before the message.
	 */
	private static void error(String aMsg) throws XMLReadException {
		throw new XMLReadException("XMLRead: " + aMsg);
	}

}
