/*
 * Declares a minimal collection contract: iteration, size, membership test, array conversion,
 * adding and clearing.
 */
package unnamed;

public interface Collection {

	Iterator iterator();

	int size();

	boolean contains(Object o);

	Object[] toArray(Object[] array);

	boolean add(Object o);

	void clear();
}
