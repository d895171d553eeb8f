/*
 * Declares an empty class with no fields or methods.
 */
package com.zaldero.dadb.comm.socket.nio;

public class Cache {
}
