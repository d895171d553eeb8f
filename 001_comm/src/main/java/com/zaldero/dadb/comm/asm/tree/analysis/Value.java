package com.zaldero.dadb.comm.asm.tree.analysis;

/**
 * A symbolic value used during bytecode analysis.
 *
 */
public interface Value {

  /**
   * Returns the size of this value.
   *
   * @return either 1 or 2.
   */
  int getSize();
}
