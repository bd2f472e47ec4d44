package unnamed;

public interface Iterator {

	boolean hasNext();

	Object next();

	/**
	 * Removes the element that next returned last
	 */
	void remove();
}
