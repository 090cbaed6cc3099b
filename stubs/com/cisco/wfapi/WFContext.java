// Stand-in for the host's API: one call's values of the variables a definition declares.
package com.cisco.wfapi;

import java.util.HashMap;
import java.util.Map;

public class WFContext {
    private final WFContextDefinition definition;
    private final Map<String, Object> values = new HashMap<>();

    public WFContext(WFContextDefinition definition) {
        this.definition = definition;
    }

    public WFContextDefinition getDefinition() {
        return definition;
    }

    public Object get(String name) {
        check(name);
        return values.get(name);
    }

    public void set(String name, Object value) {
        check(name);
        values.put(name, value);
    }

    private void check(String name) {
        if (definition.indexOf(name) < 0)
            throw new IllegalArgumentException("undeclared variable: " + name);
    }
}
