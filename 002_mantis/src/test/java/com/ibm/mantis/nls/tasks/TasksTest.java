/*
 * Each test writes input files into a temporary folder and wraps its task XML in a build file
 * along with DEFINITIONS. It runs target t through an Ant Project whose log goes into _log, then
 * checks the files written and the logged text. normalize is tested for encodings and up-to-date
 * targets, commonize for locale fallback and first-only replacement, transform for its three
 * output formats and filters, and validate for logged and fatal problems. The failonerror
 * behaviour is checked as well.
 */
package com.ibm.mantis.nls.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mantis.nls.MessageFile;
import com.ibm.mantis.nls.types.validators.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks in Apache Ant from small build files, as a user's build does.
 */
public class TasksTest {

    /**
     * Every build file declares these tasks and types first, so the task XML can use the short
     * names. fatalvalidator points to the nested class by its binary name.
     */
    private static final String DEFINITIONS =
            "<taskdef name='normalize' classname='com.ibm.mantis.nls.tasks.Normalize'/>"
            + "<taskdef name='commonize' classname='com.ibm.mantis.nls.tasks.Commonize'/>"
            + "<taskdef name='transform' classname='com.ibm.mantis.nls.tasks.Transform'/>"
            + "<taskdef name='validate' classname='com.ibm.mantis.nls.tasks.Validate'/>"
            + "<typedef name='encodingtable' classname='com.ibm.mantis.nls.types.EncodingTable'/>"
            + "<typedef name='javatransformer' classname='com.ibm.mantis.nls.types.transformers.JavaTransformer'/>"
            + "<typedef name='propertiestransformer' classname='com.ibm.mantis.nls.types.transformers.PropertiesTransformer'/>"
            + "<typedef name='tmstransformer' classname='com.ibm.mantis.nls.types.transformers.TMSTransformer'/>"
            + "<typedef name='tripletvalidator' classname='com.ibm.mantis.nls.types.validators.TripletValidator'/>"
            + "<typedef name='fatalvalidator' classname='" + FatalValidator.class.getName() + "'/>";

    /**
     * The first line marks the file as a message file. It holds one message, ABCD0001I, with its
     * explanation and user action.
     */
    private static final String MESSAGES = "# ISMESSAGEFILE TRUE\n"
            + "ABCD0001I=ABCD0001I: Say \"hi\".\n"
            + "ABCD0001I.explanation=COMMON\n"
            + "ABCD0001I.useraction=None.\n";

    /**
     * A validator that finds a fatal problem in every file.
     */
    public static class FatalValidator extends Validator {
        @Override
        public void validate(MessageFile file) {
            // validate logs this as a fatal problem, and the build then fails with a count of such
            // problems.
            throw new BuildException(file.getSource().getName() + " is broken");
        }
    }

    /**
     * Gives each test a fresh folder that serves as the project base directory.
     */
    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * Collects both the output stream and the error stream of the logger.
     */
    private final ByteArrayOutputStream _log = new ByteArrayOutputStream();

    @Test
    public void normalizeEscapesEachFileFromItsEncoding() throws IOException {
        write("src/m_ja.nlsprops", "k=\u65e5\u672c\n", "UTF-8");
        write("src/m.nlsprops", "k=caf\u00e9\n", "ISO-8859-1");
        String normalize = "<normalize dest='out' defaultencoding='ISO-8859-1'><fileset dir='src'/>"
                + "<encodingtable><encoding locale='_ja' encoding='UTF-8'/></encodingtable></normalize>";
        run(normalize);
        assertEquals("k=\\u65e5\\u672c\n", read("out/m_ja.nlsprops"));
        assertEquals("k=caf\\u00e9\n", read("out/m.nlsprops"));

        // an up-to-date target is not written again
        write("out/m.nlsprops", "kept\n", "UTF-8");
        run(normalize);
        assertEquals("kept\n", read("out/m.nlsprops"));
    }

    @Test
    public void encodingTableFromFileOrReferenceAndFirstMappingWins() throws IOException {
        // The same table is given three ways: loaded from a properties file, referenced by id, and
        // inline with two _ja mappings where the first wins. All three must decode as UTF-8.
        write("src/m_ja.nlsprops", "k=\u65e5\n", "UTF-8");
        write("encodings.properties", "_ja=UTF-8\n", "UTF-8");
        String normalize = "<normalize dest='%s' defaultencoding='ISO-8859-1'><fileset dir='src'/>%s</normalize>";
        run("<encodingtable id='table' encodings='encodings.properties'/>"
                + String.format(normalize, "file", "<encodingtable encodings='encodings.properties'/>")
                + String.format(normalize, "ref", "<encodingtable refid='table'/>")
                + String.format(normalize, "first", "<encodingtable><encoding locale='_ja' encoding='UTF-8'/>"
                        + "<encoding locale='_ja' encoding='ISO-8859-1'/></encodingtable>"));
        for (String dest : new String[] { "file", "ref", "first" }) {
            // The destination name is the assertion message, so a failure shows which way broke.
            assertEquals(dest, "k=\\u65e5\n", read(dest + "/m_ja.nlsprops"));
        }
    }

