package com.ibm.mantis.collections;

import java.util.HashSet;
import java.util.Set;

/**
 * A Bucket backed by a HashSet. This bucket will only hold objects that
 * satisfy the uniquness requirements imposed by the HashSet implementation.
 * 
 */
public class SetBucket<E> extends AbstractBucket<E> implements Set<E> {
	public SetBucket(Object key) {
		// Duplicates by equals and hashCode are dropped, and add then returns false.
		super(key, new HashSet<E>());
	}
}
