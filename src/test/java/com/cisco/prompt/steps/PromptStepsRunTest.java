/*
 * Tests run each prompt-creating step once against one call and check the prompt it stores in
 * "out" by playing it for a caller of a given language. Most tests follow the same order: place a
 * step in the script, set its expressions, compile it and expect no errors, set call variables,
 * run it, then play "out". The upload tests point the prompt repository at a temporary folder.
 * They check the files written there and the gate that each run returns. All tests share the call
 * context held by the script, so a value set before one run is still there for the next run or the
 * next play.
 */
package com.cisco.prompt.steps;

import static com.cisco.prompt.steps.Script.expr;
import static com.cisco.prompt.steps.Script.exprs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.doc.Document;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.Resettable;
import com.cisco.prompt.PromptContext;
import com.cisco.user.User;
import com.cisco.util.Currency;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each step run for one call: the prompt it assigns, as played, and the Upload step's gates. */
public class PromptStepsRunTest {
    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets a fresh script and
     * call, and variables set in one test never reach another.
     */
    private final Script script = new Script();

    /**
     * Each test gets its own empty folder. upload() makes it the repository root, so files written
     * in one test cannot make another test's upload find them and leave through Exist.
     */
    @Rule
    public TemporaryFolder repository = new TemporaryFolder();

    @Test
    public void conditionalPromptPlaysTheBranchItsConditionGivesAtPlayTime() throws Exception {
        // Compiling gives a list of error texts, so "[]" below means the step compiled with no
        // errors.
        CreateConditionalPromptStep step = script.place(new CreateConditionalPromptStep());
        step.setPromptVar(expr("out"));
        step.setConditionExpr(expr("vip"));
        step.setTruePromptExpr(expr("p1"));
        // The false branch is the user-prompt literal P"no.wav". The true branch names the
        // variable p1, which the script sets to the prompt "one.wav".
        step.setFalsePromptExpr(expr("P\"no.wav\""));
        assertEquals("[]", script.compile(step).toString());
        script.call.set("vip", true);
        assertEquals(0, script.run(step));
        assertEquals(Arrays.asList("prompt one.wav (en_US)"), script.play("out", Locale.US));
        script.call.set("vip", false);
        assertEquals(Arrays.asList("prompt no.wav (en_US)"), script.play("out", Locale.US));
        script.call.set("vip", null);
        assertEquals("a missing condition counts as true",
                Arrays.asList("prompt one.wav (en_US)"), script.play("out", Locale.US));
    }

    /**
     * Builds a container of the given type over p1 and p2, in that order, into "out". Callers add
     * type-specific settings before compiling or running it.
     */
    private CreateContainerPromptStep container(int type) {
        CreateContainerPromptStep step = script.place(new CreateContainerPromptStep());
        step.setPromptVar(expr("out"));
        step.setContainerType(type);
        step.setPromptExpressions(exprs("p1", "p2"));
        return step;
    }

    @Test
    public void containerPromptConcatenatesInTheOverrideLanguage() throws Exception {
        CreateContainerPromptStep step = container(CreateContainerPromptStep.CONTAINER_TYPE_CONCATENATED);
        // The override language is fr_FR, but the prompt is played below for a US caller. Both
        // parts still come out in fr_FR, so the override wins over the caller's language.
        step.setOverrideLocaleExpr(expr("L\"fr_FR\""));
        assertEquals("[]", script.compile(step).toString());
        script.run(step);
        assertEquals(Arrays.asList("prompt one.wav (fr_FR)", "prompt two.wav (fr_FR)"),
                script.play("out", Locale.US));
        assertEquals("out = Create Container Prompt Concatenation (p1 + p2)", step.getDescription());
    }

    @Test
    public void containerPromptEscalatesUntilReset() throws Exception {
        // This step is run without being compiled first. Each play of the escalating prompt moves
        // on to the next part: the first play gives p1 and the second gives p2.
        script.run(container(CreateContainerPromptStep.CONTAINER_TYPE_ESCALATING));
        assertEquals("[prompt one.wav (en_US)]", script.play("out", Locale.US).toString());
        assertEquals("[prompt two.wav (en_US)]", script.play("out", Locale.US).toString());
        ((Resettable) script.call.get("out")).reset(new PromptContext(Locale.US));
        assertEquals("[prompt one.wav (en_US)]", script.play("out", Locale.US).toString());
    }

