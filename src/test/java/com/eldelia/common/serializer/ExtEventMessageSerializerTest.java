/*
 * Checks ExtEventMessageSerializer on a message typed with all six field types. Values, nulls and
 * the header must survive a round trip with their boxed types. Cut, padded or altered bytes, and a
 * value of the wrong type, must end in IOException.
 */
package com.eldelia.common.serializer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class ExtEventMessageSerializerTest {

	/**
	 * The i-th field type applies to the i-th value of each event's data, in the order INT, LONG,
	 * FLOAT, DOUBLE, STRING, BOOL.
	 */
	private final ExtEventMessageSerializer serializer = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.INT).addEventFieldType(FieldType.LONG).addEventFieldType(FieldType.FLOAT)
			.addEventFieldType(FieldType.DOUBLE).addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.BOOL)
			.build();

	private static EventMessage<ExtEvent> message(ExtEvent... events) {
		EventMessage<ExtEvent> message = new EventMessage<>();
		// A null entry and non-ASCII text check that both survive in the header.
		message.header = new String[] { "H1", null, "한글" };
		message.events = events;
		return message;
	}

	@Test
	public void everyFieldTypeAndNullSurviveARoundTrip() throws IOException {
		EventMessage<ExtEvent> decoded = serializer.deserialize(serializer.serialize(message(
				new ExtEvent(1000L, new Object[] { -7, Long.MAX_VALUE, 1.5f, -2.25d, "값 value", true }),
				new ExtEvent(2000L, new Object[] { null, null, null, null, null, null }))));

		assertArrayEquals(new String[] { "H1", null, "한글" }, decoded.header);
		assertEquals(2, decoded.events.length);
		assertEquals(1000L, decoded.events[0].getTimestamp());
		Object[] first = new Object[6];
		for (int i = 0; i < 6; i++) first[i] = decoded.events[0].getData(i);
		// List equality compares boxed values, so the decoded INT must be an Integer and FLOAT a
		// Float, not merely equal numbers.
		assertEquals(Arrays.asList(-7, Long.MAX_VALUE, 1.5f, -2.25d, "값 value", true), Arrays.asList(first));
		assertEquals(2000L, decoded.events[1].getTimestamp());
		for (int i = 0; i < 6; i++) assertNull(decoded.events[1].getData(i));
	}

	@Test
	public void truncatedOrMalformedRecordsThrowIOException() throws IOException {
		byte[] bytes = serializer.serialize(message(new ExtEvent(1L, new Object[] { 1, 2L, 3f, 4d, "five", false })));
		for (int length : new int[] { 0, 3, bytes.length / 2, bytes.length - 1 }) {
			expectIOException(Arrays.copyOf(bytes, length));
		}
		// One extra trailing byte must fail as well, so leftover bytes are not accepted.
		expectIOException(Arrays.copyOf(bytes, bytes.length + 1));
		byte[] badFlag = bytes.clone();
		badFlag[badFlag.length - 2] = 7; // the null flag of the last field
		expectIOException(badFlag);
	}

	@Test(expected = IOException.class)
	public void aValueOfTheWrongTypeIsNotWritten() throws IOException {
		serializer.serialize(message(new ExtEvent(1L, new Object[] { "not an int", 2L, 3f, 4d, "five", false })));
	}

	private void expectIOException(byte[] bytes) {
		// Only IOException is caught. fail()'s AssertionError and any other exception, such as an
		// index error on short input, propagate and fail the test.
		try {
			serializer.deserialize(bytes);
			fail("no IOException for " + bytes.length + " bytes");
		} catch (IOException expected) {
		}
	}
}
