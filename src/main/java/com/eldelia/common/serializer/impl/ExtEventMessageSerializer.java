/*
 * Converts an EventMessage of ExtEvent objects to and from the byte layout in the class comment,
 * using DataOutputStream and DataInputStream over in-memory byte arrays. The field types given to
 * the Builder fix how many values each event carries and how each one is encoded, so the writer
 * and the reader must be built with the same types in the same order. Both directions walk the
 * header strings, then the event count, then each event's timestamp and values. On reading, every
 * count is checked against the bytes that remain, and trailing data is rejected.
 */
package com.eldelia.common.serializer.impl;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.FieldType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * EventMessage&lt;ExtEvent&gt; 의 바이너리 직렬화.
 * <pre>
 * message := headerCount(int, -1 = null) { string } eventCount(int) { event }
 * event   := timestamp(long) { present(byte 0|1) value }   (빌더의 필드 순서)
 * string  := length(int) UTF-8 bytes
 * </pre>
 */
public class ExtEventMessageSerializer {

	private final FieldType[] fieldTypes;

	private ExtEventMessageSerializer(FieldType[] fieldTypes) {
		this.fieldTypes = fieldTypes;
	}

	public static Builder builder() {
		return new Builder();
	}

	public byte[] serialize(EventMessage<ExtEvent> message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		writeStrings(out, message.header);
		ExtEvent[] events = message.events;
		// A null events array is written as a count of zero, so it reads back as an empty array
		// rather than null.
		out.writeInt(events == null ? 0 : events.length);
		for (int e = 0; events != null && e < events.length; e++) {
			out.writeLong(events[e].getTimestamp());
			// Only as many values as there are field types are written, so extra entries in an
			// event's data array are not written. For example, with types INT and STRING and data
			// {7, null}, the event takes 8 bytes for the timestamp, 1+4 bytes for the int and 1
			// byte for the null flag, 14 in all.
			for (int i = 0; i < fieldTypes.length; i++) {
				Object value;
				try {
					// A data array that is too short, or null, becomes an IOException naming the
					// event and field index instead of an unchecked exception.
					value = events[e].getData(i);
				} catch (ArrayIndexOutOfBoundsException | NullPointerException ex) {
					throw new IOException("event " + e + " has no value for field " + i, ex);
				}
				writeValue(out, fieldTypes[i], value);
			}
		}
		out.flush();
		return bytes.toByteArray();
	}

	public EventMessage<ExtEvent> deserialize(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("record is null");
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		EventMessage<ExtEvent> message = new EventMessage<>();
		int headerCount = in.readInt();
		// A count of -1 restores a null header. Any other negative count is rejected.
		if (headerCount >= 0) {
			message.header = new String[checkCount(headerCount, in)];
			for (int i = 0; i < headerCount; i++) {
				message.header[i] = readString(in);
			}
		} else if (headerCount != -1) {
			throw new IOException("malformed header count: " + headerCount);
		}
		// For example, a count of 1000 with 12 bytes left fails here before any list is sized from
		// it.
		int eventCount = checkCount(in.readInt(), in);
		List<ExtEvent> events = new ArrayList<>(eventCount);
		for (int e = 0; e < eventCount; e++) {
			long timestamp = in.readLong();
			Object[] values = new Object[fieldTypes.length];
			for (int i = 0; i < fieldTypes.length; i++) {
				values[i] = readValue(in, fieldTypes[i]);
			}
			events.add(new ExtEvent(timestamp, values));
		}
		// Bytes left after the last event fail the whole read instead of being ignored.
		if (in.available() > 0) {
			throw new IOException(in.available() + " bytes left after the last event");
		}
		message.events = events.toArray(new ExtEvent[0]);
		return message;
	}

	private static void writeStrings(DataOutputStream out, String[] strings) throws IOException {
		if (strings == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(strings.length);
		for (String s : strings) {
			writeValue(out, FieldType.STRING, s);
		}
	}

	private static void writeValue(DataOutputStream out, FieldType type, Object value) throws IOException {
		// A null value is written as a single 0 flag byte with no value bytes after it. Any other
		// value gets flag 1 and then its encoding.
		if (value == null) {
			out.writeByte(0);
			return;
		}
		out.writeByte(1);
		try {
			switch (type) {
				// Any Number is converted to the declared type. For example, a Long of 5000000000
				// under INT is written as its intValue, 705032704.
				case INT: out.writeInt(((Number) value).intValue()); break;
				case LONG: out.writeLong(((Number) value).longValue()); break;
				case FLOAT: out.writeFloat(((Number) value).floatValue()); break;
				case DOUBLE: out.writeDouble(((Number) value).doubleValue()); break;
				case BOOL: out.writeBoolean((Boolean) value); break;
				// This branch handles STRING. A value that is not a String raises
				// ClassCastException, which is rethrown as IOException.
				default:
					byte[] utf8 = ((String) value).getBytes(StandardCharsets.UTF_8);
					out.writeInt(utf8.length);
					out.write(utf8);
			}
		} catch (ClassCastException ex) {
			throw new IOException("value " + value + " is not of type " + type, ex);
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return (String) readValue(in, FieldType.STRING);
	}

	private static Object readValue(DataInputStream in, FieldType type) throws IOException {
		// Only 0 and 1 are valid flags; any other byte means the data is misaligned or malformed.
		byte present = in.readByte();
		if (present == 0) {
			return null;
		}
		if (present != 1) {
			throw new IOException("malformed null flag: " + present);
		}
		switch (type) {
			case INT: return in.readInt();
			case LONG: return in.readLong();
			case FLOAT: return in.readFloat();
			case DOUBLE: return in.readDouble();
			case BOOL: return in.readBoolean();
			default:
				// The string length is checked against the remaining bytes before the buffer is
				// allocated, so a corrupt length cannot force a huge allocation.
				byte[] utf8 = new byte[checkCount(in.readInt(), in)];
				in.readFully(utf8);
				return new String(utf8, StandardCharsets.UTF_8);
		}
	}

	// a count can never be larger than the bytes still to read
	private static int checkCount(int count, DataInputStream in) throws IOException {
		// The stream wraps a ByteArrayInputStream, so available() is exactly the number of unread
		// bytes.
		if (count < 0 || count > in.available()) {
			throw new IOException("malformed count: " + count + ", bytes left: " + in.available());
		}
		return count;
	}

	/**
	 * The order of addEventFieldType calls is the field order. build copies the list into a new
	 * array, so adding types after build does not change a serializer already built.
	 */
	public static class Builder {

		private final List<FieldType> fieldTypes = new ArrayList<>();

		public Builder addEventFieldType(FieldType fieldType) {
			fieldTypes.add(fieldType);
			return this;
		}

		public ExtEventMessageSerializer build() {
			return new ExtEventMessageSerializer(fieldTypes.toArray(new FieldType[0]));
		}
	}
}
