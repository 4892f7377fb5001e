/*
 * Per-thread call start time and service name, used for elapsed-time logging.
 */
package com.eldelia.kafka.rest.common;

public class RestThreadLocalContext {
    public static ThreadLocal<Long> elapsedTime  = new ThreadLocal<>();
	public static ThreadLocal<String> serviceName  = new ThreadLocal<>();
}