    @Test
    public void failOnErrorFalseGoesOnPastAFileItCannotRead() throws IOException {
        // a_xx maps to a charset that does not exist, so it cannot be read. b sits in a separate
        // fileset after it.
        write("src/a_xx.nlsprops", "k=v\n", "UTF-8");
        write("src/b.nlsprops", "k=v\n", "UTF-8");
        String normalize = "<normalize dest='out' defaultencoding='ISO-8859-1'%s>"
                + "<fileset dir='src' includes='a*'/><fileset dir='src' includes='b*'/>"
                + "<encodingtable><encoding locale='_xx' encoding='NO-SUCH-CHARSET'/></encodingtable>"
                + "<mapper type='glob' from='*.nlsprops' to='*.properties'/></normalize>";
        // By default the first error fails the build before b is written.
        assertBuildFails(String.format(normalize, ""), "error normalizing");
        assertFalse(file("out/b.properties").exists());

        // With failonerror false, the error is logged, a_xx is skipped and b is still written,
        // renamed to .properties by the mapper.
        run(String.format(normalize, " failonerror='false'"));
        assertTrue(_log.toString().contains("error normalizing"));
        assertFalse(file("out/a_xx.properties").exists());
        assertEquals("k=v\n", read("out/b.properties"));
    }

    @Test
    public void commonizeUsesTheClosestLocaleVariant() throws IOException {
        // The backslashes are Java escapes, so the file holds a properties escape for one
        // backslash. The _en variant overrides the base value.
        write("common/c.nlsprops", "COMMON=C:\\\\base\n", "ISO-8859-1");
        write("common/c_en.nlsprops", "COMMON=caf\\u00e9\n", "ISO-8859-1");
        write("src/m_en_US.nlsprops", "a=COMMON\nb=x COMMON\n", "ISO-8859-1");
        write("src/m_fr.nlsprops", "a=COMMON\n", "ISO-8859-1");
        run("<commonize dest='out' commonmessagefile='common/c.nlsprops'><fileset dir='src'/></commonize>");
        // m_en_US takes the _en value as its closest variant, and the output keeps the escaped
        // form. Only a value that is exactly COMMON is replaced, so "x COMMON" stays.
        assertEquals("a=caf\\u00e9\nb=x COMMON\n", read("out/m_en_US.nlsprops"));
        // m_fr has no variant and falls back to the base file.
        assertEquals("a=C:\\\\base\n", read("out/m_fr.nlsprops"));
        // No "Copying" progress lines reach the info-level log.
        assertFalse(_log.toString().contains("Copying"));
    }

    @Test
    public void commonizeRules() throws IOException {
        write("common/c.nlsprops", "COMMON=base\n", "ISO-8859-1");
        write("src/m.nlsprops", "a=COMMON\nb=x COMMON\n", "ISO-8859-1");
        // With firstonly false, COMMON is also replaced inside longer values.
        run("<commonize dest='out' commonmessagefile='common/c.nlsprops' firstonly='false'>"
                + "<fileset dir='src'/></commonize>");
        assertEquals("a=base\nb=x base\n", read("out/m.nlsprops"));

        // A missing dest and a missing common file each fail the build with these messages.
        assertBuildFails("<commonize commonmessagefile='common/c.nlsprops'><fileset dir='src'/></commonize>",
                "The dest attribute must be set");
        assertBuildFails("<commonize dest='out' commonmessagefile='common/none'><fileset dir='src'/></commonize>",
                "does not exist");
    }

    @Test
    public void transformWritesJavaPropertiesAndTms() throws IOException {
        // The com/acme path supplies the Java package and the dotted name of the TMS file, and the
        // _en suffix becomes the tms/en directory.
        write("src/com/acme/m_en.nlsprops", MESSAGES, "ISO-8859-1");
        run("<transform><fileset dir='src'/><javatransformer dest='java'/>"
                + "<propertiestransformer dest='properties'/><tmstransformer dest='tms'/></transform>");
        String java = read("java/com/acme/m_en.java");
        assertTrue(java.contains("package com.acme;"));
        assertTrue(java.contains("public class m_en extends java.util.ListResourceBundle"));
        // Quotes are backslash-escaped in the Java source, and written as &quot; in the TMS XML.
        assertTrue(java.contains("{ \"ABCD0001I\", \"ABCD0001I: Say \\\"hi\\\".\" },"));
        assertEquals("ABCD0001I=ABCD0001I: Say \"hi\".\nABCD0001I.explanation=COMMON\nABCD0001I.useraction=None.\n",
                read("properties/com/acme/m_en.properties"));
        String tms = read("tms/en/com.acme.m.xml");
        assertTrue(tms.contains("<Message ID=\"ABCD0001I\" severity=\"I\" prefix=\"yes\">"));
        assertTrue(tms.contains("ABCD0001I=ABCD0001I: Say &quot;hi&quot;."));
    }

