/*
 * Holds two shared static Object instances that code can lock on as monitors.
 */
package com.zaldero.dadb.comm.socket;

public class SingalFlag {

    public static Object sendFlag = new Object();

    public static Object searchMasterFlag = new Object();
}
