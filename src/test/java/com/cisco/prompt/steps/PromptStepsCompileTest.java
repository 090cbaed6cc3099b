/*
 * Checks the errors each step's compile reports for bad fields, and that preprocess refuses steps
 * with such errors. It then builds one script with every step, saves and reloads it, and compares
 * each reloaded step with its original: description, gate count, owning workflow and a clean
 * compile. Finally it runs two reloaded steps and plays the prompt they wrote.
 */
package com.cisco.prompt.steps;

import static com.cisco.prompt.steps.Script.expr;
import static com.cisco.prompt.steps.Script.exprs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.expression.TextExpression;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** Each step's compile-time checks of its fields, its preprocess, and a script saved and reloaded. */
public class PromptStepsCompileTest {
    private final Script script = new Script();

    /**
     * The number of errors must match exactly, and each expected text must be contained in some
     * error, in any order. Passing no expected texts asserts that there are no errors at all.
     */
    private static void assertReports(List<String> errors, String... expected) {
        assertEquals(errors.toString(), expected.length, errors.size());
        for (String e : expected) {
            boolean found = false;
            for (String error : errors)
                found |= error.contains(e);
            assertTrue(e + " not in " + errors, found);
        }
    }

    /**
     * Builds a placed conditional step with every field set, leaving the condition to the caller.
     */
    private CreateConditionalPromptStep conditional(String condition) {
        CreateConditionalPromptStep step = script.place(new CreateConditionalPromptStep());
        step.setPromptVar(expr("out"));
        step.setConditionExpr(expr(condition));
        step.setTruePromptExpr(expr("p1"));
        step.setFalsePromptExpr(expr("p2"));
        return step;
    }

    @Test
    public void conditionalReportsEachBadField() {
        // Three bad fields give three separate errors, so the checks do not stop at the first one.
        CreateConditionalPromptStep step = conditional("text");
        step.setTruePromptExpr(expr("nosuch"));
        step.setPromptVar(expr("count"));
        assertReports(script.compile(step), "Invalid condition: text", "Invalid true prompt: nosuch",
                "Invalid prompt variable: count");
    }

