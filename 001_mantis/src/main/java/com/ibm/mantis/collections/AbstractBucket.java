package com.ibm.mantis.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * The abstract implementation of a Bucket that is backed up by a collection of
 * elements.
 * 
 * @param <E>
 *            The type of the items stored in the Bucket.
 */
public abstract class AbstractBucket<E> implements Bucket<E> {
	protected Object _key;
	/**
	 * Every Collection call below delegates to this container, so its type decides ordering,
	 * duplicates and null handling.
	 */
	protected Collection<E> _bucket;

	/**
	 * Creates a new bucket with an assigned key and a storage container.
	 * 
	 * @param key
	 *            A key associated with this bucket
	 * @param bucket
	 *            A collection used to backup this bucket
	 */
	protected AbstractBucket(Object key, Collection<E> bucket) {
		_key = key;
		_bucket = bucket;
	}

	@Override
	public Object getKey() {
		return _key;
	}

	@Override
	public boolean add(E o) {
		return _bucket.add(o);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		return _bucket.addAll(c);
	}

	@Override
	public void clear() {
		_bucket.clear();
	}

	@Override
	public boolean contains(Object o) {
		return _bucket.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return _bucket.containsAll(c);
	}

	@Override
	public boolean equals(Object obj) {
		return _bucket.equals(obj);
	}

	@Override
	public int hashCode() {
		return _bucket.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return _bucket.isEmpty();
	}

	@Override
	public Iterator<E> iterator() {
		return _bucket.iterator();
	}

	@Override
	public boolean remove(Object o) {
		return _bucket.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return _bucket.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return _bucket.retainAll(c);
	}

	@Override
	public int size() {
		return _bucket.size();
	}

	@Override
	public Object[] toArray() {
		return _bucket.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return _bucket.toArray(a);
	}

	/**
	 * The default implementation dumps all items stored in this bucket. If the
	 * number of elements in this bucket is very large, you should probably
	 * override this function to only print out the first few elements
	 * ('peek').
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getClass().getName());
		result.append("\nkey: ");
		result.append(getKey());
		result.append("\ntotal entries: ");
		result.append(size());
		// Every element is appended, one per line, so the output grows with the bucket size.
		for (E next : this) {
			result.append("\n  ").append(next);
		}
		return result.toString();
	}

	/**
	 * The comparison first checks to see if the keys associated with each
	 * bucket have natural order. If not then bucket size is used instead.
	 */
	@Override
	public int compareTo(Bucket<E> o) {
		if (o == this) {
			return 0;
		}

		// A Comparable key decides the order; the other bucket's key must then suit this key's
		// compareTo, or the raw call throws ClassCastException.
		if (getKey() instanceof Comparable<?>) {
			return ((Comparable)getKey()).compareTo(o.getKey());
		}

		// Otherwise the size difference decides: 3 entries against 5 gives -2.
		return size() - o.size();
	}
}
