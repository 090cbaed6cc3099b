package com.cisco.prompt.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

/**
 * The upload promptstep bean info.
 * This class provides the bean info to support the Upload prompt step.
 * The icon, identifying bitmap, and beaninfo for the step's bean type is here.
 *
 * @class
 * @exclude
 */
public class UploadPromptStepBeanInfo
    extends SimpleBeanInfo
    implements WFJBStepUISupport
{
    /**
     * getAdditionalBeanInfo takes its superclass from this field, so the superclass properties are
     * exposed too.
     */
    private final Class beanClass = UploadPromptStep.class;

    /**
     * Returns the bean info of the superclass of UploadPromptStep.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        try
        {
            BeanInfo[] bi = new BeanInfo[1];
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e)
        {
            // Introspection failure is turned into an Error because the BeanInfo contract allows
            // no checked exception here.
            throw new Error(e.toString());
        }
    }

    /**
     * This property descriptor indicates the class and customizer
     * for the Upload PromptStep.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor bd =
            new BeanDescriptor(beanClass, UploadPromptStepCustomizer.class);
        bd.setDisplayName(UploadPromptStep.STEP_NAME);
        return bd;
    }

    /**
     * This icon is displayed in the toolbar.
     */
    public Image getIcon(int nIconKind)
    {
        Image img = null;
        // Kinds other than the 16x16 and 32x32 colour icons return null.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            img = loadImage("UploadPromptStepIconColor16.gif");
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            img = loadImage("UploadPromptStepIconColor32.gif");
        return img;
    }

    /**
     * The bitmap is used to identify the step in a list.
     */
    public java.io.InputStream getBitmapInputStream(int nIconKind)
    {

        java.io.InputStream fs = null;
        // Resources are resolved relative to this class's package, and null is returned for
        // unsupported kinds or missing files.
        if (nIconKind == BeanInfo.ICON_COLOR_16x16)
            fs =
                this.getClass()
                    .getResourceAsStream("UploadPromptStepIconColor16.bmp");
        else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
            fs =
                this.getClass()
                    .getResourceAsStream("UploadPromptStepIconColor32.bmp");

        return fs;
    }
}
