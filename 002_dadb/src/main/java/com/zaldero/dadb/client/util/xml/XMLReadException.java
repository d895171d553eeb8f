/*
 * Checked exception for XMLRead failures; the message gets a prefix, so error("x") yields
 * "XMLReadException:XMLRead: x".
 */
package com.zaldero.dadb.client.util.xml;

public class XMLReadException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLReadException() {
		super("XMLReadException");
	}

	public XMLReadException(String anEX) {
		super("XMLReadException:" + anEX);
	}
}
