/*
 * Holds one node's data, the keys it depends on, and the preorder and postorder numbers that
 * Graph's depth-first search writes; -1 means not yet visited. Subclasses decide whether it is a
 * chokepoint.
 */
package com.ibm.mantis.graph;

import java.util.HashSet;
import java.util.Set;

public abstract class GraphEntry<E>
{
    private E _data;
    private Set<E> _dependencies;
    private int _preorder, _postorder;

    protected GraphEntry(E data)
    {
        _data = data;
        // A set, so adding a key twice needs only one removal.
        _dependencies = new HashSet<E>();
        _preorder = -1;
        _postorder = -1;
    }

    @Deprecated
    public E getName()
    {
        return getData();
    }

    public E getData()
    {
        return _data;
    }

    public void addDependency(E name)
    {
        _dependencies.add(name);
    }

    public void removeDependency(E name)
    {
        _dependencies.remove(name);
    }

    public Set<E> getDependencies()
    {
        // Returns the live set, which Graph reads and edits through.
        return _dependencies;
    }

    public boolean isReady()
    {
        return getDependencies().isEmpty();
    }

    /**
     * True makes getReadyEntry hand this entry out alone.
     */
    public abstract boolean isChokepoint();

    @Override
    public String toString()
    {
        return getData().toString();
    }

    int getPostorder()
    {
        return _postorder;
    }

    void setPostorder(int postorder)
    {
        _postorder = postorder;
    }

    int getPreorder()
    {
        return _preorder;
    }

    void setPreorder(int preorder)
    {
        _preorder = preorder;
    }

}
