// Stand-in for the host's API: lays out labelled fields one a row and parses the expression fields among them.
package com.cisco.expression;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExpressionContainer extends JPanel {
    private final JComponent[] components;
    private final String[] labels;
    private final JLabel error = new JLabel(" ");

    public ExpressionContainer(JComponent[] components) {
        super(new GridBagLayout());
        this.components = components;
        this.labels = new String[components.length];
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        for (int i = 0; i < components.length; i++) {
            JComponent comp = components[i];
            Object labeledBy = comp.getClientProperty("labeledBy");
            JLabel label = labeledBy instanceof JLabel ? (JLabel) labeledBy
                    : new JLabel((comp.getName() == null ? "" : comp.getName()) + ":");
            labels[i] = label.getText() == null ? "" : label.getText().replaceFirst(":\\s*$", "");
            boolean big = comp instanceof ExpressionTable || comp instanceof ExpressionList;
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = big ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
            add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.weighty = big ? 1 : 0;
            c.fill = big ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
            add(comp, c);
        }
        error.setForeground(Color.RED);
        c.gridy = components.length;
        c.gridx = 0;
        c.gridwidth = 2;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(error, c);
    }

    /** Parses every expression field, table and list; shows the first failure and returns false then. */
    public boolean parseAll() {
        for (int i = 0; i < components.length; i++) {
            try {
                if (components[i] instanceof ExpressionPanel)
                    ((ExpressionPanel) components[i]).parse();
                else if (components[i] instanceof ExpressionTable)
                    ((ExpressionTable) components[i]).parse();
                else if (components[i] instanceof ExpressionList)
                    ((ExpressionList) components[i]).parse();
            } catch (ExpressionException e) {
                error.setText(labels[i] + ": " + e.getMessage());
                return false;
            }
        }
        error.setText(" ");
        return true;
    }
}
