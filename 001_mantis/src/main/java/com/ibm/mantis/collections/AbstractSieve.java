package com.ibm.mantis.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The abstract implementation of the {@link Sieve} interface. This class
 * provides many of the core machinery needed to build a fully functional
 * collection. Decendant classes should only need to worry about creating the
 * buckets. The buckets actually store the data.
 * 
 * @param <E>
 *            The type of items stored in buckets.
 */
abstract public class AbstractSieve<E> implements Sieve<E> {
	/**
	 * One bucket per key. Buckets are created on first use and stay in the map until clear(), even
	 * once emptied.
	 */
	private Map<Object, Bucket<E>> _bucketMap = new HashMap<Object, Bucket<E>>();
	private BucketClassifier<E> _classifier;

	/**
	 * Create an instance of the Sieve with a default classifier. The default
	 * classifer uses the class's name as the bucket key.
	 */
	public AbstractSieve() {
		this(new ClassBucketClassifier<E>());
	}

	/**
	 * Create an instance of the Sieve with a user provided classifier.
	 * 
	 * @param classifier
	 *            the classifier used to select a bucket for each element added
	 *            to the sieve
	 */
	protected AbstractSieve(BucketClassifier<E> classifier) {
		_classifier = classifier;
	}

	public Bucket<E> getBucket(Object key) {
		return _bucketMap.get(key);
	}

	public void clearBucket(Object key) {
		Bucket<E> bucket = getBucket(key);
		if (bucket != null) {
			bucket.clear();
		}
	}

	public Collection<Bucket<E>> getBuckets() {
		// This is a live view of the map values, so later changes to the sieve show through it.
		return _bucketMap.values();
	}

	public Set<?> getBucketKeys() {
		return _bucketMap.keySet();
	}

	public boolean merge(Sieve<? extends E> right) {
		// Only the classifier classes are compared, so two instances of one class with different
		// settings still merge.
		if (!_classifier.getClass().equals(
				right.getBucketClassifier().getClass())) {
			throw new IllegalArgumentException("BucketClassifier mismatch");
		}

		boolean result = true;

		Bucket<E> leftBucket;
		for (Bucket<? extends E> rightBucket : right.getBuckets()) {
			// The other sieve's keys are reused as they are, so both classifiers must produce
			// equal keys for the same element.
			leftBucket = getBucket(rightBucket.getKey());
			if (leftBucket == null) {
				leftBucket = createBucket(rightBucket.getKey());
				_bucketMap.put(leftBucket.getKey(), leftBucket);
			}
			// The result is true only if every bucket's addAll reported a change; merging an empty
			// sieve yields true.
			result &= leftBucket.addAll(rightBucket);
		}

		return result;
	}

	public BucketClassifier<E> getBucketClassifier() {
		return _classifier;
	}

	public boolean add(E o) {
		Object key = _classifier.getBucketKey(o);
		Bucket<E> bucket = getBucket(key);
		if (bucket == null) {
			bucket = createBucket(key);
			_bucketMap.put(key, bucket);
		}
		return bucket.add(o);
	}

	public boolean addAll(Collection<? extends E> c) {
		boolean result = true;
		// Each element is routed through add. An empty collection yields true, and any rejected
		// element, such as a SetBucket duplicate, makes the result false.
		for (E e : c) {
			result &= add(e);
		}
		return result;
	}

	public boolean addAll(Sieve<? extends E> c) {
		return merge(c);
	}

	public void clear() {
		_bucketMap.clear();
	}

