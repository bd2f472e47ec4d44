/*
 * One key-value pair of a Map, read through two getters.
 */
package unnamed;

public interface MapEntry {

	Object getKey();

	Object getValue();
}
