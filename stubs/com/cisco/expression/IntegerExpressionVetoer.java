// Stand-in for the host's API: refuses an integer outside a range.
package com.cisco.expression;

public class IntegerExpressionVetoer implements ExpressionVetoer {
    private final int min;
    private final int max;
    private final boolean emptyAllowed;

    public IntegerExpressionVetoer(int min, int max, boolean emptyAllowed) {
        this.min = min;
        this.max = max;
        this.emptyAllowed = emptyAllowed;
    }

    public void check(Object value) throws ExpressionException {
        if (value == null && !emptyAllowed)
            throw new ExpressionException("a number is required");
        if (value instanceof Integer && ((Integer) value < min || (Integer) value > max))
            throw new ExpressionException("must be from " + min + " to " + max + ": " + value);
    }
}
