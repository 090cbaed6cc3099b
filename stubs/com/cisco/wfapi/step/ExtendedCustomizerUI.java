// Stand-in for the host's API: a customizer that the editor asks before it closes the dialog on OK.
package com.cisco.wfapi.step;

public interface ExtendedCustomizerUI {
    boolean canClose();

    String getHelpTag();
}
