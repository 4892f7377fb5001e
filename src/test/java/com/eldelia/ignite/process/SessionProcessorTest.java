package com.eldelia.ignite.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The timeout and date-change branches need the clock to move: SessionProcessor reads it directly, so they are left out. */
public class SessionProcessorTest {

	@Test
	public void aKeyKeepsItsSessionWithinTheTimeoutAndAnotherKeyGetsItsOwn() {
		String first = SessionProcessor.getSessionID("session-key-1");
		// Repeated calls for one key return the same ID. A call for key-2 in between does not
		// change key-1's session.
		assertEquals(first, SessionProcessor.getSessionID("session-key-1"));
		assertNotEquals(first, SessionProcessor.getSessionID("session-key-2"));
		assertEquals(first, SessionProcessor.getSessionID("session-key-1"));
	}
}