    @Test
    public void containerReportsBadPromptsWeightsAndTheirCount() {
        // Two prompts with one weight give a count mismatch, alongside the non-prompt string and
        // the weight 11, which is over the 10 the customizer test accepts.
        CreateContainerPromptStep step = script.place(new CreateContainerPromptStep());
        step.setPromptVar(expr("out"));
        step.setPromptExpressions(exprs("p1", "\"not a prompt\""));
        step.setContainerType(CreateContainerPromptStep.CONTAINER_TYPE_RANDOM);
        step.setWeightList(new Integer[] { 11 });
        assertReports(script.compile(step), "mismatch", "Invalid prompt: \"not a prompt\"", "Invalid weight: 11");

        // In random mode, one prompt with no weights is still a mismatch. The description then
        // leaves out the "%" part, and preprocess throws with the same mismatch.
        step.setPromptExpressions(exprs("p1"));
        step.setWeightList(null);
        assertReports(script.compile(step), "mismatch");
        assertEquals("out = Create Container Prompt Randomization (p1)", step.getDescription());
        try {
            step.preprocess();
            fail(step.getDescription());
        } catch (WFPreprocessException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("mismatch"));
        }
    }

    @Test
    public void generatedReportsUnknownGeneratorsConstructorsAndBadArguments() {
        // Each call takes a generator type, a constructor name and any arguments. An unknown or
        // empty generator or constructor also gives "not supported". "number"/"default" with no
        // arguments reports found 0, expecting 1. "currency" with constructor "currency" and one
        // argument compiles clean.
        assertReports(script.compile(script.generated("", "")), "Generator Type is not defined", "not supported");
        assertReports(script.compile(script.generated("colour", "default")), "colour does not exist", "not supported");
        assertReports(script.compile(script.generated("number", "")), "Constructor Type is not defined", "not supported");
        assertReports(script.compile(script.generated("currency", "nope")), "constructor type with name: nope",
                "not supported");
        assertReports(script.compile(script.generated("number", "default")), "found 0, expecting 1");
        assertReports(script.compile(script.generated("number", "default", "vip")), "Invalid argument: vip");
        assertReports(script.compile(script.generated("currency", "currency", "currency")));
    }

    @Test
    public void languageWantsConstantLanguagesOneForEachPrompt() {
        // One locale for two prompts adds a mismatch error to the refusal of a variable as the
        // language.
        CreateLanguagePromptStep step = script.place(new CreateLanguagePromptStep());
        step.setPromptVar(expr("out"));
        step.setLocaleExprs(exprs("language"));
        step.setPromptExpressions(exprs("p1", "p2"));
        assertReports(script.compile(step), "Invalid language: language", "mismatch");
    }

    @Test
    public void ttsWantsATextAndAPromptVariable() {
        // No text is set, so the text error ends with an empty expression. The quoted "fr" is
        // refused as an override language.
        CreateTTSPromptStep step = script.place(new CreateTTSPromptStep());
        step.setPromptVar(expr("text"));
        step.setOverrideLocaleExpr(expr("\"fr\""));
        assertReports(script.compile(step), "Invalid prompt variable: text", "Invalid text: ",
                "Invalid language: \"fr\"");
    }

    /**
     * Builds a placed upload step with valid locale, document and user fields and the given name.
     */
    private UploadPromptStep upload(TextExpression name) {
        UploadPromptStep step = script.place(new UploadPromptStep());
        step.setLocaleExpression(expr("language"));
        step.setNameExpression(name);
        step.setDocumentExpression(expr("doc"));
        step.setUserExpression(expr("user"));
        return step;
    }

    @Test
    public void uploadRefusesAZeroLengthNameAlsoAfterAReload() throws Exception {
        TextExpression name = expr("\"\"");
        name.addVetoer(UploadPromptStep.getNameVetoer());
        UploadPromptStep step = upload(name);
        assertReports(script.compile(step), "Invalid name: \"\"");
        step = Script.reload(step);
        step.setContainer(script.workflow);
        assertReports(script.compile(step), "Invalid name: \"\"");
        step.setDocumentExpression(expr("user"));
        step.setLocaleExpression(expr(""));
        assertReports(script.compile(step), "Invalid name", "Invalid document: user", "Invalid language: ");
    }

    @Test
    public void preprocessRefusesWhatCompileReports() {
        // Each of these steps has a field compile would report, and preprocess must throw for
        // every one of them.
        WFJBStep[] steps = { conditional("count"), script.generated("number", "default"),
                upload(expr("nosuch")) };
        for (WFJBStep step : steps) {
            try {
                step.preprocess();
                fail(step.getDescription());
            } catch (WFPreprocessException expected) {
            }
        }
    }

    @Test
    public void aSavedScriptReloadsItsStepsWithTheirFields() throws Exception {
        conditional("vip");
        script.generated("number", "default", "count");
        CreateLanguagePromptStep language = script.place(new CreateLanguagePromptStep());
        language.setPromptVar(expr("out"));
        language.setLocales(new Locale[] { Locale.FRANCE });
        language.setPromptExpressions(exprs("P\"fr.wav\""));
        CreateContainerPromptStep container = script.place(new CreateContainerPromptStep());
        container.setPromptVar(expr("out"));
        container.setContainerType(CreateContainerPromptStep.CONTAINER_TYPE_RANDOM);
        container.setPromptExpressions(exprs("p1"));
        container.setWeightList(new Integer[] { 3 });
        CreateTTSPromptStep tts = script.place(new CreateTTSPromptStep());
        tts.setPromptVar(expr("out"));
        tts.setTextInputExpr(expr("\"Hi\""));
        tts.setVoiceGender(CreateTTSPromptStep.MALE);
        tts.setProvider("StandardVoice");
        UploadPromptStep upload = upload(expr("\"x.wav\""));
        upload.setIsOverwrite(false);
        upload.setOutputData(false, null);

        WFWorkflow reloaded = Script.reload(script.workflow);
        List<WFJBStep> before = script.workflow.getSteps();
        List<WFJBStep> after = reloaded.getSteps();
        assertEquals(6, after.size());
        for (int i = 0; i < after.size(); i++) {
            assertEquals(before.get(i).getDescription(), after.get(i).getDescription());
            assertEquals(before.get(i).getNumberOfOutputPoints(), after.get(i).getNumberOfOutputPoints());
            assertEquals(reloaded, after.get(i).getContainer());
            assertReports(script.compile(after.get(i)));
        }
        assertEquals(false, ((UploadPromptStep) after.get(5)).getIsOverwrite());
        // The language and TTS steps both write "out", so each play comes right after the run that
        // set it.
        script.run(after.get(2));
        assertEquals("[prompt fr.wav (fr_FR)]", script.play("out", Locale.FRANCE).toString());
        script.run(after.get(4));
        assertEquals("[tts \"Hi\" (en_US, male, StandardVoice)]", script.play("out", Locale.US).toString());
    }
}
