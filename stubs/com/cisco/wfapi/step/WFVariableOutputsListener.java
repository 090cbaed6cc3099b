// Stand-in for the host's API: told when a step's gates change.
package com.cisco.wfapi.step;

import java.util.EventListener;

public interface WFVariableOutputsListener extends EventListener {
    void outputsChanged(WFVariableOutputsEvent event);
}
