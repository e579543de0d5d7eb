package com.ibm.mantis.collections;

/**
 * A Pair allows a developer to package two elements/objects.
 * 
 * @param <F>
 *            the type of the first element
 * @param <S>
 *            the type of the second element
 */
public class Pair<F, S> {
	private F _first;
	private S _second;

	/**
	 * Create an empty pair. The actual elements can then be assigned using
	 * {@link #setFirst(Object)} and {@link #setSecond(Object)}.
	 */
	public Pair() {
		this(null, null);
	}

	/**
	 * Create a pair with the given elements
	 */
	public Pair(F first, S second) {
		_first = first;
		_second = second;
	}

	public F getFirst() {
		return _first;
	}

	public void setFirst(F first) {
		_first = first;
	}

	public S getSecond() {
		return _second;
	}

	public void setSecond(S second) {
		_second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		try {
			// The generic cast is unchecked; only non-Pair objects raise ClassCastException.
			return equals((Pair<F, S>) o);
		} catch (ClassCastException exp) {
			return false;
		}
	}

	public boolean equals(Pair<F, S> p) {
		if (this == p) {
			return true;
		}

		if (p == null) {
			return false;
		}

		// Both elements must be non-null here and in hashCode, since each is dereferenced
		// directly.
		if (!getFirst().equals(p.getFirst())) {
			return false;
		}

		if (!getSecond().equals(p.getSecond())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A first hash of 2 and a second hash of 5 give 2 * 37 + 5 = 79.
		return _first.hashCode() * 37 + _second.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getFirst());
		result.append(' ');
		result.append(getSecond());
		return result.toString();
	}
}
