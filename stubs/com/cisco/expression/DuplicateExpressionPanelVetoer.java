// Stand-in for the host's API: refuses a value that more than one row of a table column holds.
package com.cisco.expression;

public class DuplicateExpressionPanelVetoer implements ExpressionVetoer {
    private final transient ExpressionTable.Column column;

    public DuplicateExpressionPanelVetoer(ExpressionTable.Column column) {
        this.column = column;
    }

    public void check(Object value) throws ExpressionException {
        if (column == null)
            return;
        String text = Expression.stringOf(value);
        int count = 0;
        for (String t : column.texts)
            if (t.trim().equals(text))
                count++;
        if (count > 1)
            throw new ExpressionException("duplicate value: " + text);
    }
}
