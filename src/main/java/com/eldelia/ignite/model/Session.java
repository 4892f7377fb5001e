/*
 * A serializable session record for one client id: its session id, the last time it was seen and a
 * count. The record is laid out for Ignite SQL, with ssid and timestamp marked as indexed query
 * fields. Equality and hashing cover all four fields and treat nulls as equal only to nulls.
 */
package com.eldelia.ignite.model;

import java.io.Serializable;

import org.apache.ignite.cache.query.annotations.QuerySqlField;

public class Session implements Serializable {
	private static final long serialVersionUID = 0L;

	/**
	 * Only query-visible: it has no index, unlike ssid and timestamp.
	 */
	@QuerySqlField
	private String cid;
	@QuerySqlField(index=true)
	private String ssid;
	@QuerySqlField(index=true)
	private Long timestamp;
	@QuerySqlField
	private Integer count;

	public Session(String cid, String ssid, Long timestamp, Integer count) {
		super();
		this.cid = cid;
		this.ssid = ssid;
		this.timestamp = timestamp;
		this.count = count;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Session)) return false;
		Session other = (Session) o;
		// Each field is compared null-safely, so two sessions with all four fields null are equal.
		return (cid != null ? cid.equals(other.cid) : other.cid == null)
				&& (ssid != null ? ssid.equals(other.ssid) : other.ssid == null)
				&& (timestamp != null ? timestamp.equals(other.timestamp) : other.timestamp == null)
				&& (count != null ? count.equals(other.count) : other.count == null);
	}

	@Override
	public int hashCode() {
		// Mixes the same four fields as equals with the usual 31 multiplier, so equal sessions
		// hash alike. Every field has a setter, so the hash changes whenever one is set.
		int res = cid != null ? cid.hashCode() : 0;
		res = 31 * res + (ssid != null ? ssid.hashCode() : 0);
		res = 31 * res + (timestamp != null ? timestamp.hashCode() : 0);
		res = 31 * res + (count != null ? count.hashCode() : 0);
		return res;
	}
	
	@Override
	public String toString() {
		// The printed label reads SessionCache rather than Session.
		return new StringBuilder("SessionCache [cid=")
				.append(cid).append(", ssid=").append(ssid)
				.append(", timestamp=").append(timestamp)
				.append(", count=").append(count)
				.append("]").toString();
	}
}
