package com.ibm.mantis.collections;

/**
 * A 3-tuple, Tiple or whatever else you want to each this.
 * 
 * 
 * @param <F>
 *            the first type
 * @param <S>
 *            the second type
 * @param <T>
 *            the third type
 */
public class Triplet<F, S, T> {
	private F _first;
	private S _second;
	private T _third;

	/**
	 * Constructor that does nothing. You can use the setters to populate the
	 * elements.
	 */
	public Triplet() {
		this(null, null, null);
	}

	/**
	 * Constructor which creates a Triplet with the provided elements.
	 */
	public Triplet(F first, S second, T third) {
		_first = first;
		_second = second;
		_third = third;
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

	public T getThird() {
		return _third;
	}

	public void setThird(T third) {
		_third = third;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		try {
			// The generic cast is unchecked; only non-Triplet objects raise ClassCastException.
			return equals((Triplet<F, S, T>) o);
		} catch (ClassCastException exp) {
			return false;
		}
	}

	/**
	 * This overload is picked at compile time when the argument's static type is Triplet;
	 * equals(Object) forwards here.
	 */
	public boolean equals(Triplet<F, S, T> o) {
		if (this == o) {
			return true;
		}

		if (o == null) {
			return false;
		}

		// All three elements must be non-null here and in hashCode, since each is dereferenced
		// directly.
		if (!getFirst().equals(o.getFirst())) {
			return false;
		}

		if (!getSecond().equals(o.getSecond())) {
			return false;
		}

		if (!getThird().equals(o.getThird())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Element hashes 1, 2 and 3 give 37 * (1 + 1) = 74, then 37 * (74 + 2) = 2812, then 37 *
		// (2812 + 3) = 104155.
		int result = 1;
		result = 37 * (result + getFirst().hashCode());
		result = 37 * (result + getSecond().hashCode());
		result = 37 * (result + getThird().hashCode());
		return result;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getFirst());
		result.append(' ');
		result.append(getSecond());
		result.append(' ');
		result.append(getThird());
		return result.toString();
	}
}
