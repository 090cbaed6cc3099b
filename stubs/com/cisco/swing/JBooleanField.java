// Stand-in for the host's API: a check box holding a boolean value.
package com.cisco.swing;

import javax.swing.JCheckBox;

public class JBooleanField extends JCheckBox {

    public boolean getValue() {
        return isSelected();
    }

    /** Sets the value without firing the action listeners (only user clicks do). */
    public void setValue(boolean value) {
        setSelected(value);
    }
}
