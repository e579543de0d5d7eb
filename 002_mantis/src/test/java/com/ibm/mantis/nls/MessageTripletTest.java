/*
 * Checks that a well-formed message yields a valid triplet whose ID, component, severity and base
 * ID are parsed from its leading identifier.
 */
package com.ibm.mantis.nls;

import junit.framework.TestCase;

public class MessageTripletTest extends TestCase {

    public MessageTripletTest(String name) {
        super(name);
    }

    public void testConstructor() {
        MessageTriplet triplet = new MessageTriplet("error.server.not.found.on.node",
                "CWPMC0004E: Server ''{1}'' on node ''{0}'' is not found.",
                "The cell does not contain a server that has the combined server name and node name that was specified..",
                "Change either the name of a server, the name of the node, or both the server and node names such that the combined server name and node name match a server that is contained in the cell.");

        assertTrue(triplet.isValid());
        // CWPMC0004E splits into the five-character prefix CWPMC, the digits 0004 and severity E;
        // getBaseID drops the last character, giving CWPMC0004.
        assertEquals("CWPMC", triplet.getComponent());
        assertEquals("E", triplet.getSeverity());
        assertEquals("CWPMC0004E", triplet.getID());
        assertEquals("CWPMC0004", triplet.getBaseID());
    }
}
