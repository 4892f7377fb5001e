/*
 * Serializable cache key over one String id; equality and hash use only the id, so separately
 * built keys with equal ids, nulls included, find the same entry.
 */
package com.eldelia.ignite.cache;

import java.io.Serializable;
import java.util.Objects;

/** The key of Customer: a constructor over the leading key column. */
public class CustomerKey implements Serializable {
	private static final long serialVersionUID = 0L;

	private String id;

	public CustomerKey() {
	}

	public CustomerKey(String id) {
		this.id = id;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	@Override
	public boolean equals(Object o) {
		return o instanceof CustomerKey && Objects.equals(id, ((CustomerKey) o).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}
}
