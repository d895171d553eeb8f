/*
 * Turns a MESSAGE document into a map of its DATASET parts and back again. xmlToMessage parses the
 * text, sets the root element on this object and lets resolveElement build one DataSetInfo per
 * matching child. toXml builds a fresh document through assembleElement and prints it with a
 * default transformer. The dataset map is the only state carried between the two directions.
 */
package com.zaldero.dadb.comm.xml;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A whole message: a MESSAGE element whose DATASET children are kept by ID.
 */
public class MessageInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;
    /**
     * Created on the first put and keyed by dataset ID; a later dataset with the same ID replaces
     * the earlier one.
     */
    private Map<String, DataSetInfo> datasetMap;

    public DataSetInfo getDataset(String id) {
        // Gives null both before any dataset has been added and for an unknown ID.
        return datasetMap == null ? null : datasetMap.get(id);
    }

    public void putDatasetMap(DataSetInfo dataset) {
        if (null == this.datasetMap) {
            this.datasetMap = Collections.synchronizedMap(new HashMap<String, DataSetInfo>());
        }
        this.datasetMap.put(dataset.getId(), dataset);
    }

    public void xmlToMessage(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            setCurElement(document.getDocumentElement());
            resolveElement();
        } catch (Exception e) {
            // Any parse or resolve failure comes back as one unchecked exception that carries the
            // input text.
            throw new IllegalArgumentException("not a message: " + xml, e);
        }
    }

    public String toXml() {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            document.appendChild(assembleElement(document));
            StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void resolveElement() {
        // Only direct children of the root are looked at, and the root's own tag name is not
        // checked.
        NodeList nodeList = getCurElement().getChildNodes();
        for (int j = 0; j < nodeList.getLength(); j++) {
            Node childNode = nodeList.item(j);
            // Text and comment nodes between elements are skipped, and the tag match ignores case,
            // so a lower-case dataset tag counts too.
            if (childNode instanceof Element && "DATASET".equalsIgnoreCase(((Element) childNode).getTagName())) {
                DataSetInfo datasetInfo = new DataSetInfo();
                datasetInfo.setCurElement((Element) childNode);
                datasetInfo.resolveElement();
                this.putDatasetMap(datasetInfo);
            }
        }
    }

    @Override
    protected Element assembleElement(Document document) {
        Element element = document.createElement("MESSAGE");
        if (null != this.datasetMap) {
            // Datasets are written in the map's iteration order, which need not be the order they
            // were read in.
            for (DataSetInfo dataSetInfo : this.datasetMap.values()) {
                element.appendChild(dataSetInfo.assembleElement(document));
            }
        }
        return element;
    }
}
