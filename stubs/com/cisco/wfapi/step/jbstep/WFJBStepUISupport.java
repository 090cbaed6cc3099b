// Stand-in for the host's API: what the editor asks of a step's BeanInfo beyond the JavaBeans one.
package com.cisco.wfapi.step.jbstep;

import java.io.InputStream;

public interface WFJBStepUISupport {
    InputStream getBitmapInputStream(int iconKind);
}
