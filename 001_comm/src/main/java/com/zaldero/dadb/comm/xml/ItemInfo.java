/*
 * Represents one ITEM element as a key and value pair: resolveElement copies the KEY and VALUE
 * attributes of the element given through setCurElement, and assembleElement writes them back as a
 * new ITEM element.
 */
package com.zaldero.dadb.comm.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ItemInfo extends BaseInfo {

    private static final long serialVersionUID = 7619554367795727915L;
    /**
     * Key under which DataInfo.putItemMap stores this item; null for an item built by the
     * no-argument constructor until it is set or resolved.
     */
    private String key;
    private String value;

    public ItemInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public ItemInfo() {
        super();
    }

    /**
     * @return the key   
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set  
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the value   
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set  
     */
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected void resolveElement() {
        String key = getCurElement().getAttribute("KEY");

        String value = getCurElement().getAttribute("VALUE");

        // Overwrites any key set earlier; if this item already sits in a DataInfo map, that entry
        // stays under the old key.
        this.key = key;
        this.value = value;

    }

    @Override
    protected Element assembleElement(Document document) {
        Element itemElement = document.createElement("ITEM");

        itemElement.setAttribute("KEY", key);
        itemElement.setAttribute("VALUE", value);
        return itemElement;
    }

}
