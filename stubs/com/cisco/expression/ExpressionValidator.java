// Stand-in for the host's API: what an expression may be: its type, whether it must be a variable, whether it may be empty.
package com.cisco.expression;

import java.io.Serializable;

public class ExpressionValidator implements Serializable {
    private final Class[] types;
    private final boolean modifiable;
    private final boolean emptyAllowed;

    public ExpressionValidator(Class type, boolean modifiable, boolean emptyAllowed) {
        this(new Class[] { type }, modifiable, emptyAllowed);
    }

    public ExpressionValidator(Class[] types, boolean modifiable, boolean emptyAllowed) {
        this.types = types;
        this.modifiable = modifiable;
        this.emptyAllowed = emptyAllowed;
    }

    /** The value must end up as the encoder's type. */
    public ExpressionValidator(ExpressionEncoder encoder) {
        this(encoder.getType(), false, false);
    }

    /** Checks an expression of that static type (null when empty); a variable must be able to hold the type. */
    void check(Class type, boolean variable, boolean empty) throws ExpressionException {
        if (empty) {
            if (!emptyAllowed)
                throw new ExpressionException("a value is required");
            return;
        }
        if (modifiable && !variable)
            throw new ExpressionException("a variable is required");
        for (Class t : types)
            if (modifiable ? type.isAssignableFrom(t) : t.isAssignableFrom(type))
                return;
        StringBuilder expected = new StringBuilder();
        for (Class t : types)
            expected.append(expected.length() == 0 ? "" : " or ").append(t.getSimpleName());
        throw new ExpressionException("expected " + expected + " but found " + type.getSimpleName());
    }
}
