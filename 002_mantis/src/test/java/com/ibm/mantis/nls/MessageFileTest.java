/*
 * JUnit tests that build MessageFile instances from fixture files under tests/nlsprops, resolved
 * against the working directory, and check loading, triplet filtering, parsed metadata and
 * property access. Each test loads its own file, so the tests share no state and can run in any
 * order.
 */
package com.ibm.mantis.nls;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Set;

import junit.framework.TestCase;

public class MessageFileTest extends TestCase {

    public MessageFileTest(String name) {
        super(name);
    }

    /**
     * Iterates through all files in the "tests/nlsprops" directory, attempts
     * to load each of them, and fails if there are exceptions.
     */
    public void testStress() {
        // This is a breadth-first walk: directories enqueue their children, and every other entry
        // is loaded. If tests/nlsprops is missing, it is opened as a file, FileNotFoundException
        // is thrown, and the test fails with that path.
        LinkedList<File> queue = new LinkedList<File>();
        queue.addLast(new File("tests/nlsprops"));

        while (!queue.isEmpty()) {
            File current = queue.removeFirst();

            if (current.isDirectory()) {
                for (File child : current.listFiles()) {
                    queue.addLast(child);
                }
            } else {
                try {
                    new MessageFile(current);
                } catch (IOException exp) {
                    // Only an IOException becomes a failure naming the file; runtime exceptions
                    // from parsing propagate and are reported as errors.
                    fail(current.getAbsolutePath());
                }
            }
        }
    }

    public void testValidOrNull() throws IOException {
        MessageFile file = getMessageFile("admin.appmgmt/AppDeploymentMessages.nlsprops");

        // A key can exist without yielding a triplet. ADMA0508I is a property, yet getTriplet
        // returns null. ADMA0508E has explanation and useraction companions but no message key, so
        // no triplet is built from it.
        assertNull(file.getTriplet("ADMA0508E"));
        assertNull(file.getTriplet("ADMA0508I"));
        assertTrue(file.getTriplet("ADMA5016I").isValid());

        assertTrue(file.containsKey("ADMA0508I"));
        assertFalse(file.containsKey("ADMA0508E"));
        assertTrue(file.containsKey("ADMA0508E.explanation"));
        assertTrue(file.containsKey("ADMA0508E.useraction"));
    }

    public void testMetadata() throws IOException {
        MessageFile file = getMessageFile("admin.appmgmt/BindEarCmd.nlsprops");

        // These values come from metadata comment lines matched by METAPATTERN, not from
        // properties. VAR means the NLS_MESSAGEFORMAT_VAR marker was found.
        assertEquals("SERV1/ws/code/admin.appmgmt/src/com/ibm/ws/management/resources/BindEarCmd.nlsprops", file.getSourcePath());
        assertTrue(file.isMessageFile());
        assertEquals("UNICODE", file.getEncoding());
        assertEquals(MessageFile.MessageFormat.VAR, file.getFormat());

        Set<String> prefixes = file.getComponentPrefixes();

        assertEquals(1, prefixes.size());
        assertTrue(prefixes.contains("BNDE"));
        assertEquals("WebSphere Management Subsystem", file.getComponentDescription("BNDE"));
    }

    public void testMultiplePrefixes() throws IOException {
        MessageFile file = getMessageFile("resources/seriousMessages.nlsprops");

        Set<String> prefixes = file.getComponentPrefixes();

        // COMPONENTPREFIX values are split on blanks and collected into a set, so a repeated
        // prefix counts once.
        assertEquals(4, prefixes.size());
        assertTrue(prefixes.contains("WTRN"));
        assertTrue(prefixes.contains("NMSV"));
        assertTrue(prefixes.contains("PLGN"));
        assertTrue(prefixes.contains("SRVE"));

        assertEquals("JNDI Name Services", file.getComponentDescription("NMSV"));
        assertEquals("Webserver Plugins and Native Code", file.getComponentDescription("PLGN"));
        assertEquals("Servlet Engine", file.getComponentDescription("SRVE"));
        assertEquals("WebSphere Transactions", file.getComponentDescription("WTRN"));
    }

    public void testWhitespace() throws IOException {
        MessageFile file = getMessageFile("webservices/enablerMessages.nlsprops");

        String property = file.getProperty("enabler.usage_syntax");
        // Triplets are keyed by the property key, not the parsed ID. The stored message is the
        // trimmed value, so equality here means this value has no surrounding whitespace.
        MessageTriplet triplet = file.getTriplet("enabler.usage_syntax");

        assertNotNull(triplet);
        assertEquals(property, triplet.getMessage());
    }

    public void testJ2C() throws IOException {
        MessageFile file = getMessageFile("j2c/J2CAMessages.nlsprops");

        assertTrue(file.isMessageFileSet());
        assertTrue(file.isMessageFile());
        assertEquals(256, file.getTriplets().size());
    }

    private File getFile(String path) {
        return new File("tests/nlsprops", path);
    }

    private MessageFile getMessageFile(String path) throws IOException {
        return new MessageFile(getFile(path));
    }
}
