/*
 * Tests ListSieve by adding, looking up, removing, retaining, iterating, merging and clearing
 * buckets, with a classifier that keys strings by their first letter. It also checks that
 * ListBucket keeps duplicates and SetBucket drops them, how buckets compare, and value equality,
 * hashing and text of Pair and Triplet.
 */
package com.ibm.mantis.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionsTest {

    static class FirstLetter implements BucketClassifier<String> {
        /**
         * Returns the first character as a one-letter string, so "apple" and "avocado" share
         * bucket "a". An empty string throws StringIndexOutOfBoundsException here.
         */
        public Object getBucketKey(String s) {
            return s.substring(0, 1);
        }
    }

    /**
     * Builds a sieve with FirstLetter and adds the items in argument order.
     */
    private static ListSieve<String> sieve(String... items) {
        ListSieve<String> result = new ListSieve<String>(new FirstLetter());
        result.addAll(Arrays.asList(items));
        return result;
    }

    @Test
    public void sieveSortsElementsIntoBuckets() {
        ListSieve<String> sieve = sieve("apple", "avocado", "banana", "cherry", "cherry");
        // The size is 5 because the two "cherry" entries count separately.
        assertEquals(5, sieve.size());
        assertEquals(new HashSet<String>(Arrays.asList("a", "b", "c")), sieve.getBucketKeys());
        assertEquals(3, sieve.getBuckets().size());
        assertEquals(Arrays.asList("apple", "avocado"), sieve.getBucket("a"));
        assertTrue(sieve.contains("banana"));
        assertFalse(sieve.contains("blueberry"));
        // No "d" bucket exists, and contains returns false instead of failing.
        assertFalse(sieve.contains("date"));

        assertTrue(sieve.remove("banana"));
        assertFalse(sieve.remove("banana"));
        // Removing one "cherry" through removeAll takes out both copies, which leaves only bucket
        // "a".
        assertTrue(sieve.removeAll(Arrays.asList("cherry")));
        assertEquals(Arrays.asList("apple", "avocado"), Arrays.asList(sieve.toArray()));

        sieve.addAll(Arrays.asList("blueberry", "cherry"));
        // The sieve holds apple, avocado, blueberry and cherry, so dropping apple makes retainAll
        // return true. On an empty sieve nothing changes, so it returns false.
        assertTrue(sieve.retainAll(Arrays.asList("avocado", "blueberry", "cherry")));
        assertFalse(new ListSieve<String>(new FirstLetter()).retainAll(Arrays.asList("avocado")));
        for (Iterator<String> i = sieve.iterator(); i.hasNext();) {
            if (i.next().startsWith("b")) {
                // The iterator's remove takes blueberry out of its bucket in the sieve.
                i.remove();
            }
        }
        List<String> left = new ArrayList<String>(sieve);
        // The copy is sorted so the check does not depend on the order in which buckets are
        // iterated.
        Collections.sort(left);
        assertEquals(Arrays.asList("avocado", "cherry"), left);

        sieve.clearBucket("a");
        // A cleared bucket comes back empty, not null.
        assertTrue(sieve.getBucket("a").isEmpty());
        assertEquals(1, sieve.size());
        sieve.clearBucket("c");
        assertTrue(sieve.isEmpty());
    }

    @Test
    public void mergeAddsTheOtherSievesBuckets() {
        ListSieve<String> sieve = sieve("apple", "banana");
        // merge returns true when elements were added, and addAll also accepts another sieve.
        assertTrue(sieve.merge(sieve("avocado", "cherry")));
        assertTrue(sieve.addAll(sieve("blueberry")));
        // Merged elements are appended after those already in each bucket.
        assertEquals(Arrays.asList("apple", "avocado"), sieve.getBucket("a"));
        assertEquals(Arrays.asList("banana", "blueberry"), sieve.getBucket("b"));
        assertEquals(Arrays.asList("cherry"), sieve.getBucket("c"));

        try {
            // This classifier keys the same way as FirstLetter but is another class. merge rejects
            // it with IllegalArgumentException, and the sieve keeps all 5 elements.
            sieve.merge(new ListSieve<String>(new BucketClassifier<String>() {
                public Object getBucketKey(String s) {
                    return s.substring(0, 1);
                }
            }));
            fail("a classifier of another class was merged");
        } catch (IllegalArgumentException expected) {
            assertEquals(5, sieve.size());
        }
    }

    @Test
    public void listBucketKeepsDuplicatesAndSetBucketDropsThem() {
        ListBucket<String> list = new ListBucket<String>("k");
        SetBucket<String> set = new SetBucket<String>("k");
        for (String s : new String[] { "x", "y", "x" }) {
            list.add(s);
            set.add(s);
        }
        assertEquals(Arrays.asList("x", "y", "x"), list);
        assertEquals(2, list.lastIndexOf("x"));
        assertEquals("y", list.remove(1));
        // The hash code equals that of a plain List with the same elements, here x, x after y was
        // removed by index.
        assertEquals(Arrays.asList("x", "x").hashCode(), list.hashCode());
        assertEquals(new HashSet<String>(Arrays.asList("x", "y")), set);
        assertFalse(set.add("y"));
        // The text is the class name, a key line, the entry count, then each entry indented by two
        // spaces. Lines are joined by newlines, with none at the end.
        assertEquals("com.ibm.mantis.collections.ListBucket\nkey: k\ntotal entries: 2\n  x\n  x", list.toString());
    }

    @Test
    public void bucketsOrderByComparableKeyElseBySize() {
        ListBucket<String> a = new ListBucket<String>("a");
        a.add("1");
        // String keys compare by value, so "a" sorts before "b" even though bucket a holds more
        // entries.
        assertTrue(a.compareTo(new ListBucket<String>("b")) < 0);

        // Plain Object keys are not Comparable, so the comparison falls back to entry count: 0
        // against 1.
        ListBucket<String> small = new ListBucket<String>(new Object());
        ListBucket<String> large = new ListBucket<String>(new Object());
        large.add("1");
        assertTrue(small.compareTo(large) < 0);
        assertTrue(large.compareTo(small) > 0);
    }

    @Test
    public void pairsAndTripletsCompareByValue() {
        Pair<String, Integer> pair = new Pair<String, Integer>("a", 1);
        assertEquals(new Pair<String, Integer>("a", 1), pair);
        assertEquals(new Pair<String, Integer>("a", 1).hashCode(), pair.hashCode());
        assertFalse(pair.equals(new Pair<String, Integer>("a", 2)));
        // A String whose text matches the pair's toString is still not equal to the pair.
        assertFalse(pair.equals((Object) "a 1"));
        assertEquals("a 1", pair.toString());

        Triplet<String, Integer, Boolean> triplet = new Triplet<String, Integer, Boolean>("a", 1, true);
        assertEquals(new Triplet<String, Integer, Boolean>("a", 1, true), triplet);
        assertEquals(new Triplet<String, Integer, Boolean>("a", 1, true).hashCode(), triplet.hashCode());
        assertFalse(triplet.equals(new Triplet<String, Integer, Boolean>("a", 1, false)));
        assertFalse(triplet.equals((Object) pair));
        assertEquals("a 1 true", triplet.toString());
    }
}
