package com.eldelia.ignite.cache;

import java.io.Serializable;

import org.apache.ignite.cache.query.annotations.QuerySqlField;

/** A cache record without a key class: its cache is keyed by Long. */
public class Product implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * This is the only query field. The cache test checks that the Product cache's key type is
	 * Long.
	 */
	@QuerySqlField
	private String name;

	public Product(String name) {
		this.name = name;
	}
}
