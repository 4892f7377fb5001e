package com.eldelia.common.event;

/**
 * Kafka 레코드 하나에 담기는 메시지 : 헤더와 이벤트 목록.
 *
 * @param <T> 이벤트 타입
 */
public class EventMessage<T> {

	public String[] header;
	public T[] events;

	public EventMessage() {
	}
}
