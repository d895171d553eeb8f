/*
 * Prints a fixed tag; it has no fields, state or inputs.
 */
package com.zaldero.dadb.comm.compile;

public class CCC {
    public void print() {
        System.out.println("BBBB");
    }
}
