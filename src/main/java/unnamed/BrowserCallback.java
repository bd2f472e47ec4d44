package unnamed;

/**
 * Orders the entries of a listing (see Scope.sortBy)
 */
public interface BrowserCallback {

	/**
	 * @return a negative number when a precedes b, a positive one when b precedes a, 0 otherwise
	 */
	int compare(Object a, Object b);
}
