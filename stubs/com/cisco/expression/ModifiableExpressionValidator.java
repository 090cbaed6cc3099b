// Stand-in for the host's API: the expression must be a variable that can hold that type.
package com.cisco.expression;

public class ModifiableExpressionValidator extends ExpressionValidator {
    public ModifiableExpressionValidator(Class type) {
        super(type, true, false);
    }
}
