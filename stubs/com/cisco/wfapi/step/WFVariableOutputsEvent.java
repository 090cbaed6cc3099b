// Stand-in for the host's API: a change of a step's gates, with each new gate's former index (-1 for a new one).
package com.cisco.wfapi.step;

import java.util.Collections;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

public class WFVariableOutputsEvent extends EventObject {
    private final List mapping;

    public WFVariableOutputsEvent(Object source, Enumeration mapping) {
        super(source);
        this.mapping = Collections.list(mapping);
    }

    public Enumeration getMapping() {
        return Collections.enumeration(mapping);
    }
}
