/*
 * Implements map lookups, equality, hashing and text form by walking the entry set a subclass
 * returns from entries(). Every lookup is a linear scan that compares keys with equals, or by
 * identity for a null key. size and clear delegate to that set, and put always throws
 * IllegalArgumentException.
 */
package unnamed;

public abstract class AbstractMap implements Map{

	private transient volatile EntrySet entrySetCache=null;
	private transient volatile Collection valuesCache=null;
	
	protected AbstractMap() {
	}

	public int size() {
		return entries().size();
	}

	public boolean containsKey(Object key) {
		Iterator iter = this.entries().iterator();
		if(key == null) {
			while(iter.hasNext()) {
				if(((MapEntry)iter.next()).getKey() == null) {
					return true;
				}
			}
		} else {
			while(iter.hasNext()) {
				if(key.equals(((MapEntry)iter.next()).getKey())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns null both for a missing key and for a key mapped to null; containsKey is what tells
	 * these apart.
	 */
	public Object get(Object key) {
		Iterator iter = this.entries().iterator();
		MapEntry entry;
		if(key == null) {
			while(iter.hasNext()) {
				if((entry = (MapEntry)iter.next()).getKey() == null) {
					return entry.getValue();
				}
			}
		} else {
			while(iter.hasNext()) {
				if(key.equals((entry = (MapEntry)iter.next()).getKey())) {
					return entry.getValue();
				}
			}
		}

		return null;
	}

	public Object put(Object key, Object value) {
		throw new IllegalArgumentException();
	}

	public void clear() {
		this.entries().clear();
	}

	public abstract EntrySet entries();

	public boolean equals(Object o) {
		if(o == this) {
			return true;
		} else if(!(o instanceof Map)) {
			return false;
		} else {
			Map other;
			if((other = (Map)o).size() != this.size()) {
				return false;
			} else {
				try {
					Iterator iter = this.entries().iterator();

					while(iter.hasNext()) {
						MapEntry entry;
						Object key = (entry = (MapEntry)iter.next()).getKey();
						Object value;
						if((value = entry.getValue()) == null) {
							// For a null value, the other map must both return null and contain
							// the key, because get alone also returns null for a key that is
							// absent.
							if(other.get(key) != null || !other.containsKey(key)) {
								return false;
							}
						} else if(!value.equals(other.get(key))) {
							return false;
						}
					}

					return true;
				} catch (ClassCastException e) {
					;
				} catch (NullPointerException e) {
					;
				}

				return false;
			}
		}
	}

	public int hashCode() {
		int hash = 0;

		// Sums the entry hash codes, wrapping on int overflow, so the result does not depend on
		// the order the entries are visited in.
		for(Iterator iter = this.entries().iterator(); iter.hasNext(); hash += iter.next().hashCode()) {
			;
		}

		return hash;
	}

	public String toString() {
		Iterator iter;
		if(!(iter = this.entries().iterator()).hasNext()) {
			return "{}";
		} else {
			StringBuffer buffer;
			(buffer = new StringBuffer()).append('{');

			while(true) {
				MapEntry entry;
				Object key = (entry = (MapEntry)iter.next()).getKey();
				Object value = entry.getValue();
				// A map that holds itself as a key or value prints a marker instead of recursing
				// into its own toString.
				buffer.append(key == this?"(this Map)":key);
				buffer.append('=');
				buffer.append(value == this?"(this Map)":value);
				if(!iter.hasNext()) {
					return buffer.append('}').toString();
				}

				buffer.append(", ");
			}
		}
	}

}
