/*
 * Describes CreateLanguagePromptStep to JavaBeans tools. It supplies the step name as the display
 * name, CreateLanguagePromptStepCustomizer as the editor, and the superclass's bean info as
 * additional information. It also returns the 16- and 32-pixel color icons as images and as bitmap
 * streams, and null for any other icon kind.
 */
package com.cisco.prompt.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;
import java.io.InputStream;

public class CreateLanguagePromptStepBeanInfo
			extends SimpleBeanInfo
			implements WFJBStepUISupport {
    private final Class beanClass = CreateLanguagePromptStep.class;
    
    /**
     * An introspection failure on the superclass is turned into an Error, since this method cannot
     * throw the checked exception.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
			BeanInfo[] bi = new BeanInfo[1];
			bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
    		return bi;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }
    
    public BeanDescriptor getBeanDescriptor()  {
		BeanDescriptor bd = new BeanDescriptor(beanClass,
				CreateLanguagePromptStepCustomizer.class
		);
		bd.setDisplayName(CreateLanguagePromptStep.STEP_NAME);
		
		return bd;
    }

	public Image getIcon(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            Image img = loadImage("CreateLanguagePromptStepIconColor16.gif");
            return img;
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            Image img = loadImage("CreateLanguagePromptStepIconColor32.gif");
            return img;
        }
        return null;
	}

    /**
     * Both bitmaps are loaded as resources relative to this class; getResourceAsStream returns
     * null if a file is not found.
     */
    public InputStream getBitmapInputStream(int nIconKind) {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            InputStream fs = getClass().getResourceAsStream("CreateLanguagePromptStepIconColor16.bmp");
            return fs;
        }
        if (nIconKind == BeanInfo.ICON_COLOR_32x32) {
            InputStream fs = getClass().getResourceAsStream("CreateLanguagePromptStepIconColor32.bmp");
            return fs;
        }
        return null;
    }
}