    @Test
    public void transformRules() throws IOException {
        // other=x joins a message file, while n_en lacks the message-file header.
        write("src/m_en.nlsprops", MESSAGES + "other=x\n", "ISO-8859-1");
        write("src/n_en.nlsprops", "ABCD0002I=ABCD0002I: Not a message file.\n", "ISO-8859-1");
        // The properties transformer runs because on is set and off is not. Its key filter keeps
        // ABCD keys except user actions. The java transformer needs off, and the unless
        // transformer is blocked by on, so neither writes anything.
        run("<transform><fileset dir='src'/>"
                + "<propertiestransformer dest='properties' if='on' unless='off'>"
                + "<keyfilter><include name='ABCD*'/><exclude name='*.useraction'/></keyfilter></propertiestransformer>"
                + "<javatransformer dest='java' if='off'/><tmstransformer dest='unless' unless='on'/>"
                + "<tmstransformer dest='tms'/></transform>");
        // Both "other" and the user action are filtered out.
        assertEquals("ABCD0001I=ABCD0001I: Say \"hi\".\nABCD0001I.explanation=COMMON\n",
                read("properties/m_en.properties"));
        assertFalse(file("java").exists());
        assertFalse(file("unless").exists());
        assertTrue(file("tms/en/m.xml").exists());
        // n_en is not a message file, so no TMS output is made for it.
        assertFalse(file("tms/en/n.xml").exists());
    }

    @Test
    public void validateReportsBrokenMessages() throws IOException {
        // ABCD0002E has no explanation or user action. plain.properties has no header, so
        // TripletValidator returns early for it.
        write("src/m.nlsprops", MESSAGES + "ABCD0002E=ABCD0002E: No explanation.\n", "ISO-8859-1");
        write("src/plain.properties", "broken=x\n", "ISO-8859-1");
        run("<validate><fileset dir='src'/><tripletvalidator/></validate>");
        String log = _log.toString();
        // The log counts errors per file and prefixes each problem with its level.
        assertTrue(log, log.contains("m.nlsprops: 1 error"));
        assertTrue(log, log.contains("(error) ABCD0002E does not form a valid message triplet"));
        assertFalse(log, log.contains("broken"));
    }

    @Test
    public void validateFailsOnlyOnFatalProblems() throws IOException {
        write("src/m.nlsprops", MESSAGES, "ISO-8859-1");
        // "off" is never set, so the if condition disables the validator and the run passes.
        run("<validate><fileset dir='src'/><fatalvalidator if='off'/></validate>");
        assertBuildFails("<validate><fileset dir='src'/><fatalvalidator/></validate>",
                "found 1 fatal validation problem(s)");
        assertTrue(_log.toString().contains("(fatal) m.nlsprops is broken"));
    }

    /**
     * Resolves paths against the temporary folder root.
     */
    private File file(String path) {
        return new File(_folder.getRoot(), path);
    }

    private void write(String path, String text, String encoding) throws IOException {
        // Creates the parent directories first. The text is encoded in the given charset, so each
        // test controls the exact bytes on disk.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes(encoding));
    }

    private String read(String path) throws IOException {
        // Every output is decoded as UTF-8, whatever encoding the task used.
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    private void run(String tasks) throws IOException {
        // Writes a build file with a single target t that holds the given tasks.
        write("build.xml", "<project>" + DEFINITIONS + "<target name='t'>" + tasks
                + "</target></project>", "UTF-8");
        DefaultLogger logger = new DefaultLogger();
        // At info level, verbose messages stay out of _log.
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new PrintStream(_log, true));
        logger.setErrorPrintStream(new PrintStream(_log, true));
        Project project = new Project();
        project.addBuildListener(logger);
        project.init();
        // Relative directories in the task XML resolve against the temporary folder.
        project.setBasedir(_folder.getRoot().getPath());
        // Only "on" is set, and the if and unless tests rely on "off" staying unset.
        project.setProperty("on", "true");
        // Top-level taskdefs and typedefs run while the file is parsed, before target t executes.
        ProjectHelper.configureProject(project, file("build.xml"));
        project.executeTarget("t");
    }

    /**
     * Passes only if the run throws a BuildException whose message contains the fragment.
     */
    private void assertBuildFails(String tasks, String message) throws IOException {
        try {
            run(tasks);
            fail("the build did not fail");
        } catch (BuildException exp) {
            assertTrue(exp.getMessage(), exp.getMessage().contains(message));
        }
    }
}
