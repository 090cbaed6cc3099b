// Stand-in for the host's API: an expression kept as its text, checked in a context and evaluated at run time.
package com.cisco.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextExpression extends Expression {
    private final String text;
    private final ArrayList<ExpressionVetoer> vetoers = new ArrayList<>();

    /** After a parse: the variable's name, or null for a literal (constant) or the empty text. */
    private transient String variable;
    private transient Object constant;
    private transient boolean parsed;

    public TextExpression(String text) {
        this.text = text == null ? "" : text;
    }

    public void addVetoer(ExpressionVetoer vetoer) {
        vetoers.add(vetoer);
    }

    List<ExpressionVetoer> getVetoers() {
        return vetoers;
    }

    public boolean isEmpty() {
        return text.trim().isEmpty();
    }

    public void parse(ExpressionContext context, ExpressionValidator validator) throws ExpressionException {
        parse(context, validator, Collections.<ExpressionVetoer>emptyList());
    }

    /** Parses with the vetoers of an editing widget as well as the expression's own. */
    void parse(ExpressionContext context, ExpressionValidator validator, List<ExpressionVetoer> more)
            throws ExpressionException {
        reset();
        String t = text.trim();
        Class type = null;
        if (isVariableName(t)) {
            type = context.getType(t);
            if (type == null)
                throw new ExpressionException("unknown variable: " + t);
        } else if (!t.isEmpty()) {
            constant = literal(t);
            type = constant.getClass();
        }
        if (validator != null)
            validator.check(type, type != null && constant == null, t.isEmpty());
        if (type != null && constant == null) {
            variable = t;
        } else {
            for (ExpressionVetoer vetoer : vetoers)
                vetoer.check(constant);
            for (ExpressionVetoer vetoer : more)
                vetoer.check(constant);
        }
        parsed = true;
    }

    public void preprocess(ExpressionContext context, ExpressionValidator validator) throws ExpressionException {
        parse(context, validator);
    }

    /** The value in that context: a variable's value, a literal's value, or null for the empty text. */
    public Object evaluate(ExpressionContext context) throws ExpressionException {
        if (!parsed)
            parse(context, null);
        return variable != null ? context.getValue(variable) : constant;
    }

    /** After a parse: a Modifiable for a variable, else the literal's value. */
    public Object getResult() {
        if (variable == null)
            return constant;
        final String name = variable;
        return new Modifiable() {
            public void assign(Object value, ExpressionContext context) throws ExpressionException {
                Class type = context.getType(name);
                if (value != null && !type.isInstance(value))
                    throw new ExpressionException(name + " cannot hold a " + value.getClass().getName());
                context.setValue(name, value);
            }
        };
    }

    public void reset() {
        parsed = false;
        variable = null;
        constant = null;
    }

    public String toString() {
        return text;
    }
}
