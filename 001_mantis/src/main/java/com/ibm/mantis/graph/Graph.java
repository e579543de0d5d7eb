/*
 * Keeps entries keyed by their data in insertion order, each holding a set of keys it depends on;
 * an entry is ready once that set is empty. Callers take work with getReadyEntry or getReadyPhase,
 * which record handed-out keys in _distributed so they are not returned twice. They then call
 * removeEntry or removePhase, which drop the key from every remaining dependency set and so make
 * dependants ready. A ready chokepoint is handed out alone, after all other handed-out entries are
 * removed. cycleCheck runs a depth-first search using numbers stored on the entries.
 */
package com.ibm.mantis.graph;

import com.ibm.mantis.graph.exception.CyclicDependencyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAG ordered structure
 */
public abstract class Graph<E>
{

    protected Graph()
    {
    }

    /*
     * Data Structures
     */
    protected Map<E, GraphEntry<E>> _graph = new LinkedHashMap<E, GraphEntry<E>>();
    /**
     * Keys handed out and not yet removed.
     */
    protected Set<E> _distributed = new LinkedHashSet<E>();

    /**
     * Ready chokepoint found by getReadyEntry; it stays set until removeEntry removes that key.
     */
    protected E _chokepoint;

    public boolean isEmpty()
    {
        return _graph.isEmpty();
    }

    public int size()
    {
        return _graph.size();
    }

    @SuppressWarnings("synthetic-access")
    public void cycleCheck() throws CyclicDependencyException
    {
        // A fresh DFS each call; it stops at the first cycle found.
        new DFS().search();
    }

    /**
     * Remove an entry from the graph and from the dependency lists of all remaining entries.
     */
    public void removeEntry(E target)
    {
        // Clearing it lets getReadyEntry go back to scanning entries.
        if (target.equals(_chokepoint))
            _chokepoint = null;

        _graph.remove(target);
        _distributed.remove(target);
        // Dropping the key from each remaining dependency set is what lets dependants become
        // ready.
        for (GraphEntry<E> entry : getEntries())
            entry.removeDependency(target);
    }

    public void removePhase(Collection<E> phaseNames)
    {
        if (phaseNames == null)
            return;
        for (E name : phaseNames)
            removeEntry(name);
    }

    /**
     * Returns one ready entry not yet handed out, or null. Example: A ready, then chokepoint C
     * ready: first call returns A; second finds C, sets _chokepoint and returns null because A is
     * out; after removeEntry(A) it returns C, then null until C is removed.
     */
    public E getReadyEntry()
    {
        if (_chokepoint != null)
        {
            if (!_distributed.isEmpty())
                return null;
            _distributed.add(_chokepoint);
            return _chokepoint;
        }
        for (GraphEntry<E> entry : getEntries())
            if (entry.isReady())
            {
                if (entry.isChokepoint())
                {
                    _chokepoint = entry.getData();
                    // Recurses at most once, since _chokepoint is now set and the first branch is
                    // taken.
                    return getReadyEntry();
                }
                else if (_distributed.contains(entry.getData()))
                    continue;
                else
                {
                    _distributed.add(entry.getData());
                    return entry.getData();
                }
            }
        return null;
    }

    /**
     * Return the phase names that are currently ready and not yet distributed (topological level sequence)
     */
    public Collection<E> getReadyPhase()
    {
        // Chokepoints are not treated specially here; every returned key is marked handed out, so
        // a second call before removal gives an empty list.
        List<E> result = new ArrayList<E>();
        for (GraphEntry<E> entry : getEntries())
            if (entry.isReady() && !_distributed.contains(entry.getData()))
            {
                _distributed.add(entry.getData());
                result.add(entry.getData());
            }
        return result;
    }

    /**
     * Consumes the graph. Each ready level is appended in insertion order and then removed, so the
     * next level becomes ready. Throws IllegalStateException when entries remain but none can
     * become ready: a cycle, a dependency on a missing entry, or an entry handed out and not removed.
     */
    public List<E> topologicalSort()
    {
        List<E> result = new ArrayList<E>();

        // Example: A depends on B, B on nothing; first phase [B], removing B empties A's set,
        // second phase [A], result [B, A].
        while (!_graph.isEmpty())
        {
            Collection<E> phase = getReadyPhase();
            if (phase.isEmpty())
                throw new IllegalStateException("no entry of " + this + " can become ready");
            result.addAll(phase);
            // Remove phase from graph
            removePhase(phase);
        }
        return result;
    }

    public Set<E> getDependencies(E name)
    {
        // Returns the entry's own set, not a copy; an unknown name gives a NullPointerException.
        return getEntry(name).getDependencies();
    }

    /**
     * Return all entries that directly depend on the given entry
     */
    public Set<E> getDependants(E name)
    {
        // The name check excludes an entry that lists itself as a dependency.
        Set<E> result = new HashSet<E>();

        // Determine entries that directly depend on the given name
        for (GraphEntry<E> dependant : getEntries())
            if (!dependant.getData().equals(name) && dependant.getDependencies().contains(name))
                result.add(dependant.getData());

        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder("{");
        Iterator<E> keys = _graph.keySet().iterator();
        while (keys.hasNext())
        {
            result.append(keys.next());
            if (keys.hasNext())
                result.append(", ");
        }
        result.append('}');
        return result.toString();
    }

    protected Collection<GraphEntry<E>> getEntries()
    {
        // A live view of the map, so removals show through at once.
        return _graph.values();
    }

    protected GraphEntry<E> getEntry(E key)
    {
        return _graph.get(key);
    }

    /*
     * Private Classes
     */

    private class DFS
    {
        /**
         * Order in which entries are first entered and finished.
         */
        private int _preCount;
        private int _postCount;
        /**
         * Keys on the current path, most recent first; passed to the exception.
         */
        private LinkedList<E> _stack;

        public DFS()
        {
        }

        public void search() throws CyclicDependencyException
        {
            _preCount = 0;
            _postCount = 0;
            _stack = new LinkedList<E>();
            // Only entries not reached by an earlier traversal start a new one.
            for (GraphEntry<E> entry : getEntries())
                if (entry.getPreorder() == -1)
                    traverse(entry);
        }

        private void traverse(GraphEntry<E> entry) throws CyclicDependencyException
        {
            _stack.addFirst(entry.getData());
            entry.setPreorder(_preCount++);
            for (E dependencyName : entry.getDependencies())
            {
                GraphEntry<E> dependencyEntry = getEntry(dependencyName);
                if (dependencyEntry.getPreorder() == -1)
                    traverse(dependencyEntry);
                else if (dependencyEntry.getPostorder() == -1) // cyclic
                    throw new CyclicDependencyException(dependencyName, _stack);

            }
            // Set before popping, so this entry no longer counts as on the path.
            entry.setPostorder(_postCount++);
            _stack.removeFirst();
        }

    }

}
