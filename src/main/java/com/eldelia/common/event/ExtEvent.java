/*
 * Holds one event as a timestamp plus a positional value array that getData reads by index; the
 * array is stored as given, so an index past its end throws ArrayIndexOutOfBoundsException.
 */
package com.eldelia.common.event;

import java.util.Arrays;

/**
 * 토픽에 실리는 이벤트 하나 : 발생 시각과 meta 필드 순서의 값들.
 */
public class ExtEvent {

	private long timestamp;
	private Object[] data;

	public ExtEvent(long timestamp, Object[] data) {
		this.timestamp = timestamp;
		this.data = data;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public Object getData(int index) {
		return data[index];
	}

	@Override
	public String toString() {
		return new StringBuilder("ExtEvent [timestamp=").append(timestamp)
				.append(", data=").append(Arrays.toString(data)).append("]").toString();
	}
}
