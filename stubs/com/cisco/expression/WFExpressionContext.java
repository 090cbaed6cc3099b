// Stand-in for the host's API: an expression context over a script's variables (and one call's values).
package com.cisco.expression;

import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class WFExpressionContext implements ExpressionContext {
    private final WFContextDefinition definition;
    private final WFContext values;
    /** Asked for the names this context does not declare; may be null. */
    private final ExpressionContext outer;

    /** Names and types only, as in the editor and at compile time; a null definition has no variables. */
    public WFExpressionContext(WFContextDefinition definition) {
        this(definition, null);
    }

    public WFExpressionContext(WFContextDefinition definition, ExpressionContext outer) {
        this.definition = definition;
        this.values = null;
        this.outer = outer;
    }

    /** One call's variables, with their values. */
    public WFExpressionContext(WFContext context) {
        this(context, null);
    }

    public WFExpressionContext(WFContext context, ExpressionContext outer) {
        this.definition = context.getDefinition();
        this.values = context;
        this.outer = outer;
    }

    private boolean declares(String name) {
        return definition != null && definition.indexOf(name) >= 0;
    }

    /** The names this context declares, in order (for the editing widgets' variable menus). */
    List<String> names() {
        List<String> list = new ArrayList<>();
        if (definition != null)
            for (Enumeration e = definition.getNames(); e.hasMoreElements();)
                list.add((String) e.nextElement());
        return list;
    }

    public Class getType(String name) {
        if (declares(name))
            return definition.getType(name);
        return outer == null ? null : outer.getType(name);
    }

    public Object getValue(String name) throws ExpressionException {
        if (!declares(name) && outer != null)
            return outer.getValue(name);
        if (values == null || !declares(name))
            throw new ExpressionException("no value for " + name + " here");
        return values.get(name);
    }

    public void setValue(String name, Object value) throws ExpressionException {
        if (!declares(name) && outer != null)
            outer.setValue(name, value);
        else if (values == null || !declares(name))
            throw new ExpressionException("cannot set " + name + " here");
        else
            values.set(name, value);
    }
}
