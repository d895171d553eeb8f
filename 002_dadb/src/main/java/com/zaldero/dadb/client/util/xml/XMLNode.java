/*
 * Holds one element's trimmed text together with a map from attribute names to values, as built by
 * the attribute-reading methods of XMLRead.
 */
package com.zaldero.dadb.client.util.xml;

import java.util.Hashtable;

public class XMLNode {

	private Hashtable attributesList_ = new Hashtable();

	private String nodeValue_;

	public XMLNode(String aValue, Hashtable aHashtable) {
		nodeValue_ = aValue;
		attributesList_ = aHashtable;
	}

	/**
	 * Returns null for a name not in the map; for nodes built by XMLRead, a requested but missing
	 * attribute is stored as "" instead.
	 */
	public String getAttribute(String anAttributeName) {
		String returnValue = null;
		if (attributesList_.get(anAttributeName) != null) {
			returnValue = (String) attributesList_.get(anAttributeName);
		}
		return returnValue;
	}

	public String getValue() {
		return nodeValue_;
	}
}
