/*
 * Adds positional List operations to a bucket whose store is the ArrayList made in the
 * constructor. Each index method gets that store through getBackingList and delegates to it, while
 * the inherited Collection methods use the same store, so both views share one ordered sequence.
 */
package com.ibm.mantis.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * A ListBucket is a bucket backed by an {@link ArrayList}.
 * 
 */
public class ListBucket<E> extends AbstractBucket<E> implements List<E> {
	public ListBucket(Object key) {
		super(key, new ArrayList<E>());
	}

	public void add(int index, E element) {
		getBackingList().add(index, element);
	}

	public boolean addAll(int index, Collection<? extends E> c) {
		return getBackingList().addAll(index, c);
	}

	public E get(int index) {
		return getBackingList().get(index);
	}

	public int indexOf(Object o) {
		return getBackingList().indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return getBackingList().lastIndexOf(o);
	}

	public ListIterator<E> listIterator() {
		return getBackingList().listIterator();
	}

	public ListIterator<E> listIterator(int index) {
		return getBackingList().listIterator(index);
	}

	/**
	 * Removes by position; the inherited remove(Object) removes by equality. With Integer
	 * elements, remove(2) selects this overload and drops the third item.
	 */
	public E remove(int index) {
		return getBackingList().remove(index);
	}

	public E set(int index, E element) {
		return getBackingList().set(index, element);
	}

	public List<E> subList(int fromIndex, int toIndex) {
		return getBackingList().subList(fromIndex, toIndex);
	}

	/**
	 * The cast holds only while _bucket is a List, as the constructor sets it; storing a non-List
	 * there would make every index method throw ClassCastException.
	 */
	protected List<E> getBackingList() {
		return (List<E>) _bucket;
	}
}
