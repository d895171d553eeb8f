/*
 * Holds one DATASET element: its ID attribute and the DATA children inside it, each parsed into a
 * DataInfo that may in turn hold further datasets. resolveElement reads from the element given
 * through setCurElement, and assembleElement writes the same shape back under the given Document.
 */
package com.zaldero.dadb.comm.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataSetInfo extends BaseInfo {

    private static final long serialVersionUID = -6471884007457342597L;
    private String id;
    /**
     * Kept as a list, so DATA children keep document order and duplicates stay separate, unlike
     * the maps in DataInfo.
     */
    private List<DataInfo> datas;

    public DataSetInfo() {
        super();
    }

    public DataSetInfo(String id) {
        this.id = id;
    }

    /**
     * @return the id   
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set  
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the datas   
     */
    public List<DataInfo> getDatas() {
        return datas;
    }

    /**
     * @param datas the datas to set  
     */
    public void setDatas(List<DataInfo> datas) {
        this.datas = datas;
    }

    public void addToDataList(DataInfo dataInfo){
        if(null==this.datas){
            this.datas = new ArrayList<DataInfo>();
        }
        this.datas.add(dataInfo);
    }

    @Override
    protected void resolveElement() {
        // This ID becomes the key under which the parent DataInfo stores this dataset, so of two
        // sibling DATASET elements with the same ID only the later one is kept there.
        String id  = this.getCurElement().getAttribute("ID");
        this.setId(id);
        NodeList nodeList = getCurElement().getChildNodes();
        Node childNode = null;
        for (int j = 0; j < nodeList.getLength(); j++) {
            childNode = nodeList.item(j);

            if (childNode instanceof Element) {
                Element ele = (Element) childNode;
                //由于子集与子节点结构相同,只需遍历一次,获取子节点,若节点名称与子集名称相同,则添加到子集列表
                if ("DATA".equalsIgnoreCase(ele.getTagName())) {
                    DataInfo dataInfo =  new DataInfo();
                    dataInfo.setCurElement(ele);
                    dataInfo.resolveElement();
                    this.addToDataList(dataInfo);
                }
            }
        }
    }

    @Override
    protected Element assembleElement(Document document) {
        Element element = document.createElement("DATASET");
        // Writes the id back as the ID attribute that resolveElement reads, so a parse then
        // assemble round trip keeps it.
        element.setAttribute("ID",this.id);
        if (null != this.datas && this.datas.size() > 0) {
            DataInfo dataInfo =  null;
            Element ele = null;
            for (Iterator<DataInfo> it = this.datas.iterator(); it.hasNext();) {
                dataInfo = it.next();
                ele = dataInfo.assembleElement(document);
                element.appendChild(ele);
            }
        }
        return element;
    }

}
