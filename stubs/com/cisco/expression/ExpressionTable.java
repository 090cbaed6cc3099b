// Stand-in for the host's API: a table of expressions, one column per Column, with row buttons.
package com.cisco.expression;

import com.cisco.wfapi.WFContextDefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

public class ExpressionTable extends JPanel {

    /** A column: its header, validator and default value come from an expression panel. */
    public static class Column {
        final ExpressionPanel panel;
        final String defaultText;
        final List<ExpressionVetoer> defaultVetoers;
        /** One text per row of the table. */
        final List<String> texts = new ArrayList<>();

        public Column(ExpressionPanel panel) {
            this.panel = panel;
            TextExpression e = panel.getExpression();
            this.defaultText = e.toString();
            this.defaultVetoers = new ArrayList<>(e.getVetoers());
        }

        TextExpression expressionAt(int row) {
            TextExpression e = new TextExpression(texts.get(row));
            for (ExpressionVetoer vetoer : defaultVetoers)
                e.addVetoer(vetoer);
            return e;
        }

        void setRowCount(int n) {
            while (texts.size() > n)
                texts.remove(texts.size() - 1);
            while (texts.size() < n)
                texts.add(defaultText);
        }
    }

    /** Edits a cell with its column's panel, so the panel's choices and button work in the table. */
    private static class PanelEditor extends AbstractCellEditor implements TableCellEditor {
        private final ExpressionPanel panel;

        PanelEditor(ExpressionPanel panel) {
            this.panel = panel;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                int row, int column) {
            panel.setText((String) value);
            return panel;
        }

        public Object getCellEditorValue() {
            return panel.getText();
        }
    }

    private final boolean emptyAllowed;
    private final List<Column> columns = new ArrayList<>();
    private int rowCount;
    private ExpressionContext context = new WFExpressionContext((WFContextDefinition) null);
    private final Model model = new Model();
    private final JTable table = new JTable(model);
    private final JButton up = new JButton("Up");
    private final JButton down = new JButton("Down");

    public ExpressionTable(String name, boolean emptyAllowed) {
        super(new BorderLayout());
        setName(name);
        this.emptyAllowed = emptyAllowed;
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setPreferredScrollableViewportSize(new Dimension(300, 100));
        JButton add = new JButton("Add");
        JButton remove = new JButton("Remove");
        add.addActionListener(e -> addRow());
        remove.addActionListener(e -> removeRow());
        up.addActionListener(e -> moveRow(-1));
        down.addActionListener(e -> moveRow(1));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        buttons.add(up);
        buttons.add(down);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    public void addColumn(Column column) {
        stopEditing();
        column.setRowCount(rowCount);
        column.panel.setContext(context);
        columns.add(column);
        structureChanged();
    }

    public void removeColumn(Column column) {
        stopEditing();
        if (columns.remove(column))
            structureChanged();
    }

    public boolean containsColumn(Column column) {
        return columns.contains(column);
    }

    public void setOrderingEnabled(boolean enabled) {
        up.setEnabled(enabled);
        down.setEnabled(enabled);
    }

    public void setContext(ExpressionContext context) {
        this.context = context;
        for (Column c : columns)
            c.panel.setContext(context);
    }

    /** Sets the row count to the array's length (null: no rows) and fills that column. */
    public void setExpressionsAt(TextExpression[] exprs, int column) {
        stopEditing();
        rowCount = exprs == null ? 0 : exprs.length;
        for (Column c : columns)
            c.setRowCount(rowCount);
        Column c = columns.get(column);
        for (int i = 0; i < rowCount; i++)
            c.texts.set(i, exprs[i] == null ? "" : exprs[i].toString());
        model.fireTableDataChanged();
    }

    public TextExpression[] getExpressionsAt(int column) {
        stopEditing();
        Column c = columns.get(column);
        TextExpression[] exprs = new TextExpression[rowCount];
        for (int i = 0; i < rowCount; i++)
            exprs[i] = c.expressionAt(i);
        return exprs;
    }

    /** Parses every cell with its column's validator and panel vetoers. */
    void parse() throws ExpressionException {
        stopEditing();
        if (rowCount == 0 && !emptyAllowed)
            throw new ExpressionException("at least one row is required");
        for (int row = 0; row < rowCount; row++) {
            for (Column c : columns) {
                try {
                    c.expressionAt(row).parse(context, c.panel.getValidator(), c.panel.getVetoers());
                } catch (ExpressionException e) {
                    throw new ExpressionException("row " + (row + 1) + ", " + c.panel.getName() + ": "
                            + e.getMessage());
                }
            }
        }
    }

    private void stopEditing() {
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
    }

    private void structureChanged() {
        model.fireTableStructureChanged();
        for (int i = 0; i < columns.size(); i++) {
            ExpressionPanel panel = columns.get(i).panel;
            table.getColumnModel().getColumn(i).setCellEditor(new PanelEditor(panel));
            table.setRowHeight(Math.max(table.getRowHeight(), panel.getPreferredSize().height));
        }
    }

    private void addRow() {
        stopEditing();
        rowCount++;
        for (Column c : columns)
            c.setRowCount(rowCount);
        model.fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(rowCount - 1, rowCount - 1);
    }

    private void removeRow() {
        stopEditing();
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        rowCount--;
        for (Column c : columns)
            c.texts.remove(row);
        model.fireTableDataChanged();
    }

    /** Moves the selected row up (-1) or down (1). */
    private void moveRow(int by) {
        stopEditing();
        int row = table.getSelectedRow();
        int to = row + by;
        if (row < 0 || to < 0 || to >= rowCount)
            return;
        for (Column c : columns)
            Collections.swap(c.texts, row, to);
        model.fireTableDataChanged();
        table.getSelectionModel().setSelectionInterval(to, to);
    }

    private class Model extends AbstractTableModel {
        public int getRowCount() {
            return rowCount;
        }

        public int getColumnCount() {
            return columns.size();
        }

        public String getColumnName(int column) {
            return columns.get(column).panel.getName();
        }

        public Object getValueAt(int row, int column) {
            return columns.get(column).texts.get(row);
        }

        public boolean isCellEditable(int row, int column) {
            return true;
        }

        public void setValueAt(Object value, int row, int column) {
            columns.get(column).texts.set(row, (String) value);
        }
    }
}
