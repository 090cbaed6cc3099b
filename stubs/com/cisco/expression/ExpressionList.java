// Stand-in for the host's API: a list of named argument fields, one expression panel a row.
package com.cisco.expression;

import com.cisco.wfapi.WFContextDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ExpressionList extends JPanel {
    private final String nameHeader;
    private final String valueHeader;
    private final JPanel rows = new JPanel(new GridBagLayout());
    private final JButton clear = new JButton("Clear");
    private ExpressionPanel[] panels = new ExpressionPanel[0];
    private ExpressionContext context = new WFExpressionContext((WFContextDefinition) null);

    public ExpressionList(String name, String nameHeader, String valueHeader) {
        super(new BorderLayout());
        setName(name);
        this.nameHeader = nameHeader;
        this.valueHeader = valueHeader;
        clear.addActionListener(e -> {
            for (ExpressionPanel p : panels)
                p.setText("");
        });
        JPanel top = new JPanel(new BorderLayout());
        top.add(rows, BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(top);
        scroll.setPreferredSize(new Dimension(300, 100));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(clear);
        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        setExpressionsPanels(null);
    }

    /** Shows these panels, each with its name; null shows none. */
    public void setExpressionsPanels(ExpressionPanel[] panels) {
        this.panels = panels == null ? new ExpressionPanel[0] : panels;
        rows.removeAll();
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridy = 0;
        c.gridx = 0;
        rows.add(new JLabel(nameHeader), c);
        c.gridx = 1;
        rows.add(new JLabel(valueHeader), c);
        for (ExpressionPanel p : this.panels) {
            p.setContext(context);
            c.gridy++;
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            rows.add(new JLabel(p.getName()), c);
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            rows.add(p, c);
        }
        rows.revalidate();
        rows.repaint();
    }

    /** Puts the expressions into the panels, by index. */
    public void setExpressions(TextExpression[] exprs) {
        for (int i = 0; exprs != null && i < exprs.length && i < panels.length; i++)
            panels[i].setExpression(exprs[i]);
    }

    public TextExpression[] getExpressions() {
        TextExpression[] exprs = new TextExpression[panels.length];
        for (int i = 0; i < panels.length; i++)
            exprs[i] = panels[i].getExpression();
        return exprs;
    }

    public void setContext(ExpressionContext context) {
        this.context = context;
        for (ExpressionPanel p : panels)
            p.setContext(context);
    }

    public void setClearButtonVisible(boolean visible) {
        clear.setVisible(visible);
    }

    /** Parses every panel. */
    void parse() throws ExpressionException {
        for (ExpressionPanel p : panels) {
            try {
                p.parse();
            } catch (ExpressionException e) {
                throw new ExpressionException(p.getName() + ": " + e.getMessage());
            }
        }
    }
}
