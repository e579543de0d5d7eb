package com.ibm.mantis.collections;

/**
 * Each Sieve has an associated classifier. The classifier is responsible for
 * taking an element of a {@link Sieve} and generating the appropriate unique
 * {@link Bucket} key. This key is ultimately used by the {@link Sieve} to
 * determine where to place the object.
 */
public interface BucketClassifier<E> {
	/**
	 * Generate a key for the bucket into which the provided object should be
	 * placed.
	 * 
	 * @param o
	 *            the object to be tested
	 * @return a key object that identifies the bucket
	 */
	public Object getBucketKey(E o);
}
