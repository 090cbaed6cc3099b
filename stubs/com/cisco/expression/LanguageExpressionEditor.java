// Stand-in for the host's API: a dialog that picks a language and writes its literal into an expression field.
package com.cisco.expression;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class LanguageExpressionEditor {

    public LanguageExpressionEditor() {
    }

    /** Asks for a language; on OK the panel's field gets its literal. */
    void edit(ExpressionPanel panel) {
        List<Locale> locales = new ArrayList<>();
        for (Locale l : Locale.getAvailableLocales())
            if (!l.toString().isEmpty() && l.getScript().isEmpty() && !l.hasExtensions())
                locales.add(l);
        locales.sort(Comparator.comparing(Locale::getDisplayName));
        JComboBox<String> choice = new JComboBox<>();
        for (Locale l : locales)
            choice.addItem(l.getDisplayName() + " (" + l + ")");
        int answer = JOptionPane.showConfirmDialog(panel, choice, "Language",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION && choice.getSelectedIndex() >= 0)
            panel.setText(Expression.stringOf(locales.get(choice.getSelectedIndex())));
    }
}
