// Stand-in for the host's API: a script's declared variables, each a name and a Java type, in order.
package com.cisco.wfapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class WFContextDefinition implements Serializable {
    private final List<String> names = new ArrayList<>();
    private final List<Class> types = new ArrayList<>();

    public void add(String name, Class type) {
        names.add(name);
        types.add(type);
    }

    /** The variable's index, or -1 when it is not declared. */
    public int indexOf(String name) {
        return names.indexOf(name);
    }

    public Enumeration getNames() {
        return Collections.enumeration(names);
    }

    public Class getType(String name) {
        int i = indexOf(name);
        return i < 0 ? null : types.get(i);
    }

    public String getTypeName(String name) {
        Class type = getType(name);
        return type == null ? null : type.getName();
    }
}
