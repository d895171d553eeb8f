/*
 * Mutable record for one virtual node: a node id, the status cluster and node ids it belongs to, a
 * validity flag, and a list of routing rule strings. A next reference lets nodes be chained into a
 * singly linked sequence.
 */
package com.zaldero.dadb.client.info;

import java.util.LinkedList;
import java.util.List;

public class VNodeInfo{
	
	private int nodeId;
	private String statusCid;
	private String statusNid;
	/**
	 * New nodes start out valid until setValid(false) is called.
	 */
	private boolean isValid = true;
	
	
	/**
	 * 路由规则
	 */
	private List<String> ruleList = new LinkedList<String>();
	
	
	/**
	 * Set only through addNext and read through next(). nextNodeId is stored separately, and this
	 * class does not keep the two in step.
	 */
	private VNodeInfo next;
	private int nextNodeId;
	
	
	
	
	public int getNextNodeId() {
		return nextNodeId;
	}
	public void setNextNodeId(int nextNodeId) {
		this.nextNodeId = nextNodeId;
	}
	public int getNodeId() {
		return nodeId;
	}
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	public String getStatusCid() {
		return statusCid;
	}
	public void setStatusCid(String statusCid) {
		this.statusCid = statusCid;
	}
	public String getStatusNid() {
		return statusNid;
	}
	public void setStatusNid(String statusNid) {
		this.statusNid = statusNid;
	}
	public List<String> getRuleList() {
		return ruleList;
	}
	/**
	 * Stores the given list by reference, so later addRule calls change the caller's list. Passing
	 * null makes addRule, addRules and contains throw a NullPointerException.
	 */
	public void setRuleList(List<String> ruleList) {
		this.ruleList = ruleList;
	}
	public VNodeInfo next(){
		return next;
	}
	public void addNext(VNodeInfo next){
		this.next = next;
	}
	public void addRule(String rule){
		this.ruleList.add(rule);
	}
	public void addRules(List<String> rules){
		this.ruleList.addAll(rules);
	}
	/**
	 * A linear equals() scan of the linked list, so cost grows with the number of rules.
	 */
	public boolean contains(String rule){
		return this.ruleList.contains(rule);
	}
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

}
