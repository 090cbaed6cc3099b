/*
 * Describes CreateGeneratedPromptStep as a bean. It pairs the step with
 * CreateGeneratedPromptStepCustomizer as its editor, uses STEP_NAME as the display name, supplies
 * 16 and 32 pixel color icons, and adds the superclass's BeanInfo so inherited properties are
 * included.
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

public class CreateGeneratedPromptStepBeanInfo extends SimpleBeanInfo implements WFJBStepUISupport
{
	public BeanInfo[] getAdditionalBeanInfo()
	{
		try
		{
			BeanInfo[] bi = new BeanInfo[1];

			// Introspecting the superclass adds the inherited bean properties to this class's
			// description.
			bi[0] = Introspector.getBeanInfo( beanClass.getSuperclass() );

			return bi;
		}
		catch( IntrospectionException e )
		{
			// The checked introspection failure is rethrown as an Error, because this method
			// cannot declare it.
			throw new Error( e.toString() );
		}
	}

	public BeanDescriptor getBeanDescriptor()
	{
		BeanDescriptor bd = new BeanDescriptor( beanClass, CreateGeneratedPromptStepCustomizer.class );

		bd.setDisplayName(CreateGeneratedPromptStep.STEP_NAME);

		return bd;
	}

	public Image getIcon( int nIconKind )
	{
		// Only the 16 and 32 pixel color icon kinds are supplied, and every other kind returns
		// null.
		if( nIconKind == BeanInfo.ICON_COLOR_16x16 )
		{
			Image img = loadImage("CreateGeneratedPromptStepIconColor16.gif");
			return img;
		}
		else if( nIconKind == BeanInfo.ICON_COLOR_32x32 )
		{
			Image img = loadImage("CreateGeneratedPromptStepIconColor32.gif");
			return img;
		}

		return null;
	}

	public InputStream getBitmapInputStream( int nIconKind )
	{
		if( nIconKind == BeanInfo.ICON_COLOR_16x16 )
		{
			InputStream fs = getClass().getResourceAsStream("CreateGeneratedPromptStepIconColor16.bmp");
			return fs;
		}
		else if( nIconKind == BeanInfo.ICON_COLOR_32x32 )
		{
			InputStream fs = getClass().getResourceAsStream("CreateGeneratedPromptStepIconColor32.bmp");
			return fs;
		}

		return null;
	}

	/**
	 * Instance field initializers run during construction, so beanClass is set before any method
	 * here can be called.
	 */
	private final Class beanClass = CreateGeneratedPromptStep.class;
}
