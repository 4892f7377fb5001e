/*
 * Serializable base bean holding the shared state-event fields as nullable boxed numbers and
 * strings, each read and written through plain getters and setters.
 */
package com.eldelia.ignite.state.event;

import java.io.Serializable;

/**
 * 상태 이벤트의 공통 항목 : 발생 시각, 레코드 키, 시나리오(snid), 이벤트 ID, 상태 타입, IN 횟수
 */
public abstract class StateEventBase implements Serializable {
	private static final long serialVersionUID = 0L;

	private Long timestamp;
	private String key;
	private String snid;
	private String evtid;
	private String type;
	/**
	 * count defaults to 1 while every other field starts as null. setCount also accepts null, so
	 * readers cannot assume a non-null count.
	 */
	private Long count = 1L;

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSnid() {
		return snid;
	}

	public void setSnid(String snid) {
		this.snid = snid;
	}

	public String getEvtid() {
		return evtid;
	}

	public void setEvtid(String evtid) {
		this.evtid = evtid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
