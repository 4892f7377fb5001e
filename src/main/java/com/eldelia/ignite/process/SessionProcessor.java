/*
 * Hands out a session ID per key from a process-wide in-memory map. A new key gets a random UUID
 * with count 1. An existing key gets a new UUID and its count raised by 1 when more than 30
 * seconds have passed since its last call. The count resets to 1 when the previous call fell on
 * another calendar day in the system default zone. Every call stores the current time as the key's
 * last-seen timestamp.
 */
package com.eldelia.ignite.process;

import com.eldelia.ignite.model.Session;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionProcessor {
	private static final Logger logger = LoggerFactory.getLogger(SessionProcessor.class);
	private static final int SESSION_TIMEOUT_SECONDS = 30;
	/**
	 * 30 seconds, which is 30000 ms.
	 */
	private static final long timeout = TimeUnit.SECONDS.toMillis(SESSION_TIMEOUT_SECONDS);
	/**
	 * Formats an instant as its local day, so two times compare by date only.
	 */
	private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());
	private static Map<String, Session> sessionCache = new HashMap<String, Session>();

	public static String getSessionID(String key) {
		Session session = sessionCache.get(key);

		Long current = System.currentTimeMillis();
		
		if (session == null) {
			session = generateSession(key, current);
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("New session(%s) is generated. cid: %s, time: %d", session.getSsid(), key, current));
			}
		} else {
			// The gap must exceed 30000 ms strictly. Last seen at 10:00:00.000 and now
			// 10:00:30.001 gives 30001, a timeout; exactly 30000 is not.
			if (isTimeout(session.getTimestamp(), current)) {
				session.setSsid(UUID.randomUUID().toString());
				session.setCount(session.getCount() + 1);
				if (logger.isDebugEnabled()) {
					logger.debug(String.format("Timeout! new session id(%s) is updated. cid: %s, time: %d", session.getSsid(), key, current));
				}
			}
			// Both checks use the old timestamp. A timeout across midnight therefore first raises
			// the count and then resets it to 1.
			if (isNextDate(session.getTimestamp(), current)) {
				session.setCount(1);
			}
			session.setTimestamp(current);
		}
		
		// An existing session is the same object already in the map; the put matters for newly
		// generated ones.
		sessionCache.put(key, session);
		return session.getSsid();
	}
	
	private static boolean isNextDate(Long timestamp, Long current) {
		// True when the two instants fall on different yyyyMMdd days.
		return !formatter.format(Instant.ofEpochMilli(timestamp)).equals(formatter.format(Instant.ofEpochMilli(current)));
	}

	private static boolean isTimeout(Long timestamp, Long current) {
		if (current - timestamp > timeout) {
			return true;
		}
		return false;
	}
	
	private static Session generateSession(String key, Long current) {
		return new Session(key, UUID.randomUUID().toString(), current, 1);
	}
}
