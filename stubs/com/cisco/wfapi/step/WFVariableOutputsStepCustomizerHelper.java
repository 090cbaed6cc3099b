// Stand-in for the host's API: tracks the gates added and removed while a customizer is open.
package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class WFVariableOutputsStepCustomizerHelper {
    /** For each gate now, the gate it was at the last reset, or -1 for a new one. */
    private final List<Integer> gates = new ArrayList<>();
    private int before;

    public void reset(int n) {
        before = n;
        gates.clear();
        for (int i = 0; i < n; i++)
            gates.add(i);
    }

    public void reset() {
        reset(gates.size());
    }

    public void addOutput() {
        gates.add(-1);
    }

    public void removeOutput(int index) {
        gates.remove(index);
    }

    /** The mapping of the gates now to the gates before, or null when they are unchanged. */
    public Enumeration getMapping() {
        boolean changed = gates.size() != before;
        for (int i = 0; i < gates.size(); i++)
            changed |= gates.get(i) != i;
        return changed ? Collections.enumeration(new ArrayList<>(gates)) : null;
    }
}
