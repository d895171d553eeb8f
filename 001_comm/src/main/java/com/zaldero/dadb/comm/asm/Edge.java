package com.zaldero.dadb.comm.asm;

import org.objectweb.asm.Label;

/**
 * An edge in the control flow graph of a method body. See {@link Label Label}.
 *
 */
class Edge {

    /**
     * Denotes a normal control flow graph edge.
     */
    static final int NORMAL = 0;

    /**
     * Denotes a control flow graph edge corresponding to an exception handler. More precisely any
     * {@code Edge} whose {@link Edge#info} is strictly positive corresponds to an exception handler. The actual
     * value of {@link Edge#info} is the index, in the {@link ClassWriter} type table, of the exception that is
     * handled, or 0 for any exception).
     */
    static final int EXCEPTION = 0x7FFFFFFF;

    /**
     * Information about this control flow graph edge. If JSR is enabled, this field indicates whether this edge
     * corresponds to a normal control flow edge, or to a jsr/ret pair. Otherwise it contains either a stack size delta
     * (for normal control flow edges), or the exception handler type (for exception handler edges).
     */
    int info;

    /**
     * The successor block of this control flow graph edge.
     */
    Label successor;

    /**
     * Next edge in the list of outgoing edges of the basic block that uses this edge. This list can contain at most two
     * normal edge, followed by any number exception handler edges.
     */
    Edge next;
}