	@SuppressWarnings("unchecked")
	public boolean contains(Object o) {
		Object key = _classifier.getBucketKey((E) o);
		Bucket<E> bucket = getBucket(key);
		if (bucket == null) {
			return false;
		}
		return bucket.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		boolean result = true;
		Iterator<?> iterator = c.iterator();
		// The loop stops at the first element not found.
		while (result && iterator.hasNext()) {
			result &= contains(iterator.next());
		}
		return result;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Iterating over a <code>Sieve</code> is equivalent to iterating over the
	 * it's buckets and then over each bucket's elements (which is how this
	 * iterator works internally).
	 * 
	 * This fail fast implementation of an iterator will fail if the underlying
	 * Sieve changes while it is being iterated.
	 */
	public Iterator<E> iterator() {
		return new SieveIterator();
	}

	@SuppressWarnings("unchecked")
	public boolean remove(Object o) {
		Object key = _classifier.getBucketKey((E) o);
		Bucket<E> bucket = getBucket(key);
		if (bucket == null) {
			return false;
		}
		return bucket.remove(o);
	}

	public boolean removeAll(Collection<?> c) {
		boolean result = false;
		// Removal goes through the sieve iterator so each element is taken from its owning bucket;
		// buckets emptied this way remain in the map.
		Iterator<E> iterator = iterator();
		while (iterator.hasNext()) {
			if (c.contains(iterator.next())) {
				iterator.remove();
				result = true;
			}
		}
		return result;
	}

	public boolean retainAll(Collection<?> c) {
		boolean result = false;
		for (Bucket<E> bucket : getBuckets()) {
			result |= bucket.retainAll(c);
		}
		return result;
	}

	public int size() {
		int result = 0;
		for (Bucket<E> bucket : getBuckets()) {
			result += bucket.size();
		}
		return result;
	}

	/**
	 * The current implementation creates a proxy to which the call is then
	 * delegated. It should be possible to perform this operation directly on
	 * the underlying Buckets, but the way Java implements Collection.toArray()
	 * makes this a 'tricky' function to implement.
	 */
	public Object[] toArray() {
		// The array is sized exactly, so ArrayList.toArray fills and returns this array instead of
		// allocating a new one.
		return toArray(new Object[size()]);
	}

	/**
	 * The current implementation creates a proxy to which the call is then
	 * delegated. It should be possible to perform this operation directly on
	 * the underlying Buckets, but the way Java implements Collection.toArray()
	 * makes this a 'tricky' function to implement.
	 */
	public <T> T[] toArray(T[] a) {
		List<E> result = new ArrayList<E>();
		for (Bucket<E> bucket : getBuckets()) {
			result.addAll(bucket);
		}
		return result.toArray(a);
	}

	/**
	 * The default implementation will print the contents of every bucket in
	 * this Sieve. If the contents of this sieve are large, you should probably
	 * override this function to provide a less verbose implementation.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getClass().getName());
		result.append("\ntotal buckets: ");
		result.append(_bucketMap.keySet().size());
		result.append("\ntotal entries: ");
		result.append(size());
		for (Bucket<E> bucket : getBuckets()) {
			result.append('\n').append(bucket);
		}
		return result.toString();
	}

	/**
	 * Creat an empty bucket.
	 * 
	 * @param key
	 *            the key value associatate with the bucket
	 * @return an empty bucket, best intended for filling through
	 *         {@code addAll(Collection)} methods.
	 */
	abstract protected Bucket<E> createBucket(Object key);

	/**
	 * This fail fast implementation of an iterator will fail if the underlying
	 * Sieve changes while it is being iterated.
	 */
	private class SieveIterator implements Iterator<E> {
		private Iterator<Bucket<E>> _buckets;
		private Iterator<E> _current;
		private Iterator<E> _last;

		public SieveIterator() {
			// _current stays null only when there are no buckets at all.
			_buckets = _bucketMap.values().iterator();
			if (_buckets.hasNext()) {
				_current = _buckets.next().iterator();
			}
			_last = _current;
		}

		/**
		 * The next call may be quite slow if the Sieve has many empty Buckets.
		 */
		public boolean hasNext() {
			if (_current == null) {
				return false;
			}

			if (_current.hasNext()) {
				return true;
			}

			// Empty buckets are skipped; when all remaining buckets are empty, this ends on the
			// last one and reports false.
			while (!_current.hasNext() && _buckets.hasNext()) {
				_current = _buckets.next().iterator();
			}

			return _current.hasNext();
		}

		public E next() {
			// advance to the next non-empty bucket when the current one is used up
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			_last = _current;
			return _current.next();
		}

		public void remove() {
			// hasNext may already have moved _current to a later bucket, so the element last
			// returned is removed through the iterator that returned it.
			_last.remove();
		}

	}

	/**
	 * The default bucket classifier, uses the classes name as the 'magic' key.
	 * 
	 * @param <F>
	 *            the type of the Sieve
	 */
	protected static class ClassBucketClassifier<F> implements
			BucketClassifier<F> {
		public Object getBucketKey(Object o) {
			// Null elements get their own bucket under the key "null".
			if (o == null) {
				return "null";
			}
			return o.getClass().getName();
		}
	}
}
