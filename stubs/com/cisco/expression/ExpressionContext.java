// Stand-in for the host's API: the variables an expression can name, and at run time their values.
package com.cisco.expression;

public interface ExpressionContext {
    /** The declared type of a variable, or null when it is not declared. */
    Class getType(String name);

    Object getValue(String name) throws ExpressionException;

    void setValue(String name, Object value) throws ExpressionException;
}