    @Test
    public void randomPromptNeverChoosesAWeightOfZero() throws Exception {
        CreateContainerPromptStep step = container(CreateContainerPromptStep.CONTAINER_TYPE_RANDOM);
        // Weights pair with prompts by index: p1 gets 0 and p2 gets 10. With p1 never chosen,
        // every one of the 20 plays must give p2, so the loop cannot pass by chance.
        step.setWeightList(new Integer[] { 0, 10 });
        assertEquals("[]", script.compile(step).toString());
        script.run(step);
        for (int i = 0; i < 20; i++)
            assertEquals("[prompt two.wav (en_US)]", script.play("out", Locale.US).toString());
        // The description lists each prompt with its weight after "%" and joins the pairs with
        // "||".
        assertEquals("out = Create Container Prompt Randomization (p1 % 0 || p2 % 10)", step.getDescription());
    }

    @Test
    public void generatedPromptSaysItsArgumentsInItsLanguage() throws Exception {
        // This builds a number generator with its default constructor and one argument, the
        // variable count.
        CreateGeneratedPromptStep step = script.generated("number", "default", "count");
        assertEquals("[]", script.compile(step).toString());
        script.call.set("count", 1234);
        script.run(step);
        // 1234 is written with the en_US grouping comma as 1,234.
        assertEquals("[number 1,234 (en_US)]", script.play("out", Locale.US).toString());
        // The override is a step setting, so the step has to run again before the new language
        // shows. In de_DE the grouping mark is a period: 1.234.
        step.setOverrideLocaleExpr(expr("L\"de_DE\""));
        script.run(step);
        assertEquals("[number 1.234 (de_DE)]", script.play("out", Locale.US).toString());
    }

    @Test
    public void generatedCurrencyTakesATrailingCurrencyArgument() throws Exception {
        // count and currency are set once and shared by the three runs below. Each run replaces
        // the prompt in "out".
        script.call.set("count", 12);
        script.call.set("currency", new Currency("EUR"));
        // The amount.currency constructor takes the amount first and the currency last, giving 12
        // euros as €12.00.
        script.run(script.generated("currency", "amount.currency", "count", "currency"));
        assertEquals("[currency €12.00 (en_US)]", script.play("out", Locale.US).toString());
        // With only the currency argument, the prompt says the currency's name.
        script.run(script.generated("currency", "currency", "currency"));
        assertEquals("[currency Euro (en_US)]", script.play("out", Locale.US).toString());
        // The argument here is the string literal "3.50", not a variable. With no currency given,
        // the default constructor for en_US yields $3.50.
        script.run(script.generated("currency", "default", "\"3.50\""));
        assertEquals("[currency $3.50 (en_US)]", script.play("out", Locale.US).toString());
    }

    @Test
    public void languagePromptPlaysThePromptOfTheCallersLanguage() throws Exception {
        CreateLanguagePromptStep step = script.place(new CreateLanguagePromptStep());
        step.setPromptVar(expr("out"));
        // Languages and prompts pair by index: US plays p1 and FRANCE plays p2. The caller's
        // language at play time picks the prompt.
        step.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
        step.setPromptExpressions(exprs("p1", "p2"));
        assertEquals("[]", script.compile(step).toString());
        script.run(step);
        assertEquals("[prompt two.wav (fr_FR)]", script.play("out", Locale.FRANCE).toString());
        assertEquals("[prompt one.wav (en_US)]", script.play("out", Locale.US).toString());
    }

    /**
     * Builds a TTS step whose text comes from the given expression and whose result goes to "out".
     * Gender, provider and language stay at their defaults unless the caller sets them.
     */
    private CreateTTSPromptStep tts(String text) {
        CreateTTSPromptStep step = script.place(new CreateTTSPromptStep());
        step.setPromptVar(expr("out"));
        step.setTextInputExpr(expr(text));
        return step;
    }

    @Test
    public void ttsPromptSpeaksItsTextWithGenderAndProvider() throws Exception {
        CreateTTSPromptStep step = tts("text");
        step.setVoiceGender(CreateTTSPromptStep.FEMALE);
        step.setProvider("NaturalVoice");
        // The en_GB override shows up in the played prompt even though the caller is US.
        step.setOverrideLocaleExpr(expr("L\"en_GB\""));
        assertEquals("[]", script.compile(step).toString());
        script.call.set("text", "Hello");
        script.run(step);
        assertEquals("[tts \"Hello\" (en_GB, female, NaturalVoice)]", script.play("out", Locale.US).toString());
        // The description gives the text expression, the gender's name and the provider.
        assertEquals("out = Create TTS Prompt (text, Female, NaturalVoice)", step.getDescription());
    }

