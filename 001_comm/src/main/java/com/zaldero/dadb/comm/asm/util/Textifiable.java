package com.zaldero.dadb.comm.asm.util;

import org.objectweb.asm.Label;

import java.util.Map;

/**
 * Interface for textifiable objects. Textifiable objects generate a text representation of compiled Java Virtual
 * Machine classes.
 *
 */
public interface Textifiable {

  /**
   * Appends a textual representation of this object to the given buffer. See {@link Textifier Textifier} for details.
   *
   * @param buf where the textual representation must be appended.
   * @param labelNames the proposed names for label objects.
   */
  void textify(StringBuffer buf, Map<Label, String> labelNames);
}
