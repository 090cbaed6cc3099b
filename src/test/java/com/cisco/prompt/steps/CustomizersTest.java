/*
 * Drives each step customizer without showing a window, by walking its Swing component tree. The
 * helpers find an expression field by its name, type text into it, and pick out the combo boxes
 * and tables the customizer lays out. Each test configures a placed step, calls setObject, checks
 * what is shown, then edits. A refused edit must make canClose return false and leave the step
 * unchanged, while an accepted one makes canClose return true and writes the edit back.
 */
package com.cisco.prompt.steps;

import static com.cisco.prompt.steps.Script.expr;
import static com.cisco.prompt.steps.Script.exprs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionList;
import com.cisco.expression.ExpressionPanel;
import com.cisco.swing.JBooleanField;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

/** Each customizer, headless: setObject shows the step's fields, canClose writes edits back or refuses them. */
public class CustomizersTest {
    private final Script script = new Script();

    /** The components of that type inside root, in layout order. */
    private static <T extends Component> List<T> all(Container root, Class<T> type) {
        // Searches depth-first, taking each component before its children. Matches therefore come
        // in layout order, and get(0) or get(1) below depends on that order.
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(all((Container) c, type));
        }
        return found;
    }

    /**
     * Returns the first expression field whose name matches, or fails the test if there is none.
     */
    private static ExpressionPanel panel(Container root, String name) {
        for (ExpressionPanel panel : all(root, ExpressionPanel.class))
            if (panel.getName().equals(name))
                return panel;
        throw new AssertionError("no field " + name);
    }

    /** Types a text into the named expression field, as the designer does. */
    private static void type(Container root, String name, String text) {
        // Sets both the editor text and the selected item, so the field holds the text whichever
        // of the two the panel reads.
        JComboBox<?> field = all(panel(root, name), JComboBox.class).get(0);
        field.getEditor().setItem(text);
        field.setSelectedItem(text);
    }

    /** The combo boxes that the customizer itself lays out (not those inside expression fields). */
    private static List<JComboBox> choices(Container root) {
        // Keeps only combo boxes whose direct parent is an ExpressionContainer. Indexes into this
        // list follow layout order.
        List<JComboBox> found = new ArrayList<>();
        for (JComboBox box : all(root, JComboBox.class))
            if (box.getParent() instanceof ExpressionContainer)
                found.add(box);
        return found;
    }

    /**
     * Copies the model's items in index order, so they can be compared with a list.
     */
    private static List<Object> items(JComboBox box) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++)
            items.add(box.getItemAt(i));
        return items;
    }

    @Test
    public void conditionalCustomizerShowsWritesBackAndRefusesABadField() {
        CreateConditionalPromptStep step = script.place(new CreateConditionalPromptStep());
        step.setConditionExpr(expr("vip"));
        CreateConditionalPromptStepCustomizer customizer = new CreateConditionalPromptStepCustomizer();
        customizer.setObject(step);
        assertEquals("vip", panel(customizer, "Condition").getExpression().toString());
        // "text" is refused as a condition. Because canClose writes nothing on refusal, even the
        // valid "out" typed before it is not stored, and the prompt variable stays empty.
        type(customizer, "Condition", "text");
        type(customizer, "True Prompt", "p1");
        type(customizer, "False Prompt", "P\"no.wav\"");
        type(customizer, "Output Prompt", "out");
        assertFalse(customizer.canClose());
        assertEquals("vip", step.getConditionExpr().toString());
        assertEquals("", step.getPromptVar().toString());
        type(customizer, "Condition", "true");
        assertTrue(customizer.canClose());
        // The description puts the three fields in the form "condition ? true prompt : false
        // prompt".
        assertEquals("out = Create Conditional Prompt(true ? p1 : P\"no.wav\")", step.getDescription());
    }

    @Test
    public void containerCustomizerShowsWeightsOnlyForRandomization() {
        CreateContainerPromptStep step = script.place(new CreateContainerPromptStep());
        step.setContainerType(CreateContainerPromptStep.CONTAINER_TYPE_RANDOM);
        step.setPromptExpressions(exprs("p1", "p2"));
        step.setWeightList(new Integer[] { 3, 7 });
        CreateContainerPromptStepCustomizer customizer = new CreateContainerPromptStepCustomizer();
        customizer.setObject(step);
        JTable table = all(customizer, JTable.class).get(0);
        JComboBox type = choices(customizer).get(0);
        assertEquals(2, table.getColumnCount());
        assertEquals("7", table.getValueAt(1, 1));
        type(customizer, "Output Prompt", "out");
        table.setValueAt("11", 0, 1);
        assertFalse(customizer.canClose());
        assertEquals("3", step.getWeightExprs()[0].toString());
        table.setValueAt("10", 0, 1);
        assertTrue(customizer.canClose());
        assertEquals("out = Create Container Prompt Randomization (p1 % 10 || p2 % 7)", step.getDescription());

        // Choosing escalating drops the weight column. canClose then stores the new type and
        // clears the weights to null, and switching back to random restores the column.
        type.setSelectedIndex(CreateContainerPromptStep.CONTAINER_TYPE_ESCALATING);
        assertEquals(1, table.getColumnCount());
        assertTrue(customizer.canClose());
        assertEquals(CreateContainerPromptStep.CONTAINER_TYPE_ESCALATING, step.getContainerType());
        assertNull(step.getWeightExprs());
        type.setSelectedIndex(CreateContainerPromptStep.CONTAINER_TYPE_RANDOM);
        assertEquals(2, table.getColumnCount());
    }

    @Test
    public void generatedCustomizerListsGeneratorsConstructorsAndOneFieldForEachArgument() {
        CreateGeneratedPromptStep step = script.place(new CreateGeneratedPromptStep());
        step.setGeneratorType("currency");
        step.setConstructorName("amount.currency");
        step.setArgumentValues(new Vector<Object>(Arrays.asList("count", "currency")));
        CreateGeneratedPromptStepCustomizer customizer = new CreateGeneratedPromptStepCustomizer();
        customizer.setObject(step);
        JComboBox generators = choices(customizer).get(0);
        JComboBox constructors = choices(customizer).get(1);
        ExpressionList arguments = all(customizer, ExpressionList.class).get(0);
        assertEquals(Arrays.asList("number", "currency"), items(generators));
        assertEquals(Arrays.asList("(amount)", "(amount, currency)", "(currency)"), items(constructors));
        assertEquals(1, constructors.getSelectedIndex());
        assertEquals("count", panel(arguments, "amount").getExpression().toString());
        assertEquals("currency", panel(arguments, "currency").getExpression().toString());

        // Changing the generator rebuilds both the constructor list and the argument fields. For
        // "number" there is one constructor and one field.
        generators.setSelectedItem("number");
        assertEquals(Arrays.asList("(number)"), items(constructors));
        assertEquals(1, all(arguments, ExpressionPanel.class).size());
        type(customizer, "Output Prompt", "out");
        type(arguments, "number", "vip");
        // "vip" is refused as the number argument, so the step keeps "currency". Once "42" is
        // accepted, the single constructor of "number" is stored under the name "default".
        assertFalse(customizer.canClose());
        assertEquals("currency", step.getGeneratorType());
        type(arguments, "number", "42");
        assertTrue(customizer.canClose());
        assertEquals("out = Create Generated Prompt number (42)", step.getDescription());
        assertEquals("default", step.getConstructorName());
    }

    @Test
    public void languageCustomizerRefusesTheSameLanguageOnTwoRows() {
        CreateLanguagePromptStep step = script.place(new CreateLanguagePromptStep());
        step.setPromptVar(expr("out"));
        step.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
        step.setPromptExpressions(exprs("p1", "p2"));
        CreateLanguagePromptStepCustomizer customizer = new CreateLanguagePromptStepCustomizer();
        customizer.setObject(step);
        JTable table = all(customizer, JTable.class).get(0);
        assertEquals("L\"fr_FR\"", table.getValueAt(1, 0));
        assertEquals("p2", table.getValueAt(1, 1));
        table.setValueAt("L\"en_US\"", 1, 0);
        assertFalse(customizer.canClose());
        assertEquals("L\"fr_FR\"", step.getLocaleExprs()[1].toString());
        table.setValueAt("L\"de_DE\"", 1, 0);
        assertTrue(customizer.canClose());
        assertEquals("L\"de_DE\"", step.getLocaleExprs()[1].toString());
    }

    @Test
    public void ttsCustomizerKeepsATypedProviderAndListsItNextTime() {
        CreateTTSPromptStep step = script.place(new CreateTTSPromptStep());
        step.setProvider("OldVoice");
        step.setVoiceGender(CreateTTSPromptStep.MALE);
        CreateTTSPromptStepCustomizer customizer = new CreateTTSPromptStepCustomizer();
        customizer.setObject(step);
        JComboBox gender = choices(customizer).get(0);
        JComboBox provider = choices(customizer).get(1);
        assertEquals(CreateTTSPromptStep.MALE, gender.getSelectedItem());
        assertEquals("OldVoice", provider.getSelectedItem());
        assertTrue(items(provider).containsAll(Arrays.asList("", "StandardVoice", "NaturalVoice")));
        type(customizer, "Output Prompt", "out");
        type(customizer, "Text", "\"Hello\"");
        provider.setSelectedItem("MyVoice");
        assertTrue(customizer.canClose());
        assertEquals("MyVoice", step.getProvider());

        // A newly created customizer also lists "MyVoice", so a provider typed in one customizer
        // is remembered beyond that instance.
        CreateTTSPromptStepCustomizer next = new CreateTTSPromptStepCustomizer();
        next.setObject(script.place(new CreateTTSPromptStep()));
        assertTrue(items(choices(next).get(1)).contains("MyVoice"));
    }

    @Test
    public void uploadCustomizerAddsTheExistGateAndTellsTheListeners() {
        UploadPromptStep step = script.place(new UploadPromptStep());
        List<Object> mapping = new ArrayList<>();
        step.addVariableOutputsListener(e -> mapping.addAll(Collections.list(e.getMapping())));
        UploadPromptStepCustomizer customizer = new UploadPromptStepCustomizer();
        customizer.setObject(step);
        type(customizer, "Language", "language");
        type(customizer, "Name", "\"\"");
        type(customizer, "Document", "text");
        type(customizer, "User", "user");
        // Clicking the first boolean field is what adds the third gate, once canClose accepts the
        // edits. The reload test shows this click leaves getIsOverwrite false.
        all(customizer, JBooleanField.class).get(0).doClick();
        // The empty name and "text" as a document are refused, so the step keeps its two gates.
        assertFalse(customizer.canClose());
        assertEquals(2, step.getNumberOfOutputPoints());
        type(customizer, "Name", "\"hello.wav\"");
        type(customizer, "Document", "doc");
        assertTrue(customizer.canClose());
        assertEquals(3, step.getNumberOfOutputPoints());
        assertEquals("Exist", step.getOutputLabelAt(2));
        // There is one entry for each of the three new gates: gates 0 and 1 come from old gates 0
        // and 1, and gate 2 is paired with -1, an index no earlier gate has.
        assertEquals(Arrays.asList(0, 1, -1), mapping);
        assertEquals("Upload Prompt (doc to language, \"hello.wav\")", step.getDescription());
    }

    @Test
    public void aReloadedUploadStepGetsItsThirdGate() throws Exception {
        UploadPromptStep step = Script.reload(new UploadPromptStep());
        script.place(step);
        UploadPromptStepCustomizer customizer = new UploadPromptStepCustomizer();
        customizer.setObject(step);
        type(customizer, "Language", "L\"en_US\"");
        type(customizer, "Name", "\"a.wav\"");
        type(customizer, "Document", "doc");
        type(customizer, "User", "user");
        all(customizer, JBooleanField.class).get(0).doClick();
        assertTrue(customizer.canClose());
        assertEquals(3, step.getNumberOfOutputPoints());
        assertFalse(step.getIsOverwrite());
    }
}
