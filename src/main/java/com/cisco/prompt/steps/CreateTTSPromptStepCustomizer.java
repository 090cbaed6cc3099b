/*
 * Provides the editor for the text-to-speech prompt step. It offers expression panels for the
 * text, the override language and the output prompt, plus combo boxes for voice gender and an
 * editable provider, all in one "General" tab. setObject binds the panels, loads the step's values
 * and fills the provider list from TTSProvider.properties, which is cached in static fields shared
 * by every customizer. canClose parses all panels, writes the values back, and records a newly
 * typed provider in the shared custom list and in the loaded properties. canClose relies on
 * setObject having completed, since that is where the static provider lists are created.
 */
package com.cisco.prompt.steps;

import com.cisco.config.Config;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.util.Properties;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class CreateTTSPromptStepCustomizer extends javax.swing.JPanel
                                           implements java.beans.Customizer, ExtendedCustomizerUI {

	static final String TTSProviderPropertyKey = "TTSProviders.supported"; 
    static final String customTTSProviderPropertyKey = "TTSProviders.supported.custom"; 
                                               
	protected CreateTTSPromptStep theBean;
	/**
	 * These fields are static, so the loaded properties and both provider lists are shared by
	 * every instance in the process.
	 */
	private static transient Properties ttsProviderProperties = null;
	private static transient ArrayList installedProviders;
	private static transient ArrayList customProviders;
	 
	private static final String helpTag = "TTSPrompt"; 

	private final ExpressionPanel inputVarChoice;
	private final ExpressionPanel textInputExprPanel;
	private final JComboBox<String> genderChoice;
	private final ExpressionPanel languagePanel;

	private final JComboBox<String> ttsProviderChoice;

	private final ExpressionContainer contentPane;


	public CreateTTSPromptStepCustomizer()
	{
		super(new BorderLayout());

		inputVarChoice = new ExpressionPanel("Output Prompt", CreateTTSPromptStep.getPromptVarValidator());
		textInputExprPanel = new ExpressionPanel("Text", CreateTTSPromptStep.getTTSValidator());

		languagePanel = new ExpressionPanel("Override Language", CreateTTSPromptStep.getLocaleValidator());

		ttsProviderChoice  = new JComboBox<String>();
		JLabel ttsProviderLabel = new JLabel("Override Provider:"); 

		ttsProviderLabel.setLabelFor(ttsProviderChoice);
		ttsProviderChoice.setToolTipText("Optionally choose a provider"); 
		// The box is editable so the user can type a provider that is not listed; canClose then
		// records that name as a custom provider.
		ttsProviderChoice.setEditable(true);

		genderChoice = new JComboBox<String>();
		JLabel genderLabel = new JLabel("Voice Gender:"); 
		genderLabel.setLabelFor(genderChoice);
		genderChoice.setToolTipText("Choose a voice gender"); 
		// The items are the step's own constants, so selecting by the step's gender string matches
		// an entry.
		genderChoice.addItem(CreateTTSPromptStep.NEUTRAL);
		genderChoice.addItem(CreateTTSPromptStep.FEMALE);
		genderChoice.addItem(CreateTTSPromptStep.MALE);

		inputVarChoice.setButtonVisible(false);

		contentPane = new ExpressionContainer(new JComponent[]{
			textInputExprPanel, genderChoice, ttsProviderChoice, languagePanel, inputVarChoice });
		JTabbedPane tab = new JTabbedPane();
		add(tab);

		tab.addTab("General", contentPane);
	}

	// populate the TTS tts provider list by reading from the TTS properties file.
	private void populateTTSProviderList()
	{
		// Load installed/configured providers from TTSProvider.properties once
		if( ttsProviderProperties == null )
		{
			// If loading fails, ttsProviderProperties stays null. The guard then lets this block
			// run again on the next call, which rebuilds both lists as empty.
			try
			{
				// read the properties file and look for the enabled ( or installed ) providers 
				ttsProviderProperties = Config.getProperties("TTSProvider.properties");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			installedProviders = new ArrayList();
			customProviders = new ArrayList();

			String strProviders = ttsProviderProperties != null
				? ttsProviderProperties.getProperty(TTSProviderPropertyKey) : null;
			if( strProviders!= null && !strProviders.equals("") )
			{
				// The value is split on commas. Installed names are trimmed, so "A, B" yields "A"
				// and "B", while custom names are kept untrimmed.
				StringTokenizer st = new StringTokenizer(strProviders,",");
				while( st.hasMoreTokens() )
				{
					String s = st.nextToken();
					installedProviders.add(s.trim());
				}
			}

			String strCustomProviders = ttsProviderProperties != null
				? ttsProviderProperties.getProperty(customTTSProviderPropertyKey) : null;
			if( strCustomProviders != null && ! strCustomProviders.equals("") )
			{
				StringTokenizer st = new StringTokenizer(strCustomProviders,",");
				while( st.hasMoreTokens() )
				{
					String s = st.nextToken();
					customProviders.add(s);
				}
			}
		}

		// add all installed providers to the list.
		ttsProviderChoice.addItem("");
		for( int i = 0; i < installedProviders.size(); i++ )
		{
			ttsProviderChoice.addItem((String)installedProviders.get(i)); 
		}

		// add all the user entered (custom) providers to the list.
		for( int i = 0; i < customProviders.size(); i++ )
		{
			ttsProviderChoice.addItem((String)customProviders.get(i)); 
		}

		// Selects the step's saved provider, so the box opens on the current value.
		ttsProviderChoice.setSelectedItem(theBean.getProvider());

	}


	// add the providers not present in the the installed or the custom properties list. 
	private void addCustomProviderToProperties( String provider )
	{
		// Empty names and names already in either list are ignored, which keeps the custom list
		// free of duplicates. The comparison is exact and case-sensitive.
		if( provider == null ||
			provider.equals("") ||
			installedProviders.contains(provider) ||
			customProviders.contains(provider) )
		{
			return;
		}

		// The new name is appended to the in-memory properties only when they were loaded, but the
		// local list is updated either way.
		if( ttsProviderProperties != null )
		{
			String strCustomProviders = ttsProviderProperties.getProperty(customTTSProviderPropertyKey);
			if( strCustomProviders != null && !strCustomProviders.equals("") )
			{
				// if there are other entries, append new one at the end 
				strCustomProviders = strCustomProviders.concat( "," + provider );  
			}
			else
			{
				strCustomProviders = provider;
			}
			ttsProviderProperties.setProperty(customTTSProviderPropertyKey,
				strCustomProviders);
		}

		// add new entry to the local list. 
		customProviders.add(provider);
	}

	public void setObject(Object bean)
	{
		theBean = (CreateTTSPromptStep) bean;

		WFContextDefinition context = getContextDefinition();

		if(context == null)
		{
			return;
		}

		ExpressionContext exprContext = new WFExpressionContext( context );

		ExpressionContext exprContextWEO = new WFExpressionContext( context, null);

		inputVarChoice.setContext(exprContext);
		inputVarChoice.setExpression(theBean.getPromptVar());

		textInputExprPanel.setContext(exprContext);
		textInputExprPanel.setExpression(theBean.getTextInputExpr());

		genderChoice.setSelectedItem(theBean.getVoiceGender());

		languagePanel.setContext(exprContextWEO);
		languagePanel.setExpression(theBean.getOverrideLocaleExpr());

		// populate the tts provider list and select the step's provider.
		populateTTSProviderList();

	}

	public boolean canClose()
	{
		if( !contentPane.parseAll())
		{
			return false;
		}

		theBean.setPromptVar(inputVarChoice.getExpression());
		theBean.setTextInputExpr(textInputExprPanel.getExpression());
		theBean.setOverrideLocaleExpr(languagePanel.getExpression());
		theBean.setVoiceGender((String)genderChoice.getSelectedItem());

		// save the current tts provider 
		String ttsProvider = (String) ttsProviderChoice.getSelectedItem();   
		addCustomProviderToProperties(ttsProvider);
		theBean.setProvider(ttsProvider);

		return true;
	}

	/**
	 * Returns null when the step is outside a workflow or its workflow has no context definition,
	 * and setObject then leaves the panels unbound.
	 */
	private WFContextDefinition getContextDefinition()
	{
		WFWorkflow container = theBean.getContainer();
		if(container == null)
		{
			return null;
		}

		WFContextDefinition context = container.getContextDefinition();
		if(context == null)
		{
			return null;
		}

		return context;
	}

	public String getHelpTag()
	{
		return helpTag;
	}
}
