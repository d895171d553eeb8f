/*
 * Gives each thread its own transaction id string, null until set.
 */
package com.zaldero.dadb.comm.cache;

public class Cache {

    public static ThreadLocal<String> transcationId = new ThreadLocal<>();

}
