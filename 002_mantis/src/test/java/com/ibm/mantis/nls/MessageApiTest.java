/*
 * Tests MessageFile ordering of triplets read from a test file, when a MessageTriplet is valid and
 * how its ID is split, and that NLSVersionHelper finds an embedded version.
 */
package com.ibm.mantis.nls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Test;

public class MessageApiTest {

    @Test
    public void tripletsSortByKeyOrByID() throws IOException {
        // keys are 1 to 256 and IDs J2CA0001I to J2CA0256I, so the two orders differ
        MessageFile file = new MessageFile(new File("tests/nlsprops/j2c/J2CAMessages.nlsprops"));
        List<MessageTriplet> byKey = file.getTripletByKey();
        List<MessageTriplet> byID = file.getTripletByID();
        // Keys sort as text, so "10" comes right after "1". Sorting by ID puts J2CA0002I second.
        assertEquals("10", byKey.get(1).getKey());
        assertEquals("J2CA0010I", byKey.get(1).getID());
        assertEquals("J2CA0002I", byID.get(1).getID());
        assertEquals(256, byID.size());
    }

    @Test
    public void tripletIsValidOnlyWithAllItsParts() {
        // A triplet that lacks its explanation or its user action is not valid.
        assertFalse(new MessageTriplet("k", "ADMA0001I: x", null, "u").isValid());
        assertFalse(new MessageTriplet("k", "ADMA0001I: x", "e", null).isValid());

        // "ADMA001I" has only three digits, so no ID is found, and getID and getBaseID both return
        // null.
        MessageTriplet noID = new MessageTriplet("k", "ADMA001I: x", "e", "u");
        assertFalse(noID.isValid());
        assertNull(noID.getID());
        assertNull(noID.getBaseID());

        MessageTriplet triplet = new MessageTriplet("k", "ADMA0001W: x", "e", "u");
        assertTrue(triplet.isValid());
        // The component is the letters before the digits, and the severity is the letter after
        // them.
        assertEquals("ADMA", triplet.getComponent());
        assertEquals("W", triplet.getSeverity());
    }

    @Test
    public void versionHelperReadsTheEmbeddedVersion() {
        // The version must be three numbers joined by dots.
        assertTrue(new NLSVersionHelper().getVersion().matches("\\d+\\.\\d+\\.\\d+"));
    }
}
