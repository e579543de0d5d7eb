/*
 * Builds a message naming the entry that closes a cycle and the path leading back to it.
 */
package com.ibm.mantis.graph.exception;

import java.util.LinkedList;

public class CyclicDependencyException extends GraphException
{
    private static final long serialVersionUID = -3271651890711603615L;

    private static <E> String message(E entry, LinkedList<E> dependencyStack)
    {
        StringBuilder result = new StringBuilder();
        result.append(entry).append(" is involved in a dependency cycle (");
        // The stack runs most recent first: entry A with stack [B, A] gives "A is involved in a
        // dependency cycle (B, A, A)".
        for (E next : dependencyStack)
            result.append(next).append(", ");
        result.append(entry).append(')');
        return result.toString();
    }

    public <E> CyclicDependencyException(E entry, LinkedList<E> dependencyStack)
    {
        super(message(entry, dependencyStack));
    }

}
