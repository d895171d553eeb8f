/*
 * Pairs an element name with the names of the attributes to read from it;
 * getSecondLevelElementsWithAttributes takes a collection of these, and a null attribute list
 * means none.
 */
package com.zaldero.dadb.client.util.xml;

import java.util.Collection;

public class XMLNodeName {

	private String elementName_;

	private Collection attributeList_;

	public XMLNodeName(String aElemName, Collection anAttrList) {
		elementName_ = aElemName;
		attributeList_ = anAttrList;
	}

	public Collection getNodeAttr() {
		return attributeList_;
	}

	public String getNodeName() {
		return elementName_;
	}
}
