package com.ibm.mantis.graph.exception;

/**
 * Base of the checked exceptions that a graph operation throws.
 */
public class GraphException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GraphException(String message)
    {
        super(message);
    }

}
