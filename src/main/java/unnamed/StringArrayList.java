/*
 * Keeps strings in a Vector in insertion order; add's cast makes any non-String throw
 * ClassCastException.
 */
package unnamed;

import java.util.Vector;

/**
 * A {@link StringList} over a Vector
 */
public final class StringArrayList extends AbstractCollection implements StringList {

	private final Vector elements = new Vector();

	public final Iterator iterator() {
		return new Iterator() {
			private int next = 0;

			public boolean hasNext() {
				return next < elements.size();
			}

			public Object next() {
				return elements.elementAt(next++);
			}

			// Removes the element next last returned and steps back, so iteration resumes at its
			// successor.
			public void remove() {
				elements.removeElementAt(--next);
			}
		};
	}

	public final int size() {
		return elements.size();
	}

	public final boolean add(Object o) {
		elements.addElement((String) o);
		return true;
	}
}
