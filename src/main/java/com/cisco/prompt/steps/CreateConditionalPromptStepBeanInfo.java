/*
 * Describes the Create Conditional Prompt step to JavaBeans introspection by naming it, linking
 * its customizer, supplying icons and adding the superclass's bean info.
 * CorePromptStep.getTypeName reads back the display name set here through Introspector, so the
 * step's type name and default description follow STEP_NAME.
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

        /**
 *
 * bean information CreateConditionalPromptStepBeanInfo class
 */
public class CreateConditionalPromptStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
 {  private final Class beanClass = CreateConditionalPromptStep.class;

   /**
    * Introspecting the superclass lets CorePromptStep's properties be merged with this bean's. A
    * failure becomes an Error because this method cannot throw checked exceptions.
    */
   public BeanInfo[] getAdditionalBeanInfo()
    {  try
        {  BeanInfo[] bi = new BeanInfo[1];

            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());

            return bi;
          }
       catch (IntrospectionException e)
        {  throw new Error(e.toString());
          }
      }

   public BeanDescriptor getBeanDescriptor()
    {  BeanDescriptor bd = new BeanDescriptor(beanClass,CreateConditionalPromptStepCustomizer.class);

	 bd.setDisplayName(CreateConditionalPromptStep.STEP_NAME);

      return bd;
     }

   public java.awt.Image getIcon(int nIconKind)
    {  Image img = null;

       // Only the two color sizes have images, so any other kind, such as monochrome, yields null.
       if (nIconKind == ICON_COLOR_16x16)
        {  img = loadImage ("CreateConditionalPromptStepIconColor16.gif");
          }
       else if (nIconKind == ICON_COLOR_32x32)
        {  img = loadImage ("CreateConditionalPromptStepIconColor32.gif");
          }

      return img;
     }


        /**
 * returns an input stream for the Bean Icon.
 * @param nIconKind an integer indicating the icon size and
 * colour.
 * @return an <code>InputStream</code> for the Bean Icon
 */
   public InputStream getBitmapInputStream(int nIconKind)
    {        InputStream fs = null;

     // Resources resolve relative to this class's package, and a missing file also yields null.
     if (nIconKind == ICON_COLOR_16x16)
      {  fs = this.getClass().getResourceAsStream("CreateConditionalPromptStepIconColor16.bmp");
       }
     else if (nIconKind == ICON_COLOR_32x32)
      {  fs = this.getClass().getResourceAsStream("CreateConditionalPromptStepIconColor32.bmp");
       }

	return fs;
    }

}
