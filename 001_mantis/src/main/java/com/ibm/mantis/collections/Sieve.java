package com.ibm.mantis.collections;

import java.util.Collection;
import java.util.Set;

/**
 * The Sieve is a special kind of Collection in that it partitions the objects
 * it holds into {@link Bucket}s; where each {@link Bucket} holds a collection
 * of objects that share a common characteristic. The characteristic used to
 * organize (or associate objects to) a bucket is determined by the Sieve's
 * {@link BucketClassifier}.
 * <p>
 * In addition to the standard {@link Collection} operations, the Sieve exposes
 * functions for dealing with its buckets (directly and collectively) and merges
 * of other Sieves.
 * 
 * @param <E>
 *            the type of items stored in the buckets
 */
public interface Sieve<E> extends Collection<E> {
	/**
	 * Get a bucket associated with the provided key. If no such bucket exists
	 * or the key does not directly map to an entry in the Sieve then
	 * <code>null</code> is returned. Each Bucket has exactly one associated
	 * key. Each Sieve will only hold one Bucket per key.
	 * 
	 * @param key
	 *            the key to lookup
	 * @return the bucket instance associated with the key, or null if no such
	 *         bucket exists
	 */
	public Bucket<E> getBucket(Object key);

	/**
	 * Remove all the items of a Bucket that is mapped to this key. If a Bucket
	 * does not exist does nothing.
	 * 
	 * @param key
	 *            the key mapping to the bucket
	 */
	public void clearBucket(Object key);

	/**
	 * Get all the Buckets managed by this Sieve. The standard iterator has a
	 * remove() method, but this method should not be used since removing a
	 * single bucket could lead to mutliple objects not being filtered into the
	 * Sieve.
	 * 
	 * @return a collection of Bucket objects managed by this Sieve
	 */
	public Collection<Bucket<E>> getBuckets();
	
	/**
	 * Return the <i>keys</i> associated with each of the Sieve's buckets.
	 * 
	 * @return a {@link Set} of the keys associated with each bucket in the
	 * Sieve -- the set may be empty.
	 */
	public Set<?> getBucketKeys();

	/**
	 * Merge a Sieve into the this one. This merge takes place as follows:
	 * <ul>
	 * <li>
	 * If the {@link BucketClassifier}s of the merged Sieves are different
	 * classes an {@link IllegalArgumentException} is thrown.
	 * </li>
	 * <li>
	 * Any buckets in the supplied Sieve that do not exist in this Sieve are
	 * added.
	 * </li>
	 * <li>
	 * Any buckets that are not exclusive to either of the Sieves being merged
	 * have their contents added to to the corresponding buckets.
	 * </li>
	 * </ul>
	 * 
	 * @param c
	 *            the sieve to merge into this one
	 * @return true if every bucket's addAll reported a change
	 */
	public boolean merge(Sieve<? extends E> c);

	/**
	 * Get this Sieve's BucketClassifier. The primary purpose of this function
	 * is to enable the merge() function. Using this call you can determine if
	 * two Sieves use compatible BucketClassifiers then perform the merge.
	 * 
	 * @return The BucketClassifier used by this Sieve.
	 */
	public BucketClassifier<E> getBucketClassifier();

	/**
	 * Adds all the content of a Sieve. The standard behaviour
	 * {@link Sieve#merge(Sieve)} will be performed for collections of type
	 * {@link Sieve} when calling this function.
	 * <p>
	 * The {@link Sieve#merge(Sieve)} function is the more appropriately named call
	 * for this functionality.
	 * 
	 * @param sieve
	 *            the sieve to add
	 */
	public boolean addAll(Sieve<? extends E> sieve);
}
