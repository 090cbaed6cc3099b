// Stand-in for the host's API: the result of a variable expression, which can be assigned.
package com.cisco.expression;

public interface Modifiable {
    void assign(Object value, ExpressionContext context) throws ExpressionException;
}
