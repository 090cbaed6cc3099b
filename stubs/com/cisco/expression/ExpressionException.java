// Stand-in for the host's API: an expression that does not parse, check or evaluate.
package com.cisco.expression;

import com.cisco.wfapi.WFExecutionException;

public class ExpressionException extends WFExecutionException {
    public ExpressionException(String message) {
        super(message);
    }
}
