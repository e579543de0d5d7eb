package com.ibm.mantis.collections;

import java.util.Collection;

/**
 * The bucket is the actual store for objects that have been subjected to the
 * Sieve's bucket classifier.
 * 
 * @param <E>
 *            The type of items stored in the bucket.
 */
public interface Bucket<E> extends Collection<E>, Comparable<Bucket<E>> {
	/**
	 * Get the key associated with this bucket.
	 * 
	 * @return the bucket's key
	 */
	public Object getKey();
}
