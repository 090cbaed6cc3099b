// Stand-in for the host's API: a step whose gates can change while it is edited.
package com.cisco.wfapi.step;

public interface WFVariableOutputsStep {
    void addVariableOutputsListener(WFVariableOutputsListener listener);

    boolean removeVariableOutputsListener(WFVariableOutputsListener listener);
}
