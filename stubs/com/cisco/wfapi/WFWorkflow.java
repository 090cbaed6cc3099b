// Stand-in for the host's API: a script, with its variables and its steps; it saves and reloads by serialization.
package com.cisco.wfapi;

import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WFWorkflow implements Serializable {
    private final WFContextDefinition publicDefinition;
    private final WFContextDefinition privateDefinition;
    private final List<WFJBStep> steps = new ArrayList<>();
    private transient WFWorkflowContainer container;

    public WFWorkflow(WFContextDefinition publicDefinition, WFContextDefinition privateDefinition) {
        this.publicDefinition = publicDefinition;
        this.privateDefinition = privateDefinition;
    }

    public WFContextDefinition getContextDefinition() {
        return publicDefinition;
    }

    public WFContextDefinition getContextDefinitionPrivate() {
        return privateDefinition;
    }

    /** What holds the script: the engine's runtime container, or null in the editor. */
    public WFWorkflowContainer getContainer() {
        return container;
    }

    public void setContainer(WFWorkflowContainer container) {
        this.container = container;
    }

    /** Places a step in this script. */
    public void addStep(WFJBStep step) {
        steps.add(step);
        step.setContainer(this);
    }

    public List<WFJBStep> getSteps() {
        return steps;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (WFJBStep step : steps)
            step.setContainer(this);
    }
}
