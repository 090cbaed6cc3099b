// Stand-in for the host's API: an editable expression field with a "..." button.
package com.cisco.expression;

import com.cisco.wfapi.WFContextDefinition;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ExpressionPanel extends JPanel {
    private final ExpressionValidator validator;
    private final JComboBox<String> field = new JComboBox<>();
    private final JButton button = new JButton("...");
    private final List<ExpressionVetoer> vetoers = new ArrayList<>();
    private ExpressionContext context = new WFExpressionContext((WFContextDefinition) null);
    private TextExpression expression = new TextExpression("");
    private LanguageExpressionEditor editor;

    public ExpressionPanel(String name, ExpressionValidator validator) {
        super(new BorderLayout());
        setName(name);
        this.validator = validator;
        field.setEditable(true);
        button.addActionListener(e -> buttonPressed());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /** Also offers, in the drop-down, each variable of the context that the validator accepts, once. */
    public void setContext(ExpressionContext context) {
        this.context = context;
        String text = getText();
        for (String name : variables())
            if (((DefaultComboBoxModel<String>) field.getModel()).getIndexOf(name) < 0)
                field.addItem(name);
        setText(text);
    }

    public void setExpression(TextExpression expression) {
        this.expression = expression == null ? new TextExpression("") : expression;
        setText(this.expression.toString());
    }

    /** The text now in the field, with the vetoers of the expression last set. */
    public TextExpression getExpression() {
        TextExpression e = new TextExpression(getText());
        for (ExpressionVetoer vetoer : expression.getVetoers())
            e.addVetoer(vetoer);
        return e;
    }

    public void setButtonVisible(boolean visible) {
        button.setVisible(visible);
    }

    public void setCustomEditor(LanguageExpressionEditor editor) {
        this.editor = editor;
    }

    public void addVetoer(ExpressionVetoer vetoer) {
        vetoers.add(vetoer);
    }

    public void addItems(Object[] items) {
        String text = getText();
        for (Object item : items)
            field.addItem(Expression.stringOf(item));
        setText(text);
    }

    String getText() {
        Object item = field.getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    void setText(String text) {
        field.setSelectedItem(text);
        field.getEditor().setItem(text);
    }

    ExpressionValidator getValidator() {
        return validator;
    }

    ExpressionContext getContext() {
        return context;
    }

    List<ExpressionVetoer> getVetoers() {
        return vetoers;
    }

    void parse() throws ExpressionException {
        getExpression().parse(context, validator, vetoers);
    }

    private void buttonPressed() {
        if (editor != null) {
            editor.edit(this);
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        for (String name : variables()) {
            JMenuItem item = new JMenuItem(name);
            item.addActionListener(e -> setText(name));
            menu.add(item);
        }
        if (menu.getComponentCount() == 0)
            menu.add(new JMenuItem("(no variables)")).setEnabled(false);
        menu.show(button, 0, button.getHeight());
    }

    /** The context's variables that the validator accepts. */
    private List<String> variables() {
        List<String> names = new ArrayList<>();
        if (context instanceof WFExpressionContext)
            for (String name : ((WFExpressionContext) context).names())
                if (accepts(context.getType(name)))
                    names.add(name);
        return names;
    }

    private boolean accepts(Class type) {
        try {
            if (validator != null)
                validator.check(type, true, false);
            return true;
        } catch (ExpressionException e) {
            return false;
        }
    }
}
