/*
 * Turns an event message into one JSON document string per event, in event order. Each document
 * gets two date fields from the event timestamp, then one field per input field, pairing the i-th
 * InputField with the i-th data value of the event; STRING values are normalized by extractValue.
 */
package com.eldelia.elasticsearch.record;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.kafka.core.meta.entity.InputField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.elasticsearch.common.Strings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataConverter{

	private static final Logger logger = LoggerFactory.getLogger(DataConverter.class);

	public static List<String> convertEventMessageToJson(EventMessage<ExtEvent> eventMessage, 
			List<InputField> fieldList) throws IOException{

		if(logger.isTraceEnabled()) logger.trace(new StringBuilder("convertEvent start. event size: ")
				.append(eventMessage.events.length)
				.append(", fields size: ").append(fieldList.size()).toString());

		long st = System.nanoTime();

		List<String> jsonList = new ArrayList<String>();

		for(ExtEvent event : eventMessage.events){
			XContentBuilder builder = XContentFactory.jsonBuilder()
					.startObject();

			long timestamp = event.getTimestamp();
			// Date(long) reads the timestamp as epoch milliseconds; the same instant is written
			// under both field names.
			builder.field("load_timestamp", new Date(timestamp));
			builder.field("@timestamp", new Date(timestamp));

			// Pairing is purely positional, so event data must be in the same order as the field
			// list.
			for(int fieldIndex = 0 ; fieldIndex < fieldList.size(); fieldIndex++){
				InputField inField = fieldList.get(fieldIndex);
				builder.field(inField.getFieldName(),
						extractValue(inField.getFieldType(), event.getData(fieldIndex)));
			}

			builder.endObject();

			// An event message with no events yields an empty list.
			jsonList.add(Strings.toString(builder));

		}

		if(logger.isTraceEnabled()) logger.trace(new StringBuilder("converEvent end. converted data size: ")
				.append(eventMessage.events.length).append(", elapsed: ")
				.append((System.nanoTime() - st)/1000000.0).append(" ms").toString());
		
		return jsonList;
	}

	private static Object extractValue(String fieldType, Object data){

		// Missing or literal "null" string values are stored as empty strings
		if(fieldType.equalsIgnoreCase("STRING")){
			// A value of " NULL " becomes ""; non-String data under a STRING field throws
			// ClassCastException. Other types pass through unchanged, null included.
			if(data == null || ((String)data).trim().equalsIgnoreCase("null")){
				data = "";
			}
		}

		return data;
	}
}
