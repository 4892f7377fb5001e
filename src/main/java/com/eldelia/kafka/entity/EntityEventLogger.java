/*
 * Wraps an SLF4J logger so every message gets a fixed prefix, such as the "[metaID::entityType] "
 * tag the handlers build, and passes throwables through unchanged.
 */
package com.eldelia.kafka.entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityEventLogger {
	
	private Logger logger;
	private String logPrefix;
	
	public EntityEventLogger(Class<?> clazz, String logPrefix) {
		this.logger = LoggerFactory.getLogger(clazz);
		// A null prefix becomes empty so messages never start with "null".
		this.logPrefix = (logPrefix == null) ? "" : logPrefix;
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	/**
	 * The message is concatenated before SLF4J checks the level, so callers with costly messages
	 * should test isDebugEnabled() or the like first; a null message prints as "null".
	 */
	public void error(Object message) {
		logger.error(logPrefix + message);
	}

	public void error(Object message, Throwable t) {
		logger.error(logPrefix + message, t);
	}

	public void warn(Object message) {
		logger.warn(logPrefix + message);
	}

	public void warn(Object message, Throwable t) {
		logger.warn(logPrefix + message, t);
	}

	public void info(Object message) {
		logger.info(logPrefix + message);
	}

	public void info(Object message, Throwable t) {
		logger.info(logPrefix + message, t);
	}

	public void debug(Object message) {
		logger.debug(logPrefix + message);
	}

	public void debug(Object message, Throwable t) {
		logger.debug(logPrefix + message, t);
	}

	public void trace(Object message) {
		logger.trace(logPrefix + message);
	}

	public void trace(Object message, Throwable t) {
		logger.trace(logPrefix + message, t);
	}
	
}
