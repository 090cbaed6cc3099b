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

/**
 * Swing customizer for a CreateGeneratedPromptStep: edits the output prompt variable, generator
 * type, constructor, its argument expressions and the override language, and writes them back to
 * the bean only when canClose succeeds.
 */
public class CreateGeneratedPromptStepCustomizer 
			extends JPanel 
			implements Customizer, 
					   ExtendedCustomizerUI, 
					   Constants,
					   Mnemonics,
					   LogLevels {
    /** 正在定制的步骤对象*/
    protected CreateGeneratedPromptStep theBean;

    private static final String helpTag = "CreateGeneratedPrompt";

    private final Log log;
    
	private final ExpressionPanel
		InputVariableList = new ExpressionPanel("Output Prompt", CreateGeneratedPromptStep.getPromptVarValidator()); // 输出提示音变量参数表达式编辑框

	private final JComboBox
		GeneratorTypeList = new JComboBox(); // 生成器类型下拉框

	private final JComboBox
		ConstructorList = new JComboBox(); // 构造器选择框
		
	private final ExpressionList
		ArgumentValue = new ExpressionList("Argument", "Name", "Value"); // 表达列表编辑框

	private final ExpressionPanel 
		languagePanel1 = new ExpressionPanel("Override Language", CreateGeneratedPromptStep.getLocaleValidator()); // 替换语言编辑框
		
	private final ExpressionContainer contentPane;
	
	/**
	 * Maps each generator type name to a two-slot array: slot 0 holds its constructors, slot 1 a
	 * name-keyed map built lazily on first selection in selectGenerator.
	 */
	private final Map values = new HashMap();
	
    public CreateGeneratedPromptStepCustomizer() {
        super(new BorderLayout());
        log = Log.getLog("STEPS_PROMPT");
        if (log.isEnabled(DEBUG)) {
    		log.debug("EXCEUTING_CREATE_GENERATED_PROMPT_STEP");    
        }
        
		InputVariableList.setButtonVisible(false); // 设置是否显示一个按键标识

		JLabel GeneratorTypeLabel = new JLabel("Generator Type:");
		GeneratorTypeLabel.setLabelFor(GeneratorTypeList);
		String[] genTypes = GeneratedPrompt.getGenerators();
		// Generators whose constructor list is null are left out of both the map and the combo
		// box, so they can never be selected.
		for (int i = 0; i < genTypes.length; i++) {
			GeneratedPrompt.Constructor[] constructors = 
					GeneratedPrompt.getConstructors(genTypes[i]);
			if (constructors != null) {
				values.put(genTypes[i], 
						   new Object[] { constructors, null } );
				GeneratorTypeList.addItem(genTypes[i]);
			}
		}
		GeneratorTypeList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					String type = (String)GeneratorTypeList.getSelectedItem();
					selectGenerator(type);
				}
			}
		});
		
		JLabel ConstructorLabel = new JLabel("Constructor Type:");
		ConstructorLabel.setLabelFor(ConstructorList);
		ConstructorList.setEnabled(false);
		ConstructorList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) {
					int index = ConstructorList.getSelectedIndex();
					selectConstructor(index);
				}
			}
		});

		ArgumentValue.setClearButtonVisible(false);

		// 设定最小值、首选值
		ArgumentValue.setMinimumSize(ArgumentValue.getMinimumSize());
		ArgumentValue.setPreferredSize(ArgumentValue.getPreferredSize());
		
		contentPane = new ExpressionContainer(new JComponent[] { 
				GeneratorTypeList,
				ConstructorList,
				ArgumentValue,
				languagePanel1,
				InputVariableList,
		});
		
		JTabbedPane tab = new JTabbedPane();
		add(tab);
		tab.addTab("General", contentPane);
    }
	
	/**
	 * Set while the constructor combo is being filled or selected in code, so the listener's
	 * selectConstructor(int) returns at once instead of rebuilding the argument panels.
	 */
	boolean updating = false;

	/**
	 * Rebuilds the constructor combo for a generator type and selects its first constructor. An
	 * unknown or null type clears the generator selection and leaves the constructor combo empty
	 * and disabled.
	 */
	private void selectGenerator(String type) {
		Object[] ctors = (Object[])values.get(type);
		ConstructorList.removeAllItems();
		ConstructorList.setEnabled(false);
		ConstructorList.setSelectedIndex(-1);
		ArgumentValue.setExpressionsPanels(null);
		if (ctors != null) {
			GeneratedPrompt.Constructor[] gctors = 
					(GeneratedPrompt.Constructor[])ctors[0];
			Map mctors = (Map)ctors[1];
			// Each map entry is {index, constructor, panels}; panels stay null until the
			// constructor is first shown, then are cached so typed argument values survive
			// switching back and forth.
			if (mctors == null) {
				mctors = new HashMap();
				ctors[1] = mctors;
				for (int i = 0; i < gctors.length; i++)
					mctors.put(gctors[i].getName(), 
							new Object[] { new Integer(i), gctors[i], null } );
			}
			try {
				updating = true;
				for (int i = 0; i < gctors.length; i++) {
					String desc = getConstructorDesc(gctors[i]);
					ConstructorList.addItem(desc);
				}
			} finally {
				updating = false;
			}
			// Keeps the type combo in step when called from setObject; if the type is already
			// selected this avoids firing the listener again.
			if (!type.equals(GeneratorTypeList.getSelectedItem())) {
				GeneratorTypeList.setSelectedItem(type);
			}
			// Index 0 with no constructors simply leaves the argument list empty, because
			// selectConstructor checks the index against the array length.
			selectConstructor(0);
			ConstructorList.setEnabled(true);
		} else {
			GeneratorTypeList.setSelectedIndex(-1);
		}
	}
	
	/**
	 * Shows the argument panels for the constructor at a combo index. Does nothing while updating
	 * is set, and nothing if no generator is selected or the index is out of range.
	 */
	private void selectConstructor(int index) {
		if (updating)
			return;
		ArgumentValue.setExpressionsPanels(null);
		if (GeneratorTypeList.getSelectedIndex() != -1) {
			String type = (String)GeneratorTypeList.getSelectedItem();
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
							// A constructor with no fields gets an empty panel array, so it is
							// cached like any other and not rebuilt each time.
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
						ArgumentValue.setExpressionsPanels(panels);
						if (index != ConstructorList.getSelectedIndex()) {
							try {
								updating = true;
								ConstructorList.setSelectedIndex(index);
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
	 * Same as the index version but looks the constructor up by name, as stored in the bean; an
	 * unknown name leaves the argument list empty. Unlike the index version it does not check
	 * updating, and it skips the lookup if the name map has not been built yet.
	 */
	private void selectConstructor(String name) {
		ArgumentValue.setExpressionsPanels(null);
		if (GeneratorTypeList.getSelectedIndex() != -1) {
			String type = (String)GeneratorTypeList.getSelectedItem();
			Object[] ctors = (Object[])values.get(type);
			if (ctors != null) {
				GeneratedPrompt.Constructor[] gctors = 
						(GeneratedPrompt.Constructor[])ctors[0];
				Map mctors = (Map)ctors[1];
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
						ArgumentValue.setExpressionsPanels(panels);
						int index = ((Integer)ctor[0]).intValue();
						if (index != ConstructorList.getSelectedIndex()) {
							try {
								updating = true;
								ConstructorList.setSelectedIndex(index);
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
        theBean = (CreateGeneratedPromptStep)bean;

        WFContextDefinition context = getContext();
		if (context == null) { // 上下文为空，则直接返回
			return;
		}

		ExpressionContext exprContext = new WFExpressionContext(context);
		// Second context for the language panel only, built with an extra null argument, unlike
		// the one used for the prompt and argument panels.
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		
		InputVariableList.setContext(exprContext);
		InputVariableList.setExpression(theBean.getPromptVar());

		languagePanel1.setContext(exprContextWEO);
		languagePanel1.setExpression(theBean.getOverrideLocaleExpr());
		
		String type = theBean.getGeneratorType();
		log.debug("EXCEUTING_CREATE_GENERATED_PROMPT_STEP",
				"GeneratorType = " + type);
		// Order matters: the generator must be selected first so the name map exists, then the
		// stored constructor, and only then can the argument expressions fill the panels it made.
		selectGenerator(type);
		
		String ctor = theBean.getConstructorName();
		log.debug("EXCEUTING_CREATE_GENERATED_PROMPT_STEP",
				"ConstructorName = " + ctor);
		selectConstructor(ctor);
		
		ArgumentValue.setContext(exprContext);
		ArgumentValue.setExpressions(theBean.getArgumentValues());
    }

    WFContextDefinition getContext() {
		// 获取容器，如果为空，则表示没有定义
		WFWorkflow container = theBean.getContainer();
		if (container == null) {
			return null;
		}
		// 获取上下文
		WFContextDefinition context = container.getContextDefinition();
		return context;	    
    }

    /**
     * Validates the selections and parses every panel; only when all pass are the values copied
     * into the bean. Returning false keeps the dialog open.
     */
    public boolean canClose() {
		if (GeneratorTypeList.getSelectedIndex() == -1) {
			popErrorDlg("Error", "You must select a Generator Type");
			GeneratorTypeList.requestFocus();
			return false;
		}
		
		if (ConstructorList.getSelectedIndex() == -1) {
			popErrorDlg("Error", "You must select a Constructor Type");
			ConstructorList.requestFocus();
			return false;
		}
		
		if (!contentPane.parseAll()) { // 解析
			return false;
		}
		
		theBean.setPromptVar(InputVariableList.getExpression());

		String type = (String)GeneratorTypeList.getSelectedItem();
		theBean.setGeneratorType(type);
		
		int index = ConstructorList.getSelectedIndex();
		// Cannot be -1 here, because this was checked above; both branches keep the constructor
		// name and arguments consistent.
		if (index == -1) {
			theBean.setConstructorName("");
			theBean.setArgumentValues(new TextExpression[0]);
		} else {
			// Looks the constructors up again by type; the combo index lines up because the combo
			// was filled from the same array in the same order.
			GeneratedPrompt.Constructor[] ctors = 
					GeneratedPrompt.getConstructors(type);
			theBean.setConstructorName(ctors[index].getName());
			theBean.setArgumentValues(ArgumentValue.getExpressions());
		}

		//从面板获取替换语言信息
		theBean.setOverrideLocaleExpr(languagePanel1.getExpression());

        return true;
    }
    
    void popErrorDlg(String title, String errMsg) {
	   	Toolkit.getDefaultToolkit().beep();
	   	JOptionPane.showMessageDialog(this, errMsg, title,
									 JOptionPane.ERROR_MESSAGE);
  	}
    	
    public String getHelpTag() {
        return helpTag;
    }
    
    /**
     * Builds the label shown in the constructor combo from the field names; for example, fields a
     * and b give "(a, b)", and no fields give "( )".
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
    	ctorDescription = ctorDescription.trim();
    	ctorDescription += ")";
    	return ctorDescription;
    }
}
