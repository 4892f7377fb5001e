/*
 * Key made of snid and key, both fixed at construction. equals and hashCode use both fields and
 * accept nulls, so two keys with equal parts match in hash-based maps.
 */
package com.eldelia.ignite.state.event;

import java.io.Serializable;

/**
 * 상태 캐시의 키 : (시나리오, 레코드 키)
 */
public class StateEventKey implements Serializable {
	private static final long serialVersionUID = 0L;

	private String snid;
	private String key;

	public StateEventKey(String snid, String key) {
		this.snid = snid;
		this.key = key;
	}

	public String getSnid() {
		return snid;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StateEventKey)) return false;
		StateEventKey other = (StateEventKey) o;
		return (snid != null ? snid.equals(other.snid) : other.snid == null)
				&& (key != null ? key.equals(other.key) : other.key == null);
	}

	@Override
	public int hashCode() {
		// For example, snid "a" (hashCode 97) with a null key hashes to 31 * 97 + 0 = 3007.
		int res = snid != null ? snid.hashCode() : 0;
		return 31 * res + (key != null ? key.hashCode() : 0);
	}

	@Override
	public String toString() {
		return new StringBuilder("StateEventKey [snid=").append(snid).append(", key=").append(key).append("]").toString();
	}
}
