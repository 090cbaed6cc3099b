// Stand-in for the host's API: refuses a literal value that a field must not take.
package com.cisco.expression;

import java.io.Serializable;

public interface ExpressionVetoer extends Serializable {
    /** Throws when the value, null for the empty text, is refused. */
    void check(Object value) throws ExpressionException;
}
