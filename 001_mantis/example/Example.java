/*
 * Groups seven fruit names into a ListSieve keyed by word length and prints the result. It then
 * builds four build steps as a Steps graph and prints their topological order. Last, it builds a
 * three-step loop and prints the message of the CyclicDependencyException that cycleCheck throws.
 */
import com.ibm.mantis.collections.BucketClassifier;
import com.ibm.mantis.collections.ListSieve;
import com.ibm.mantis.graph.Graph;
import com.ibm.mantis.graph.GraphEntry;
import com.ibm.mantis.graph.exception.CyclicDependencyException;

import java.util.Arrays;

/**
 * Sorts words into a ListSieve by length, then orders build steps with a Graph.
 * Run after the build: java -cp 001_mantis/target/001_mantis-1.0.0.jar 001_mantis/example/Example.java
 */
public class Example {

    static class ByLength implements BucketClassifier<String> {
        /**
         * The key is the length, boxed as an Integer, so "fig" goes under 3, "pear" and "plum"
         * under 4, and "apple" under 5.
         */
        public Object getBucketKey(String word) {
            return word.length();
        }
    }

    static class Step extends GraphEntry<String> {
        Step(String name, String... dependencies) {
            super(name);
            for (String dependency : dependencies)
                addDependency(dependency);
        }

        public boolean isChokepoint() {
            return false;
        }
    }

    static class Steps extends Graph<String> {
        Steps add(String name, String... dependencies) {
            // Stores a new Step under its name in the inherited _graph and returns this, so that
            // adds can be chained.
            _graph.put(name, new Step(name, dependencies));
            return this;
        }
    }

    public static void main(String[] args) {
        ListSieve<String> sieve = new ListSieve<String>(new ByLength());
        sieve.addAll(Arrays.asList("fig", "pear", "plum", "apple", "kiwi", "lime", "date"));
        System.out.println(sieve);

        // Each add names a step and then the steps it depends on: package waits for test and docs,
        // and both of those wait for compile. GraphTest sorts this same graph to compile, test,
        // docs, package.
        Steps steps = new Steps().add("package", "test", "docs").add("compile").add("test", "compile").add("docs", "compile");
        System.out.println("build order: " + steps.topologicalSort());

        // a needs b, b needs c and c needs a, so no step can start.
        Steps cyclic = new Steps().add("a", "b").add("b", "c").add("c", "a");
        try {
            cyclic.cycleCheck();
        } catch (CyclicDependencyException exp) {
            System.out.println("cycle: " + exp.getMessage());
        }
    }
}
