package org.braranor.mobpascal;

import java.util.Hashtable;

import unnamed.BrowserCallback;

/**
 * Utility per la ricerca di nomi di variabili in uno scope con il controllo
 * degli stessi rispetto ad override
 */
public class Scope {

	/**
	 * Stored lower-cased, like the variable names, so lookups ignore case.
	 */
	private String name;
	private Hashtable variables = new Hashtable();

	public Scope(String name) {
		this.name = name.toLowerCase();
	}

	public final String getName() {
		return name;
	}

	/**
	 * 
	 * @param name
	 *            Nome della variabile
	 * @param type
	 *            Tipo variabile
	 * @throws ParseException
	 *             Se la variabile e' definita piu' di una volta
     */
	public final void declare(String name, String type)
			throws ParseException {
		// put replaces the entry before the check, so after this exception the later type is the
		// one stored.
		if (variables.put(name.toLowerCase(), type) != null) {
			throw new ParseException("Overriding variable " + name
					+ " recorded " + this.name);
		}
	}

	/**
	 * 
	 * @param name
	 *            Nome della variabile
	 * @return Il tipo della variabile
	 * @throws ParseException
	 *             Se la variabile non e' presente
	 */
	public final String lookup(String name) throws ParseException {
		String type;
		// Lookup ignores case. A missing name throws instead of returning null.
		if (null == (type = (String) variables.get(name.toLowerCase()))) {
			throw new ParseException("Variable " + name + " found recorded "
					+ this.name);
		} else {
			return type;
		}
	}

	private Scope() {
	};

	/**
	 * src and dest must hold the same elements in the range on entry. Each level sorts the halves
	 * into the other array, then merges them back into dest. Elements must implement Comparable.
	 */
	private static void mergeSort(Object[] src, Object[] dest,
			int low, int high, int off) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low
						&& ((Comparable) dest[j - 1])
								.compareTo(dest[j]) > 0; j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		low += off;
		high += off;
		// The unsigned shift keeps the midpoint correct even if low + high overflows int.
		int mid = (low + high) >>> 1;
		mergeSort(dest, src, low, mid, -off);
		mergeSort(dest, src, mid, high, -off);

		// If list is already sorted, just copy from src to dest. This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (((Comparable) src[mid - 1]).compareTo(src[mid]) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
			if (q >= high
					|| (p < mid && ((Comparable) src[p])
							.compareTo(src[q]) <= 0)) {
				dest[i] = src[p++];
			} else {
				dest[i] = src[q++];
			}
		}
	}

	/**
	 * Swaps x[a] with x[b].
	 */
	private static void swap(Object x[], int a, int b) {
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	/**
	 * This constant is the minimum size of an array to use merge sort. Below this
	 * size, insertion sort is used
	 */
	private static final int INSERTIONSORT_THRESHOLD = 7;

	/**
	 * Sort the specified array into the ascending order according to the order
	 * induced by the specified BrowserCallback, or the natural order if it is
	 * null.
	 * 
	 * @param arr
	 *            Array to sort
	 * @param comparator
	 *            Used to determine the order of the elements.
	 */
	public static void sortBy(Object[] arr, BrowserCallback comparator) {
		// The copy has the same contents, as mergeSort requires, and serves as the scratch array.
		// The sorted result lands in arr.
		Object[] copy = copyOf(arr, arr.length);
		if (null == comparator) {
			mergeSort(copy, arr, 0, arr.length, 0);
		} else {
			mergeSortBy(copy, arr, 0, arr.length, 0, comparator);
		}
	}

	/**
	 * Same algorithm as mergeSort, ordered by the callback's compare. sortBy handles a null
	 * callback.
	 */
	private static void mergeSortBy(Object[] src, Object[] dest,
			int low, int high, int off, BrowserCallback c) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < INSERTIONSORT_THRESHOLD) {
			for (int i = low; i < high; i++)
				for (int j = i; j > low && c.compare(dest[j - 1], dest[j]) > 0; j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		low += off;
		high += off;
		int mid = (low + high) >>> 1;
		mergeSortBy(dest, src, low, mid, -off, c);
		mergeSortBy(dest, src, mid, high, -off, c);

		// If list is already sorted, just copy from src to dest. This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (c.compare(src[mid - 1], src[mid]) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
			if (q >= high || p < mid && c.compare(src[p], src[q]) <= 0)
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	/***
	 * Copy a source array to a new array with option to truncate (remove tails over
	 * new size) or pad with nulls (extend adding tails up to specified size).
	 * 
	 * @param arr
	 *            Array to copy from
	 * @param size
	 *            Length of returned array
	 * @return New array of passed size with elements copied from passed original.
	 */
	public static Object[] copyOf(Object[] arr, int size) {
		Object[] b;
		// Extra slots stay null when size exceeds the source length. A negative size throws.
		System.arraycopy(arr, 0, b = new Object[size], 0,
				Math.min(arr.length, size));
		return b;
	}

	/***
	 * Copy a source array to a char array with option to truncate (remove tails
	 * over new size) or pad with zero chars (extend adding tails up to specified size).
	 * 
	 * @param arr
	 *            Array to copy from
	 * @param size
	 *            Length of returned array
	 * @return New array of passed size with chars copied from passed original.
	 */
	public static char[] copyOfChars(char[] arr, int size) {
		char[] b;
		// Extra slots stay '\0' when size exceeds the source length.
		System.arraycopy(arr, 0, b = new char[size], 0, Math.min(
				arr.length, size));
		return b;
	}

	/**
	 * Returns a string representation of the contents of the specified array. The
	 * string representation consists of a list of the array's elements, enclosed in
	 * square brackets ("[]"). Adjacent elements are separated by the characters ",
	 * " (a comma followed by a space). Elements are converted to strings as by
	 * String.valueOf(Object). Returns "[]" if the array is empty. If the array is null, "null"
	 * is returned.
	 * 
	 * @param array
	 */
	public static String arrayToString(Object[] array) {
		if (array == null)
			return "null";
		// An iMax of -1 means the array is empty.
		int iMax = array.length - 1;
		if (iMax == -1)
			return "[]";

		StringBuffer b = new StringBuffer();

		b.append('[');
		// The loop exits through the return at the last element, so no separator trails: {1, 2}
		// gives "[1, 2]".
		for (int i = 0;; i++) {
			b.append(String.valueOf(array[i]));
			if (i == iMax)
				return b.append(']').toString();
			b.append(", ");
		}
	}

}
