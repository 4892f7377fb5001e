/*
 * Converts event batches to and from plain objects by reflection, using caller-supplied maps from
 * Java field name to getter or setter Method. Data moves as lists of (timestamp, object) pairs.
 * convertEventMessageToObjects builds input objects from events, and createOutDataFromInData
 * copies field values into output objects. convertObjectsToEventMessages then reads the output
 * objects back into events. getMethodName and setMethodName derive the accessor name for a field.
 */
package com.eldelia.ignite.record;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.tuple.Tuple2;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.core.meta.entity.OutputField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessRecordHandler {
	private static final Logger logger = LoggerFactory.getLogger(ProcessRecordHandler.class);
	
	/**
	 *  EventMessage를 Input 객체로 변환하여 (timestamp, 객체) 목록으로 리턴
	 * 
	 *  eventMessage, List<InputField> fieldList, Class<?> inClass,  Map<String, Method> inClassSetMethodMap
	 */
	public static List<Tuple2<Long, ?>>  
		convertEventMessageToObjects(
			EventMessage<ExtEvent> eventMessage, 
			List<InputField> fieldList, 
			Class<?> inClass,  
			Map<String, Method> inClassSetMethodMap
		) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		
		// Start time for the trace log, which reports it in milliseconds.
		long st = System.nanoTime();
		List<Tuple2<Long, ?>> inData = new ArrayList<Tuple2<Long, ?>>();
		// Each event becomes one new inClass instance. Event data position i goes to the setter of
		// the i-th InputField, so fieldList order must match the event's data order. A field name
		// with no map entry makes get return null, and the invoke call then throws
		// NullPointerException.
		for(ExtEvent event : eventMessage.events) {
			long timestamp = event.getTimestamp();
			Object inObj = inClass.newInstance();
			for(int i = 0; i < fieldList.size(); i++) {
				InputField field = fieldList.get(i);
				inClassSetMethodMap.get( field.getJavaFieldName()  ).invoke(inObj, event.getData(i));
			}
			// The event timestamp is kept as t0 so that later steps keep event time.
			inData.add( new Tuple2<Long, Object>(timestamp, inClass.cast(inObj) ) );
		}
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder()
				.append("converEvent end. converted data size: ")
				.append(eventMessage.events.length)
				.append(", elapsed: ")
				.append(((System.nanoTime() - st ) / 1_000_000.0 ))
				.append(" ms")
				.toString()
			);
		}
		return inData;
	}
	
	public static List<Tuple2<Long, ?>> 
		createOutDataFromInData(
			List<Tuple2<Long, ?>> inData, 
			List<InputField> inFields, 
			Class<?> inClass, 
			Map<String, Method> inClassGetMethodMap, 
			Class<?> outClass, 
			Map<String, Method> outClassSetMethodMap
		) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		List<Tuple2<Long, ?>> outData = new ArrayList<Tuple2<Long, ?>>();
		// Only fields named in inFields are copied: each input getter's value is passed to the
		// output setter with the same field name. outClass therefore needs a setter for every
		// input field, and its other fields keep their constructor defaults.
		for(Tuple2<Long, ?> tuple : inData) {
			Object inObj = inClass.cast(tuple.t1);
			Object outObj = outClass.newInstance();
			for(int i =0; i < inFields.size(); i++) {
				InputField inField = inFields.get(i);
				outClassSetMethodMap.get(inField.getJavaFieldName() ).invoke(outObj
						, inClassGetMethodMap.get( inField.getJavaFieldName() ).invoke(inObj) 
					);
			}
			// The input timestamp t0 is carried over unchanged.
			outData.add(new Tuple2<Long, Object>( tuple.t0, outClass.cast(outObj)  ));
		}
		return outData;
	}
	

	/**
	 * 출력 객체 목록으로 EventMessage 생성
	 * 
	 * @param outData
	 * @param outFields
	 * @param outClass
	 * @param outClassGetMethodMap
	 * @return
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public static EventMessage<ExtEvent> 
		convertObjectsToEventMessages(
			List<Tuple2<Long, ?>> outData, 
			List<OutputField> outFields, 
			Class<?> outClass, 
			Map<String, Method> outClassGetMethodMap
		) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder()
				.append("convertObjectsToEventMessages start. size: ")
				.append(outData.size())
				.append(", fields size: ")
				.append(outFields.size())
				.toString()
			);
		}
		long st = System.nanoTime();
		List<ExtEvent> eventList  = new ArrayList<ExtEvent>();
		// Each tuple gives one ExtEvent whose values array follows outFields order, e.g. fields
		// [a, b] give {value for a, value for b}.
		for(Tuple2<Long, ?> tuple : outData) {
			long timestamp = tuple.t0.longValue();
			Object outObj = outClass.cast(tuple.t1);
			int size = outFields.size();
			Object[] outValues = new Object[size];
			for(int i =0; i < size ; i++) {
				OutputField field = outFields.get(i);
				outValues[i] = outClassGetMethodMap.get(   field.getJavaFieldName() ).invoke(outObj);
			}
			eventList.add(new ExtEvent(timestamp , outValues));
		}
		EventMessage<ExtEvent> eventMessages = new EventMessage<ExtEvent>();
		// An empty outData yields a message with a zero-length events array, not null.
		eventMessages.events = eventList.toArray(new ExtEvent[eventList.size()]);

		// Elapsed time here is logged in nanoseconds, unlike the milliseconds in
		// convertEventMessageToObjects.
		if(logger.isTraceEnabled()) {
			logger.trace(new StringBuilder()
				.append("convertObjectsToEventMessages end. converted data size: ")
				.append(outData.size())
				.append(", elapsed: ")
				.append((System.nanoTime() - st ))
				.append(" ns")
				.toString()
			);
		}
		return eventMessages;
	}
	
	/**
	 * 필드명으로 getter 메서드명 생성
	 * 
	 * @param fieldName
	 * @return
	 */
	public static String getMethodName(String fieldName) {
		// Only the first character is upper-cased, so "price" becomes "getPrice". An empty name
		// makes substring throw StringIndexOutOfBoundsException.
		return new StringBuilder()
				.append("get")
				.append( fieldName.substring(0, 1).toUpperCase() )
				.append( fieldName.substring(1) )
				.toString();
	}
	
	/**
	 * 필드명으로 setter 메서드명 생성
	 * 
	 * @param fieldName
	 * @return
	 */
	public static String setMethodName(String fieldName) {
		// Follows the same rule as getMethodName with a set prefix: "price" becomes "setPrice".
		return new StringBuilder()
				.append("set")
				.append( fieldName.substring(0, 1).toUpperCase() )
				.append( fieldName.substring(1) )
				.toString();
	}
	
}
