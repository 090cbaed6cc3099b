package com.cisco.prompt.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

/**
 * Bean information for the container prompt step: its customizer, display name and icons.
 */
public class CreateContainerPromptStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport {

    private final Class beanClass = com.cisco.prompt.steps.CreateContainerPromptStep.class;

    public CreateContainerPromptStepBeanInfo() {
    }

    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        try {
            BeanInfo[] bi = new BeanInfo[1];
            // Adds the superclass's bean information so inherited properties are exposed along
            // with this class's own.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        } catch (IntrospectionException e) {
            // An introspection failure is rethrown as an Error, which is unchecked, so callers are
            // not forced to handle it.
            throw new Error(e.toString());
        }
    }

    public BeanDescriptor getBeanDescriptor() {
        // Pairs the step with its customizer class and shows STEP_NAME as its display name.
        BeanDescriptor bd = new BeanDescriptor(beanClass,
                com.cisco.prompt.steps.CreateContainerPromptStepCustomizer.class);
        bd.setDisplayName(com.cisco.prompt.steps.CreateContainerPromptStep.STEP_NAME);
        return bd;
    }

    /**
     * Gets an Icon for the bean.
     * 
     * <p>
     * Parameter nIconKind defines which kind of icon should be returned, it equals one of
     * ICON_COLOR_16x16, ICON_MONO_16x16, ICON_COLOR_32x32, or
     * ICON_MONO_32x32. If a bean doesn't have a specific kind of icon, it
     * returns null
     * 
     * @param nIconKind kind of icon to return
     * @return an Image object representing the bean's icon, or null
     */
    public Image getIcon(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {

            Image img = loadImage("CreateContainerPromptStepIconColor16.gif");

            return img;
        }

        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            Image img = loadImage("CreateContainerPromptStepIconColor32.gif");
            return img;
        }

        // Only 16x16 and 32x32 color icons exist; mono kinds return null.
        return (null);
    }

    /**
     * Bitmap versions of the color icons, loaded from this class's package as resources; any other
     * kind returns null.
     */
    public InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            InputStream fs = getClass().getResourceAsStream(
                    "CreateContainerPromptStepIconColor16.bmp");
            return (fs);
        }

        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            InputStream fs = getClass().getResourceAsStream(
                    "CreateContainerPromptStepIconColor32.bmp");
            return (fs);
        }

        return (null);
    }
}
