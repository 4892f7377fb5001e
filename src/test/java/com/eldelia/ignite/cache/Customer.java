/*
 * Serializable Ignite cache value whose five fields are visible to SQL queries, with id indexed.
 * The all-argument constructor takes the columns in CSV order: id, name, age, score, vip. toString
 * writes them back in that order and prints null as "null".
 */
package com.eldelia.ignite.cache;

import java.io.Serializable;

import org.apache.ignite.cache.query.annotations.QuerySqlField;

/** A deployment's cache record: one constructor over all CSV columns in file order. */
public class Customer implements Serializable {
	private static final long serialVersionUID = 0L;

	@QuerySqlField(index = true)
	private String id;
	@QuerySqlField
	private String name;
	/**
	 * Boxed types let a missing value stay null instead of 0 or false.
	 */
	@QuerySqlField
	private Integer age;
	@QuerySqlField
	private Double score;
	@QuerySqlField
	private Boolean vip;

	public Customer() {
	}

	public Customer(String id, String name, Integer age, Double score, Boolean vip) {
		this.id = id;
		this.name = name;
		this.age = age;
		this.score = score;
		this.vip = vip;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getAge() { return age; }
	public void setAge(Integer age) { this.age = age; }
	public Double getScore() { return score; }
	public void setScore(Double score) { this.score = score; }
	public Boolean getVip() { return vip; }
	public void setVip(Boolean vip) { this.vip = vip; }

	@Override
	public String toString() {
		return id + "," + name + "," + age + "," + score + "," + vip;
	}
}
