/*
 * Holds an empty main; running it does nothing.
 */
package com.zaldero.dadb.comm.socket.nio;

public class Test1 {


    public static void main(String[] args) {
    }
}
