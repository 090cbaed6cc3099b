/*
 * Tests the helpers CorePromptStep gives every prompt step, using a TTS step placed in a test
 * script: parsing locale text, listing variables by type, finding variables by name, and naming
 * the trace log. Then, for each of the six step classes, it checks that the BeanInfo's display
 * name, customizer class and icons agree with the step. Finally it loads the engine-side and
 * editor-side log catalogs by class name and checks a few entries.
 */
package com.cisco.prompt.steps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFObjectNotFoundException;
import com.cisco.wfapi.step.jbstep.WFJBStepUISupport;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.util.Locale;

import org.junit.Test;

/** CorePromptStep's helpers, the BeanInfos and the log catalog. */
public class CorePromptStepTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh script.
     */
    private final Script script = new Script();
    /**
     * place hands back the step it is given, so the step can be kept here as a CorePromptStep.
     */
    private final CorePromptStep step = script.place(new CreateTTSPromptStep());

    @Test
    public void localeTextIsParsedFromItsBracketsOrAsItStands() {
        assertEquals(Locale.US, step.getLocaleFromStringRepresentation("English (en_US)"));
        assertEquals(new Locale("fr", ""), step.getLocaleFromStringRepresentation(" fr "));
        assertEquals(new Locale("es", "ES", "Traditional_WIN"),
                step.getLocaleFromStringRepresentation("Spanish (es_ES_Traditional_WIN)"));
        // Blank text, null and an unclosed parenthesis all give null rather than throwing.
        assertNull(step.getLocaleFromStringRepresentation("   "));
        assertNull(step.getLocaleFromStringRepresentation(null));
        assertNull(step.getLocaleFromStringRepresentation("English (en_US"));
    }

    @Test
    public void variablesAreListedByType() {
        // Only the variables of the requested type are listed. CONTACT_TYPE matches none of this
        // script's variables, and ALL_TYPE lists all ten.
        assertArrayEquals(new String[] { "vip" }, step.getVariableNamesFromContext(CorePromptStep.BOOLEAN_TYPE));
        assertArrayEquals(new String[] { "doc" }, step.getVariableNamesFromContext(CorePromptStep.DOCUMENT_TYPE));
        assertArrayEquals(new String[] { "language" },
                step.getVariableNamesFromContext(CorePromptStep.LOCALE_TYPE));
        assertEquals(0, step.getVariableNamesFromContext(CorePromptStep.CONTACT_TYPE).length);
        assertEquals(10, step.getVariableNamesFromContext(CorePromptStep.ALL_TYPE).length);
        // A step that is in no script gives null here, not an empty array.
        assertNull(new CreateTTSPromptStep().getVariableNamesFromContext(CorePromptStep.ALL_TYPE));
    }

    @Test
    public void variablesAreFoundByIndexOrNotFound() throws Exception {
        // preprocessPublic finds "text" at index 2, while preprocessPrivate throws
        // WFObjectNotFoundException for the same name.
        assertEquals(2, step.preprocessPublic("text"));
        try {
            step.preprocessPrivate("text");
            fail();
        } catch (WFObjectNotFoundException expected) {
        }
        // The trace log takes the name passed to registerTracingService.
        step.registerTracingService("tts");
        assertEquals("tts", step.tLog.getName());
    }

    @Test
    public void eachBeanInfoGivesItsStepsNameCustomizerAndIcons() throws Exception {
        // Each row pairs a step class with the customizer class its BeanInfo must report.
        Class[][] steps = {
            { CreateConditionalPromptStep.class, CreateConditionalPromptStepCustomizer.class },
            { CreateContainerPromptStep.class, CreateContainerPromptStepCustomizer.class },
            { CreateGeneratedPromptStep.class, CreateGeneratedPromptStepCustomizer.class },
            { CreateLanguagePromptStep.class, CreateLanguagePromptStepCustomizer.class },
            { CreateTTSPromptStep.class, CreateTTSPromptStepCustomizer.class },
            { UploadPromptStep.class, UploadPromptStepCustomizer.class } };
        for (Class[] s : steps) {
            BeanInfo info = Introspector.getBeanInfo(s[0]);
            BeanDescriptor bd = info.getBeanDescriptor();
            // The display name must equal the step's static STEP_NAME, read by reflection, and
            // also the getTypeName of a fresh instance.
            assertEquals(s[0].getDeclaredField("STEP_NAME").get(null), bd.getDisplayName());
            assertEquals(s[1], bd.getCustomizerClass());
            assertEquals(bd.getDisplayName(), ((CorePromptStep) s[0].getDeclaredConstructor().newInstance()).getTypeName());
            // Both color sizes must be present, both through the Introspector and from the
            // BeanInfo's own bitmap stream. The mono 16x16 icon must be absent.
            for (int kind : new int[] { BeanInfo.ICON_COLOR_16x16, BeanInfo.ICON_COLOR_32x32 }) {
                assertNotNull(info.getIcon(kind));
                // The BeanInfo class is found by appending "BeanInfo" to the step's class name.
                assertNotNull(((WFJBStepUISupport) Class.forName(s[0].getName() + "BeanInfo")
                        .getDeclaredConstructor().newInstance()).getBitmapInputStream(kind));
            }
            assertNull(info.getIcon(BeanInfo.ICON_MONO_16x16));
        }
    }

    @Test
    public void theCatalogOfEachFacilityHasTheStepsEntries() throws Exception {
        // Each catalog is a class named after its facility with a "_STEPS_PROMPT" suffix. The
        // engine catalog has no entry for PROMPT_STEP_EXCEPTION, so getDefinition returns null for
        // it.
        LogCatalog engine = (LogCatalog) Class.forName("MIVR_STEPS_PROMPT").getDeclaredConstructor().newInstance();
        assertEquals("Executing", engine.getDefinition(Mnemonics.EXECUTE_UPLOAD_PROMPT_STEP).getText());
        assertEquals(LogLevels.ERROR, engine.getDefinition("EXPECT_PLAYABLE_VARIABLE").getLevel());
        assertNull(engine.getDefinition(Mnemonics.PROMPT_STEP_EXCEPTION));
        assertEquals("MEDT", ((LogCatalog) Class.forName("MEDT_STEPS_PROMPT").getDeclaredConstructor().newInstance())
                .getFacility());
    }
}
