package com.ibm.mantis.collections;

/**
 * A ListSieve is a {@link Sieve} were the backing buckets are of type
 * {@link ListBucket}.
 * 
 * @param <E>
 *            The type for items that are stored in this Sieve
 */
public class ListSieve<E> extends AbstractSieve<E> {
	public ListSieve(BucketClassifier<E> classifier) {
		super(classifier);
	}

	@Override
	protected Bucket<E> createBucket(Object key) {
		// Every new key gets a ListBucket, so the sieve keeps duplicates.
		return new ListBucket<E>(key);
	}
}
