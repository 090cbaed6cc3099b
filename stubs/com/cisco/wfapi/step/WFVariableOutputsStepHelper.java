// Stand-in for the host's API: keeps a step's outputs listeners and tells them of a change.
package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.List;

public class WFVariableOutputsStepHelper {
    private final List<WFVariableOutputsListener> listeners = new ArrayList<>();

    public void addVariableOutputsListener(WFVariableOutputsListener listener) {
        listeners.add(listener);
    }

    public boolean removeVariableOutputsListener(WFVariableOutputsListener listener) {
        return listeners.remove(listener);
    }

    public void fireOutputsChanged(WFVariableOutputsEvent event) {
        for (WFVariableOutputsListener listener : new ArrayList<>(listeners))
            listener.outputsChanged(event);
    }
}
