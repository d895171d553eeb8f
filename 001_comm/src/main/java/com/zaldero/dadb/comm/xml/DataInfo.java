/*
 * Maps a DATA XML element to objects and back: each DATASET child becomes a DataSetInfo stored by
 * its id, and each ITEM child becomes an ItemInfo stored by its key. Parsing and writing recurse
 * through DataSetInfo, which holds its own list of DataInfo, so one resolveElement call on the
 * root reads a DATA tree of any depth and one assembleElement call writes it back. The element to
 * read must be given through setCurElement before resolveElement runs, as the loops below do for
 * each child.
 */
package com.zaldero.dadb.comm.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataInfo extends BaseInfo {

    private static final long serialVersionUID = 5750086440430437901L;
    /**
     * Datasets keyed by id; created lazily as a synchronized map by putDatasetMap, or replaced by
     * setDatasetMap, after which later puts go into the caller's map.
     */
    private Map<String, DataSetInfo> datasetMap;

    /**
     * Items keyed by their key; filled the same lazy way as datasetMap by putItemMap.
     */
    private Map<String, ItemInfo> itemMap;

    /**
     * @return the datasetMap   
     */
    public Map<String, DataSetInfo> getDatasetMap() {
        return datasetMap;
    }

    /**
     * @param datasetMap the datasetMap to set  
     */
    public void setDatasetMap(Map<String, DataSetInfo> datasetMap) {
        this.datasetMap = datasetMap;
    }

    /**
     * @return the itemMap   
     */
    public Map<String, ItemInfo> getItemMap() {
        return itemMap;
    }

    /**
     * @param itemMap the itemMap to set  
     */
    public void setItemMap(Map<String, ItemInfo> itemMap) {
        this.itemMap = itemMap;
    }

    /**
     * Returns null both when no dataset was ever added and when the id is absent.
     */
    public DataSetInfo getDataset(String id) {
        return datasetMap == null ? null : datasetMap.get(id);
    }

    public void putDatasetMap(DataSetInfo dataset) {
        if (null == this.datasetMap) {
            this.datasetMap = Collections.synchronizedMap(new HashMap<String, DataSetInfo>());
        }
        this.datasetMap.put(dataset.getId(), dataset);
    }

    /**
     * Never returns null: a missing map or key yields a fresh ItemInfo whose key and value are
     * null, so callers must check those fields to tell an absent entry from a real one.
     */
    public ItemInfo getItemInfo(String key) {

        ItemInfo itm = new ItemInfo();

        if (itemMap == null) {

            return itm;

        }

        if (itemMap.keySet().contains(key)) {
            itm = itemMap.get(key);
        }

        return itm;
    }

    public void putItemMap(ItemInfo itemInfo) {
        if (null == this.itemMap) {
            this.itemMap = Collections.synchronizedMap(new HashMap<String, ItemInfo>());
        }
        // A repeated key replaces the earlier item, so with two ITEM elements both keyed A only
        // the later one survives parsing.
        this.itemMap.put(itemInfo.getKey(), itemInfo);
    }

    @Override
    protected void resolveElement() {

        // 遍历DATASET节点
        NodeList nodeList = getCurElement().getChildNodes();
        Node childNode = null;
        for (int j = 0; j < nodeList.getLength(); j++) {
            childNode = nodeList.item(j);

            if (childNode instanceof Element) {
                Element ele = (Element) childNode;
                // The tag match ignores case, so dataset and DATASET both count; any other child
                // element is skipped in this pass.
                if ("DATASET".equalsIgnoreCase(ele.getTagName())) {
                    DataSetInfo datasetInfo = new DataSetInfo();
                    datasetInfo.setCurElement(ele);
                    datasetInfo.resolveElement();
                    this.putDatasetMap(datasetInfo);
                }
            }
        }

        //遍历ITEM节点
        NodeList itemNodeList = getCurElement().getChildNodes();

        Node itemChildNode = null;

        for (int j = 0; j < itemNodeList.getLength(); j++) {
            itemChildNode = itemNodeList.item(j);

            if (itemChildNode instanceof Element) {
                Element ele = (Element) itemChildNode;
                if ("ITEM".equalsIgnoreCase(ele.getTagName())) {
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.setCurElement(ele);
                    itemInfo.resolveElement();
                    this.putItemMap(itemInfo);
                }
            }
        }
    }

    @Override
    protected Element assembleElement(Document document) {
        Element element = document.createElement("DATA");
        DataSetInfo dataSetInfo = null;
        Element ele = null;

        Iterator<String> it = null;
        String key = null;

        // Datasets are written before items, and each group follows map iteration order, so the
        // output order can differ from the order in the parsed document.
        if (null != this.datasetMap && this.datasetMap.size() > 0) {
            it = this.datasetMap.keySet().iterator();
            while (it.hasNext()) {
                key = it.next();
                dataSetInfo = this.datasetMap.get(key);
                ele = dataSetInfo.assembleElement(document);
                element.appendChild(ele);
            }
        }

        ItemInfo itemInfo = null;
        if (null != this.itemMap && this.itemMap.size() > 0) {
            it = this.itemMap.keySet().iterator();
            while (it.hasNext()) {
                key = it.next();
                itemInfo = this.itemMap.get(key);
                ele = itemInfo.assembleElement(document);
                element.appendChild(ele);
            }
        }

        return element;
    }

}
