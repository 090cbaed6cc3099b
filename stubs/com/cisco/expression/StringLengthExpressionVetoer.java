// Stand-in for the host's API: refuses a string whose length is outside a range.
package com.cisco.expression;

public class StringLengthExpressionVetoer implements ExpressionVetoer {
    private final int min;
    private final int max;

    public StringLengthExpressionVetoer(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void check(Object value) throws ExpressionException {
        if (value instanceof String && (((String) value).length() < min || ((String) value).length() > max))
            throw new ExpressionException("length must be from " + min + " to " + max + ": " + value);
    }
}
