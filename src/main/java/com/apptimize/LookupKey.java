/*
 * Immutable composite key of type, name and position, for use in hash-based lookups. Any field may
 * be null, and two keys are equal only when each field is equal or both are null.
 */
package com.apptimize;

class LookupKey {

    private final Class<?> type;
    private final String name;
    private final Integer position;

    public LookupKey(Class<?> type, String name, Integer position) {
        this.type = type;
        this.name = name;
        this.position = position;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LookupKey key = (LookupKey) o;

		if (type != null ? !type.equals(key.type) : key.type != null) return false;
		if (name != null ? !name.equals(key.name) : key.name != null) return false;
		// Double negation: true when the positions are equal, or when both are null.
		return !(position != null ? !position.equals(key.position) : key.position != null);
	}

	@Override
	public int hashCode() {
		// Null fields count as 0 and are combined with the usual multiply-by-31 scheme, which
		// keeps the hash consistent with equals.
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (position != null ? position.hashCode() : 0);
		return result;
	}	
}
