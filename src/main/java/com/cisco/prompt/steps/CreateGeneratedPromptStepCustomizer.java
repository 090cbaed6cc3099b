/*
 * Provides the Swing editor for a CreateGeneratedPromptStep. It offers a generator type, then one
 * of that type's constructors, then one expression panel per constructor field. setObject copies
 * the bean's settings into the controls in that order. canClose validates the controls and writes
 * the values back to the bean. The per-type cache in values keeps the panels built for each
 * constructor, so switching away and back shows the same panels. The updating flag stops the
 * constructor drop-down's listener from acting while code, not the user, fills or selects entries.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionList;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.GeneratedPrompt;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CreateGeneratedPromptStepCustomizer 
			extends JPanel 
			implements Customizer, 
					   ExtendedCustomizerUI, 
					   Constants,
					   Mnemonics,
					   LogLevels {
    /** The step being customized */
    protected CreateGeneratedPromptStep theBean;

    private static final String helpTag = "CreateGeneratedPrompt";

    private final Log log;
    
	private final ExpressionPanel
		outputPromptChoice = new ExpressionPanel("Output Prompt", CreateGeneratedPromptStep.getPromptVarValidator()); // output prompt variable expression panel

	private final JComboBox
		generatorTypeChoice = new JComboBox(); // generator type drop-down

	private final JComboBox
		constructorChoice = new JComboBox(); // constructor choice
		
	private final ExpressionList
		argumentList = new ExpressionList("Argument", "Name", "Value"); // argument expression list

	private final ExpressionPanel 
		languagePanel = new ExpressionPanel("Override Language", CreateGeneratedPromptStep.getLocaleValidator()); // override language panel
		
	private final ExpressionContainer contentPane;
	
	/**
	 * Maps each generator type to Object[]{Constructor[], Map or null}. The map, built on first
	 * use, maps a constructor name to Object[]{Integer index, Constructor, ExpressionPanel[] or
	 * null}.
	 */
	private final Map values = new HashMap();
	
    public CreateGeneratedPromptStepCustomizer() {
        super(new BorderLayout());
        // The constructor logs the debug key with no message when debug is enabled; the log field
        // is also used later by setObject.
        log = Log.getLog(TRACE_SUB_FACILITY_NAME);
        if (log.isEnabled(DEBUG)) {
    		log.debug(EXECUTE_GENERATED_STEP);    
        }
        
		outputPromptChoice.setButtonVisible(false); // hide the panel's button

		JLabel generatorTypeLabel = new JLabel("Generator Type:");
		generatorTypeLabel.setLabelFor(generatorTypeChoice);
		// Only generator types that report a non-null constructor array are cached and offered, so
		// every item in the type drop-down has an entry in values.
		String[] genTypes = GeneratedPrompt.getGenerators();
		for (int i = 0; i < genTypes.length; i++) {
			GeneratedPrompt.Constructor[] constructors = 
					GeneratedPrompt.getConstructors(genTypes[i]);
			if (constructors != null) {
				values.put(genTypes[i], 
						   new Object[] { constructors, null } );
				generatorTypeChoice.addItem(genTypes[i]);
			}
		}
		generatorTypeChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// JComboBox fires DESELECTED for the old item and SELECTED for the new one; only
				// the SELECTED event rebuilds the constructor list.
				if (event.getStateChange() == ItemEvent.SELECTED) {
					String type = (String)generatorTypeChoice.getSelectedItem();
					selectGenerator(type);
				}
			}
		});
		
		JLabel constructorLabel = new JLabel("Constructor Type:");
		constructorLabel.setLabelFor(constructorChoice);
		// Stays disabled until selectGenerator has filled it for a known type.
		constructorChoice.setEnabled(false);
		constructorChoice.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					int index = constructorChoice.getSelectedIndex();
					selectConstructor(index);
				}
			}
		});

		argumentList.setClearButtonVisible(false);

		// fix the minimum and preferred sizes
		argumentList.setMinimumSize(argumentList.getMinimumSize());
		argumentList.setPreferredSize(argumentList.getPreferredSize());
		
		// canClose calls parseAll on this container, so it checks these five components.
		contentPane = new ExpressionContainer(new JComponent[] { 
				generatorTypeChoice,
				constructorChoice,
				argumentList,
				languagePanel,
				outputPromptChoice,
		});
		
		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab("General", contentPane);
    }
	
	/**
	 * Set while this class changes constructorChoice itself; the int overload of selectConstructor
	 * returns at once while it is true.
	 */
	boolean updating = false;

	/**
	 * Empties the constructor drop-down and argument list, then refills them for the given type
	 * and selects its first constructor. A type missing from values, such as null or an unknown
	 * name, clears the type selection instead.
	 */
	private void selectGenerator(String type) {
		Object[] ctors = (Object[])values.get(type);
		constructorChoice.removeAllItems();
		constructorChoice.setEnabled(false);
		constructorChoice.setSelectedIndex(-1);
		argumentList.setExpressionsPanels(null);
		if (ctors != null) {
			GeneratedPrompt.Constructor[] gctors = 
					(GeneratedPrompt.Constructor[])ctors[0];
			Map mctors = (Map)ctors[1];
			// The name map is built once per type, on first visit, and stored back into the cached
			// array; it is what lets selectConstructor(String) find a constructor and its index by
			// name.
			if (mctors == null) {
				mctors = new HashMap();
				ctors[1] = mctors;
				for (int i = 0; i < gctors.length; i++)
					mctors.put(gctors[i].getName(), 
							new Object[] { new Integer(i), gctors[i], null } );
			}
			// Adding the first item to an empty JComboBox selects it and fires a SELECTED event;
			// updating keeps that event from choosing a constructor before the list is complete.
			try {
				updating = true;
				for (int i = 0; i < gctors.length; i++) {
					String desc = getConstructorDesc(gctors[i]);
					constructorChoice.addItem(desc);
				}
			} finally {
				updating = false;
			}
			// When called from setObject, the type drop-down may not show this type yet. Setting
			// it fires the listener, which re-enters this method once; on re-entry the types
			// already match.
			if (!type.equals(generatorTypeChoice.getSelectedItem())) {
				generatorTypeChoice.setSelectedItem(type);
			}
			// Selects the first constructor explicitly because the listener was suppressed while
			// the items were added. With no constructors, index 0 fails the bounds check and the
			// argument list stays empty.
			selectConstructor(0);
			constructorChoice.setEnabled(true);
		} else {
			generatorTypeChoice.setSelectedIndex(-1);
		}
	}
	
	/**
	 * Installs the argument panels for the constructor at this position in the selected type's
	 * array. For example, a constructor with fields text and locale gets two panels, each
	 * validated against that field's classes. The panels are created once and cached in the name
	 * map.
	 */
	private void selectConstructor(int index) {
		if (updating)
			return;
		argumentList.setExpressionsPanels(null);
		if (generatorTypeChoice.getSelectedIndex() != -1) {
			String type = (String)generatorTypeChoice.getSelectedItem();
			Object[] ctors = (Object[])values.get(type);
			if (ctors != null) {
				GeneratedPrompt.Constructor[] gctors = 
						(GeneratedPrompt.Constructor[])ctors[0];
				if (index < gctors.length) {
					String name = gctors[index].getName();
					Map mctors = (Map)ctors[1];
					Object[] ctor = (Object[])mctors.get(name);
					if (ctor != null) {
						ExpressionPanel[] panels = (ExpressionPanel[])ctor[2];
						if (panels == null) {
							GeneratedPrompt.Field[] fields = 
									((GeneratedPrompt.Constructor)ctor[1]).getField();
							if (fields == null)
								fields = new GeneratedPrompt.Field[0];
							panels = new ExpressionPanel[fields.length];
							ctor[2] = panels;
							for (int i = 0; i < fields.length; i++) {
								panels[i] = new ExpressionPanel(
									fields[i].getName(),
									new ExpressionValidator(fields[i].getClasses(), false, false)
								);
							}
						}
						argumentList.setExpressionsPanels(panels);
						// When the index came from code rather than the drop-down, the drop-down
						// is moved to match, with updating set so its listener does not run this
						// method again.
						if (index != constructorChoice.getSelectedIndex()) {
							try {
								updating = true;
								constructorChoice.setSelectedIndex(index);
							} finally {
								updating = false;
							}
						}
					}
					
				}
			}
		}
	}
	 
	/**
	 * Does the same as the int overload, but looks the constructor up by name and takes its index
	 * from the cached entry. An unknown or empty name leaves the argument list empty. It does not
	 * check updating.
	 */
	private void selectConstructor(String name) {
		argumentList.setExpressionsPanels(null);
		if (generatorTypeChoice.getSelectedIndex() != -1) {
			String type = (String)generatorTypeChoice.getSelectedItem();
			Object[] ctors = (Object[])values.get(type);
			if (ctors != null) {
				GeneratedPrompt.Constructor[] gctors = 
						(GeneratedPrompt.Constructor[])ctors[0];
				Map mctors = (Map)ctors[1];
				// The map is null until selectGenerator has visited this type.
				if (mctors != null) {
					Object[] ctor = (Object[])mctors.get(name);
					if (ctor != null) {
						ExpressionPanel[] panels = (ExpressionPanel[])ctor[2];
						if (panels == null) {
							GeneratedPrompt.Field[] fields = 
									((GeneratedPrompt.Constructor)ctor[1]).getField();
							if (fields == null)
								fields = new GeneratedPrompt.Field[0];
							panels = new ExpressionPanel[fields.length];
							ctor[2] = panels;
							for (int i = 0; i < fields.length; i++) {
								panels[i] = new ExpressionPanel(
									fields[i].getName(),
									new ExpressionValidator(fields[i].getClasses(), false, false)
								);
							}
						}
						argumentList.setExpressionsPanels(panels);
						int index = ((Integer)ctor[0]).intValue();
						if (index != constructorChoice.getSelectedIndex()) {
							try {
								updating = true;
								constructorChoice.setSelectedIndex(index);
							} finally {
								updating = false;
							}
						}
					}
				}
			}
		}
	}
    //Obtains a reference to the bean being customized
    
    public void setObject(Object bean) {
        // The bean is stored before any early return, so getContext and canClose can use it.
        theBean = (CreateGeneratedPromptStep)bean;

        WFContextDefinition context = getContext();
		// Without a workflow context no expression context can be built, so the controls keep
		// their defaults.
		if (context == null) { // no context: return at once
			return;
		}

		ExpressionContext exprContext = new WFExpressionContext(context);
		// The language panel gets a context built with a second, null argument; the other panels
		// use the plain one.
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		
		outputPromptChoice.setContext(exprContext);
		outputPromptChoice.setExpression(theBean.getPromptVar());

		languagePanel.setContext(exprContextWEO);
		languagePanel.setExpression(theBean.getOverrideLocaleExpr());
		
		String type = theBean.getGeneratorType();
		log.debug(EXECUTE_GENERATED_STEP,
				"GeneratorType = " + type);
		// The generator must be selected before the constructor, because the constructor lookup
		// reads the selected type.
		selectGenerator(type);
		
		String ctor = theBean.getConstructorName();
		log.debug(EXECUTE_GENERATED_STEP,
				"ConstructorName = " + ctor);
		selectConstructor(ctor);
		
		// Arguments are loaded last, after selectConstructor(ctor) has installed the panels they
		// fill.
		argumentList.setContext(exprContext);
		argumentList.setExpressions(theBean.getArgumentValues());
    }

    /**
     * Returns null when the step has no container; otherwise returns the container's context
     * definition.
     */
    WFContextDefinition getContext() {
		// get the container; null means the step is not placed in a script
		WFWorkflow container = theBean.getContainer();
		if (container == null) {
			return null;
		}
		// get the context
		WFContextDefinition context = container.getContextDefinition();
		return context;	    
    }

    /**
     * Returning false keeps the editor open. The bean is changed only after both selections exist
     * and every expression in contentPane parses.
     */
    public boolean canClose() {
		if (generatorTypeChoice.getSelectedIndex() == -1) {
			popErrorDlg("Error", "You must select a Generator Type");
			generatorTypeChoice.requestFocus();
			return false;
		}
		
		if (constructorChoice.getSelectedIndex() == -1) {
			popErrorDlg("Error", "You must select a Constructor Type");
			constructorChoice.requestFocus();
			return false;
		}
		
		if (!contentPane.parseAll()) { // parse
			return false;
		}
		
		theBean.setPromptVar(outputPromptChoice.getExpression());

		String type = (String)generatorTypeChoice.getSelectedItem();
		theBean.setGeneratorType(type);
		
		int index = constructorChoice.getSelectedIndex();
		if (index == -1) {
			theBean.setConstructorName("");
			theBean.setArgumentValues(new TextExpression[0]);
		} else {
			// The drop-down was filled from this type's constructor array in the same order, so
			// the selected index maps straight into a fresh copy of it.
			GeneratedPrompt.Constructor[] ctors = 
					GeneratedPrompt.getConstructors(type);
			theBean.setConstructorName(ctors[index].getName());
			theBean.setArgumentValues(argumentList.getExpressions());
		}

		// take the override language from its panel
		theBean.setOverrideLocaleExpr(languagePanel.getExpression());

        return true;
    }
    
    /**
     * Beeps and shows a modal error dialog over this panel.
     */
    void popErrorDlg(String title, String errMsg) {
	   	Toolkit.getDefaultToolkit().beep();
	   	JOptionPane.showMessageDialog(this, errMsg, title,
									 JOptionPane.ERROR_MESSAGE);
  	}
    	
    public String getHelpTag() {
        return helpTag;
    }
    
    /**
     * Builds the text shown in the constructor drop-down from the field names. Fields a and b give
     * "(a, b)"; a constructor with no fields, or a null field array, gives "( )".
     */
    private String getConstructorDesc(GeneratedPrompt.Constructor ctor){
    	
    	GeneratedPrompt.Field[] fields = ctor.getField();
    	if (fields == null || fields.length == 0)
    		return "( )";
    	
    	String ctorDescription = "(";
    	for(int i = 0; i < fields.length; i++){
    		
    		if(i == fields.length-1){
    			ctorDescription += fields[i].getName();
    		}else{
    			ctorDescription += fields[i].getName() + ", ";
    		}
    	}
    	// Trims spaces from both ends, including any leading space in the first field name.
    	ctorDescription = ctorDescription.trim();
    	ctorDescription += ")";
    	return ctorDescription;
    }
}
