package com.zaldero.dadb.comm.asm.util;

import org.objectweb.asm.Label;

import java.util.Map;

/**
 * Interface for ASMifiable objects. ASMifiable classes generate pseudo-ASM Java source code from compiled classes.
 *
 */
public interface ASMifiable {

  /**
   * Appends a pseudo-ASM Java source code fragment that corresponds to this object. See {@link ASMifier ASMifier} for
   * details.
   *
   * @param buf where the Java source code fragment must be appended.
   * @param varName the name of the variable that references this object in the produced code.
   * @param labelNames the proposed names for label objects.
   */
  void asmify(StringBuffer buf, String varName, Map<Label, String> labelNames);
}
