/*
 * Prints a fixed tag followed by the class loader that defined it.
 */
package com.zaldero.dadb.comm.compile;

public class BBB {
    public void print() {
        System.out.println("BBBB"+this.getClass().getClassLoader());
    }
}
