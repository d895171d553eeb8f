package com.zaldero.dadb.comm.xml;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the message model: each part reads itself from the DOM element it mirrors and writes
 * itself back as a new element. The element is only kept for reading and is not serialised.
 */
public abstract class BaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Element curElement;

    public Element getCurElement() {
        return curElement;
    }

    public void setCurElement(Element curElement) {
        this.curElement = curElement;
    }

    protected abstract void resolveElement();

    protected abstract Element assembleElement(Document document);
}
