// Stand-in for the host's API: the type that an expression's value must end up as.
package com.cisco.expression;

import java.io.Serializable;

public class ExpressionEncoder implements Serializable {
    private final Class type;

    public ExpressionEncoder(Class type) {
        this.type = type;
    }

    public Class getType() {
        return type;
    }
}
