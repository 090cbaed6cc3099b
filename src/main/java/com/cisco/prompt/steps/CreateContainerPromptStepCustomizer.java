/*
 * Provides the Swing editor for a CreateContainerPromptStep, with a container type combo box, a
 * prompt table, an override-language panel and an output-prompt panel on one "General" tab.
 * setObject copies the step's values into these widgets, and canClose parses them and writes them
 * back. setObject must run first, because canClose writes to the bean it stores. The weight column
 * of the prompt table exists only while the random type is selected. The combo box listener and
 * both methods add or drop that column, and they read and write column 1 only for that type.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Implements Customizer and ExtendedCustomizerUI, so a single instance edits one step at a time
 * through setObject.
 */
public class CreateContainerPromptStepCustomizer extends JPanel
												  implements Customizer, ExtendedCustomizerUI,
														     Mnemonics, Constants, LogLevels
{
// ======================================================================
// FIELDS
// ======================================================================
	protected          CreateContainerPromptStep theBean;

	/**
	 * Help key returned by getHelpTag.
	 */
	private   static final String               helpTag = "CreateContainerPrompt";
	/**
	 * Starting text of the weight expression, so each new row's weight begins as 5.
	 */
	private   static final String               DEFAULT_WEIGHT = "5";

	protected          transient Log            log;

	private final ExpressionPanel    outputPromptChoice;
	private final JComboBox          containerTypeChoice;
	private final ExpressionTable    promptsMultiList;
	private final ExpressionPanel    languagePanel;
	/**
	 * The single weight column instance, kept so it can be added and removed by identity when the
	 * type changes.
	 */
	private final ExpressionTable.Column wcol;

  private final ExpressionContainer contentPane;

  private int containerType;

// ======================================================================
// CONSTRUCTORS
// ======================================================================
	public CreateContainerPromptStepCustomizer()
	{
		super(new BorderLayout());

		this.outputPromptChoice = new ExpressionPanel("Output Prompt",
													  CreateContainerPromptStep.getPromptVarValidator());
		this.containerTypeChoice = new JComboBox();
		this.promptsMultiList   = new ExpressionTable("Prompt", false);

		this.languagePanel     = new ExpressionPanel("Override Language", CreateContainerPromptStep.getLocaleValidator());

		new JLabel("Type:").setLabelFor(containerTypeChoice);

		for (int i = 0; i < CreateContainerPromptStep.CONTAINER_TYPES.length; i++)
		{
			containerTypeChoice.addItem(CreateContainerPromptStep.CONTAINER_TYPES[i]);
		}

		// the weight column is only shown for random containers
		containerTypeChoice.addItemListener(new ItemListener() {
		        public void itemStateChanged(ItemEvent event)
		        {
			        if (event.getStateChange() == ItemEvent.SELECTED)
			        {
						int type = containerTypeChoice.getSelectedIndex();
				    	if (type == CreateContainerPromptStep.CONTAINER_TYPE_RANDOM)
				    	{
				    		// Guard against adding the weight column twice when the random type is
				    		// selected again.
				    		if (!promptsMultiList.containsColumn(wcol))
				    		{
				    			promptsMultiList.addColumn(wcol);
				    			// Row ordering is turned off while weights are shown and turned
				    			// back on when they are removed.
				    			promptsMultiList.setOrderingEnabled(false);
				    		}
				    	}
				    	else
				    	{
				    		promptsMultiList.removeColumn(wcol);
				    		promptsMultiList.setOrderingEnabled(true);
				    	}
			        }
				}
		});

		this.log = Log.getLog(TRACE_SUB_FACILITY_NAME);

		this.outputPromptChoice.setButtonVisible(false);

		ExpressionPanel prompt   = new ExpressionPanel("Value", CreateContainerPromptStep.getPromptValidator());
		// Column 0 holds the prompt values and is never removed, so setObject and canClose can
		// always address it by index 0.
		promptsMultiList.addColumn(new ExpressionTable.Column(prompt));

		ExpressionPanel weight   = new ExpressionPanel("Weight", CreateContainerPromptStep.getIntValidator());
		TextExpression expr = new TextExpression(DEFAULT_WEIGHT);

		// The vetoer and the int validator keep the weight column to integer values.
		expr.addVetoer(CreateContainerPromptStep.getIntVetoer());
		weight.setExpression(expr);

		// Offers 0 through 10 as ready-made weight choices, while other integers can still be
		// typed.
		weight.addItems(new Object[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

		this.wcol = new ExpressionTable.Column(weight);
		promptsMultiList.setOrderingEnabled(false);
		// The weight column is added unconditionally here, so a fresh panel starts in the random
		// layout until setObject selects the stored type.
		promptsMultiList.addColumn(wcol);
		// Pins the minimum and preferred sizes to the sizes measured now that both columns are
		// present.
		promptsMultiList.setMinimumSize(promptsMultiList.getMinimumSize());
		promptsMultiList.setPreferredSize(promptsMultiList.getPreferredSize());

		// Holds the four editors so canClose can parse all of them in one call.
		this.contentPane = new ExpressionContainer(
									   new JComponent[] { containerTypeChoice, promptsMultiList,
									   					  languagePanel,outputPromptChoice });

    	JTabbedPane tab = new JTabbedPane();

		add(tab);

		tab.addTab("General", contentPane);
	}


// ======================================================================
// PUBLIC METHODS
// ======================================================================
	public void setObject(Object bean)
	{
		// The bean is stored before the context check, so canClose can still write to it when
		// there is no workflow context.
		theBean = (CreateContainerPromptStep ) bean;

		WFContextDefinition context = getContext();
		if (context == null)
		{
			// Without a context no expression context can be built, and the widgets keep their
			// defaults.
			return;
		}

		ExpressionContext exprContext = new WFExpressionContext(context);

		// The language panel receives a context built with a null second argument, while the
		// prompt and output panels receive the one-argument context.
		ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

		int type = theBean.getContainerType();


		promptsMultiList.setContext(exprContext);
		// Prompts are loaded into column 0 before the type is selected, because column 0 exists in
		// every layout.
		promptsMultiList.setExpressionsAt(theBean.getPromptExpressions(), 0);

		// Selecting a different index fires the item listener, which adds or removes the weight
		// column. If the index is already selected, no item event fires.
		containerTypeChoice.setSelectedIndex(type);

    	if (type == CreateContainerPromptStep.CONTAINER_TYPE_RANDOM)
    	{
    		// Weights fill column 1, which is only present for random containers.
    		promptsMultiList.setExpressionsAt(theBean.getWeightExprs(), 1);
    	}
    	else
    	{
    		// Also covers the case where the stored type already matched the selected index, so no
    		// item event removed the column the constructor added.
    		promptsMultiList.setOrderingEnabled(true);
    		promptsMultiList.removeColumn(wcol);
    	}

		outputPromptChoice.setContext(exprContext);
		outputPromptChoice.setExpression(theBean.getPromptVar());

		languagePanel.setContext(exprContextWEO);
		languagePanel.setExpression(theBean.getOverrideLocaleExpr());
	}

	public boolean canClose()
	{
		// If any editor fails to parse, the method returns before touching the bean.
		if (!contentPane.parseAll())
		{
			return false;
		}
		theBean.setPromptVar(outputPromptChoice.getExpression());

		// The combo box index doubles as the stored container type, because the items were added
		// in CONTAINER_TYPES order.
		int type = containerTypeChoice.getSelectedIndex();

		theBean.setContainerType(type);
		theBean.setPromptExpressions(promptsMultiList.getExpressionsAt(0));

		if (type == CreateContainerPromptStep.CONTAINER_TYPE_RANDOM)
		{
			theBean.setWeightExprs(promptsMultiList.getExpressionsAt(1));
		}
		else
		{
			// Weights are cleared for every type but random, so values from an earlier random
			// setting are not kept.
			theBean.setWeightExprs( null);
		}

		theBean.setOverrideLocaleExpr(languagePanel.getExpression());

		return true;
	}

	public String getHelpTag()
	{
		return helpTag;
	}


// ======================================================================
// INSTANCE METHODS
// ======================================================================
	WFContextDefinition getContext()
	{
		// Returns null when the step is not yet in a workflow or the workflow has no context
		// definition.
		WFWorkflow container = theBean.getContainer();

		if (container == null)
		{
			return null;
		}

		WFContextDefinition context = container.getContextDefinition();

		if (context == null)
		{
			return null;
		}

		return context;
	}

}
