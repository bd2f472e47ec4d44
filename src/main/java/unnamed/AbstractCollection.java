/*
 * Provides collection operations built only on the subclass's iterator() and size(): membership by
 * linear scan, copying into an array, clearing through the iterator's remove, and a bracketed text
 * form. Adding always throws IllegalArgumentException.
 */
package unnamed;

import org.braranor.mobpascal.Scope;

public abstract class AbstractCollection implements Collection{

	protected AbstractCollection() {
	}


	public abstract Iterator iterator();

	public abstract int size();

	/**
	 * Null is matched by identity and any other value by o.equals(element), stopping at the first
	 * match.
	 */
	public boolean contains(Object o) {
		Iterator iter = this.iterator();
		if(o == null) {
			while(iter.hasNext()) {
				if(iter.next() == null) {
					return true;
				}
			}
		} else {
			while(iter.hasNext()) {
				if(o.equals(iter.next())) {
					return true;
				}
			}
		}

		return false;
	}

	public Object[] toArray(Object[] array) {
		int size = this.size();
		// The given array is reused when it is big enough; e.g. with size 3 and length 5, slots 0
		// to 2 are filled and slot 3 is set to null.
		Object[] result = array.length >= size?array:new Object[size];
		Iterator iter = this.iterator();

		int i;
		for( i = 0; i < result.length; i++) {
			if(!iter.hasNext()) {
				if(array != result) {
					result = Scope.copyOf(result, i);
					return result;
				}

				result[i] = null;
				return result;
			}

			result[i] = iter.next();
		}

		if(iter.hasNext()) {
			// More elements than the size reported: grow the array as needed
			Object[] grown;
			// When the iterator yields more than size() reported, a full array is regrown to
			// (capacity / 2 + 1) * 3, so 4 becomes 9; the result is then passed with the filled
			// count i to Scope.copyOf.
			for( grown = result; iter.hasNext(); grown[i++] = iter.next()) {
				int capacity = grown.length;
				if(i == capacity) {
					grown = Scope.copyOf(grown, (capacity / 2 + 1) * 3);
				}
			}

			result = grown;
			if(i != grown.length) {
				grown = Scope.copyOf(grown, i);
				return grown;
			}
		}

		return result;
	}

	public boolean add(Object o) {
		throw new IllegalArgumentException();
	}
	
	/**
	 * Relies on the subclass iterator supporting remove.
	 */
	public void clear(){
		Iterator iter = iterator();
		while(iter.hasNext()){
			iter.next();
			iter.remove();
		}
	}

	public String toString() {
		Iterator iter = this.iterator();
		if(!iter.hasNext()) {
			return "[]";
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append('[');

			while(true) {
				Object element = iter.next();
				// A collection that contains itself prints a marker instead of recursing into its
				// own toString.
				buffer.append(element == this?"(this Collection)":element);
				if(!iter.hasNext()) {
					return buffer.append(']').toString();
				}

				buffer.append(", ");
			}
		}
	}

}
