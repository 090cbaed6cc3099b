/*
 * Describes CreateTTSPromptStep to the bean tools. It links the step to its customizer, shows
 * STEP_NAME as the display name, reports the superclass's bean info as additional, and supplies
 * color icons at two sizes.
 */
package com.cisco.prompt.steps;

import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.io.InputStream;

public class CreateTTSPromptStepBeanInfo extends java.beans.SimpleBeanInfo
  implements WFJBStepUISupport
{
  private final Class beanClass = CreateTTSPromptStep.class; 

  /**
  * 
  * @return BeanInfo[]
  */
  public BeanInfo[] getAdditionalBeanInfo()
  {
    try
    {
      // Introspects the superclass so that inherited properties are included.
      BeanInfo info[] = { Introspector.getBeanInfo(beanClass.getSuperclass()) };
      return info;
    }
    catch (IntrospectionException e)
    {
      // An introspection failure is turned into an unchecked Error.
      throw new Error(e.toString());
    }
  }

  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor bd = new BeanDescriptor(beanClass,CreateTTSPromptStepCustomizer.class);
    bd.setDisplayName(CreateTTSPromptStep.STEP_NAME);
    return bd;
  }

  public Image getIcon(int nIconKind)
  {
    Image img = null;
    // Only the 16x16 and 32x32 color kinds have images; every other kind returns null.
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      img = loadImage("CreateTTSPromptStepIconColor16.gif");
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      img = loadImage("CreateTTSPromptStepIconColor32.gif");

    return img;
  }
  
  /**
   * Returns a stream for the bitmap resource, or null for other icon kinds or when the resource is
   * not found.
   */
  public InputStream getBitmapInputStream(int nIconKind)
  {
    InputStream fs = null;
    if (nIconKind == BeanInfo.ICON_COLOR_16x16)
      fs = getClass().getResourceAsStream("CreateTTSPromptStepIconColor16.bmp");
    else if (nIconKind == BeanInfo.ICON_COLOR_32x32)
      fs = getClass().getResourceAsStream("CreateTTSPromptStepIconColor32.bmp");

    return fs;
  }
}