    @Test
    public void ttsPromptReadsADocumentAndMakesNothingOfAnEmptyText() throws Exception {
        // The text expression names a Document variable here. Its bytes are read as the text to
        // speak, as the played "From a file" shows.
        CreateTTSPromptStep step = tts("doc");
        step.setVoiceGender(CreateTTSPromptStep.MALE);
        script.call.set("doc", new Document("From a file".getBytes(StandardCharsets.UTF_8)));
        script.run(step);
        // No provider was set, so the prompt plays with "default provider", and with en_US, the
        // caller's language.
        assertEquals("[tts \"From a file\" (en_US, male, default provider)]",
                script.play("out", Locale.US).toString());
        // An empty text makes no spoken prompt. "out" then holds the shared EmptyPrompt.prompt
        // object itself, which is why identity is checked.
        script.call.set("text", "");
        script.run(tts("text"));
        assertSame(EmptyPrompt.prompt, script.call.get("out"));
    }

    /**
     * Sets the repository property before the step is placed. It then gives doc and user valid
     * values each time it is called, so a test can null one of them afterwards and test just that
     * case.
     */
    private UploadPromptStep upload(String language, String name) {
        // This is a JVM-wide system property. Every upload in every test overwrites it with that
        // test's own temporary root.
        System.setProperty("com.cisco.file.repository", repository.getRoot().getPath());
        UploadPromptStep step = script.place(new UploadPromptStep());
        step.setLocaleExpression(expr(language));
        step.setNameExpression(expr(name));
        step.setDocumentExpression(expr("doc"));
        step.setUserExpression(expr("user"));
        script.call.set("doc", new Document("RIFF".getBytes(StandardCharsets.UTF_8)));
        script.call.set("user", new User("admin"));
        return step;
    }

    private File uploaded(String path) {
        // Uploads land under UserPrompt, then the language folder, then the prompt name, which may
        // hold subfolders.
        return new File(repository.getRoot(), "UserPrompt/" + path);
    }

    @Test
    public void uploadWritesTheDocumentUnderItsLanguageAndLeavesThroughExistTheSecondTime() throws Exception {
        UploadPromptStep step = upload("L\"fr_FR\"", "\"menus/main.wav\"");
        // With overwrite off, a name that already exists must not be written again.
        step.setIsOverwrite(false);
        step.setOutputData(false, null);
        assertEquals("[]", script.compile(step).toString());
        // The first run creates fr_FR/menus/main.wav, including the menus subfolder, and the file
        // holds exactly the document's bytes.
        assertEquals(UploadPromptStep.STEP_CONNECTION_SUCCESSFUL, script.run(step));
        assertArrayEquals("RIFF".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(uploaded("fr_FR/menus/main.wav").toPath()));
        // The same name again with overwrite off leaves through the Exist gate. With overwrite on,
        // the third run succeeds over the existing file.
        assertEquals(UploadPromptStep.STEP_CONNECTION_EXIST, script.run(step));
        assertEquals("Exist", step.getOutputLabelAt(UploadPromptStep.STEP_CONNECTION_EXIST));
        step.setIsOverwrite(true);
        assertEquals(UploadPromptStep.STEP_CONNECTION_SUCCESSFUL, script.run(step));
    }

    @Test
    public void uploadFolderComesFromTheLanguageOrCountryOrDefault() throws Exception {
        // The folder is the locale's text when it has one. L"fr" gives language fr only. L"_US"
        // gives the country US alone, and its folder is "US", not "_US".
        script.run(upload("L\"fr\"", "\"a.wav\""));
        script.run(upload("L\"_US\"", "\"b.wav\""));
        // L"" gives a locale with no language and no country, and the upload goes to the "default"
        // folder.
        script.run(upload("L\"\"", "\"c.wav\""));
        assertTrue(uploaded("fr/a.wav").exists());
        assertTrue(uploaded("US/b.wav").exists());
        assertTrue(uploaded("default/c.wav").exists());
    }

    @Test
    public void uploadLeavesThroughUnsuccessfulForABadNameOrNoDocumentOrUser() throws Exception {
        // The bad names hold ':' or '?' or '|', or name the text variable set to "". The assertion
        // message is the bad name, so a failure shows which one got through.
        for (String bad : new String[] { "\"a:b.wav\"", "\"what?.wav\"", "\"a|b\"", "text" }) {
            script.call.set("text", "");
            assertEquals(bad, UploadPromptStep.STEP_CONNECTION_UNSUCCESSFUL, script.run(upload("L\"en_US\"", bad)));
        }
        // Each case takes a fresh upload(), which restores doc and user. So at 213 only user is
        // null and doc is valid again.
        UploadPromptStep step = upload("L\"en_US\"", "\"ok.wav\"");
        script.call.set("doc", null);
        assertEquals(UploadPromptStep.STEP_CONNECTION_UNSUCCESSFUL, script.run(step));
        step = upload("L\"en_US\"", "\"ok.wav\"");
        script.call.set("user", null);
        assertEquals(UploadPromptStep.STEP_CONNECTION_UNSUCCESSFUL, script.run(step));
        // Neither failed run left the file behind.
        assertFalse(uploaded("en_US/ok.wav").exists());
    }
}
