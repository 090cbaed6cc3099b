// Stand-in for the host's API: the expression must be a literal of that type.
package com.cisco.expression;

public class ConstantExpressionValidator extends ExpressionValidator {
    public ConstantExpressionValidator(Class type) {
        super(type, false, false);
    }

    void check(Class type, boolean variable, boolean empty) throws ExpressionException {
        if (variable)
            throw new ExpressionException("a constant is required");
        super.check(type, variable, empty);
    }
}
