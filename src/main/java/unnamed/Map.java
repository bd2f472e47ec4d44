/*
 * A minimal key-value map with lookup, insertion, size and clearing.
 */
package unnamed;

public interface Map {

	int size();

	boolean containsKey(Object key);

	Object get(Object key);

	Object put(Object key, Object value);

	void clear();
}
