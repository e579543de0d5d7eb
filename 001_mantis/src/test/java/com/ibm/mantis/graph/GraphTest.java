/*
 * Tests Graph through a Steps subclass whose entries are Step objects with a chokepoint flag. It
 * covers topologicalSort, the cycleCheck message, failure when no entry can become ready, how
 * getReadyEntry hands out entries around a chokepoint, and dependency lookup and ready phases.
 * build gives a diamond: package needs test and docs, and both need compile.
 */
package com.ibm.mantis.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mantis.graph.exception.CyclicDependencyException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class GraphTest {

    static class Step extends GraphEntry<String> {
        /**
         * When true, this entry is handed out only while no other entry is out.
         */
        private final boolean _chokepoint;

        Step(String name, boolean chokepoint, String... dependencies) {
            super(name);
            _chokepoint = chokepoint;
            for (String dependency : dependencies) {
                addDependency(dependency);
            }
        }

        public boolean isChokepoint() {
            return _chokepoint;
        }
    }

    static class Steps extends Graph<String> {
        Steps add(String name, boolean chokepoint, String... dependencies) {
            _graph.put(name, new Step(name, chokepoint, dependencies));
            return this;
        }
    }

    private static Steps build() {
        return new Steps().add("package", false, "test", "docs").add("compile", false)
                .add("test", false, "compile").add("docs", false, "compile");
    }

    @Test
    public void topologicalSortGivesReadyLevelsInInsertionOrder() throws CyclicDependencyException {
        Steps graph = build();
        graph.cycleCheck();
        // compile has no dependencies, so it comes first. test and docs become ready together and
        // keep insertion order. The sort empties the graph.
        assertEquals(Arrays.asList("compile", "test", "docs", "package"), graph.topologicalSort());
        assertTrue(graph.isEmpty());
    }

    @Test
    public void cycleCheckNamesTheCycle() {
        try {
            new Steps().add("a", false, "b").add("b", false, "c").add("c", false, "a").cycleCheck();
            fail("no cycle was found");
        } catch (CyclicDependencyException exp) {
            // The message names the entry found first, then the chain in parentheses, ending with
            // a repeated.
            assertEquals("a is involved in a dependency cycle (c, b, a, a)", exp.getMessage());
        }
    }

    /**
     * The timeout makes a sort that never ends fail the test instead of hanging it.
     */
    @Test(timeout = 10000)
    public void topologicalSortFailsWhenNoEntryCanBecomeReady() {
        try {
            // c is sorted out first. a and b each wait on the other, and the message lists the
            // entries left.
            new Steps().add("c", false).add("a", false, "b").add("b", false, "a").topologicalSort();
            fail("the sort of a cycle ended");
        } catch (IllegalStateException expected) {
            assertEquals("no entry of {a, b} can become ready", expected.getMessage());
        }
    }

    @Test
    public void chokepointIsHandedOutAloneOnceEveryEntryOutIsRemoved() {
        Steps graph = new Steps().add("a", false).add("b", false).add("gate", true).add("c", false, "gate");
        // Entries already handed out are not handed out again, so a and then b come out in
        // insertion order.
        assertEquals("a", graph.getReadyEntry());
        assertEquals("b", graph.getReadyEntry());
        // gate has no dependencies, but as a chokepoint it waits while a and b are out, and the
        // call returns null instead of failing.
        assertNull(graph.getReadyEntry());
        graph.removeEntry("a");
        // b is still out, so gate keeps waiting.
        assertNull(graph.getReadyEntry());
        graph.removeEntry("b");
        assertEquals("gate", graph.getReadyEntry());
        // c depends on gate, so nothing is ready until gate is removed.
        assertNull(graph.getReadyEntry());
        graph.removeEntry("gate");
        assertEquals("c", graph.getReadyEntry());
    }

    @Test
    public void phasesAndDependencies() {
        Steps graph = build();
        assertEquals(Collections.singleton("compile"), graph.getDependencies("test"));
        assertEquals(new HashSet<String>(Arrays.asList("test", "docs")), graph.getDependants("compile"));

        Collection<String> phase = graph.getReadyPhase();
        assertEquals(Arrays.asList("compile"), phase);
        // Entries of a phase count as handed out, so a second call is empty until the phase is
        // removed.
        assertTrue(graph.getReadyPhase().isEmpty());
        graph.removePhase(phase);
        // Removing compile makes test and docs ready, in insertion order.
        assertEquals(Arrays.asList("test", "docs"), graph.getReadyPhase());
    }
}
