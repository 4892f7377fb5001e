package com.eldelia.ignite.record;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one cache's generated data class and key class, plus parallel key and data lists where
 * index i of each describes the same record.
 */
public class ObzIgniteRecord {
	private static final Logger logger = LoggerFactory.getLogger(ObzIgniteRecord.class);
	private static ObjectMapper mapper = new ObjectMapper();
	
	private final String BASE_PKG = RestConfig.getValue("gen.pojo.cache.package");
	private final String DATA_KEY = "data";
	private final String KEY_SUFFIX = "Key";
	
	private String cacheName;
	private Class<?> dataClass;
	private Class<?> keyClass;
	
	private List<Object> keys;
	private List<Object> data;
	
	private Map<Object, Object> dataMap = new HashMap<Object, Object>();
	
	public ObzIgniteRecord(String cacheName) throws ClassNotFoundException {
		this.cacheName = cacheName;
		// For cacheName "Order" this loads BASE_PKG + ".Order" and BASE_PKG + ".OrderKey". If
		// either class is absent, construction fails.
		this.dataClass = Class.forName(BASE_PKG + "." + cacheName);
		this.keyClass = Class.forName(BASE_PKG + "." + cacheName + KEY_SUFFIX);
	}
	
	public void convertEventMessageToObjects(EventMessage<ExtEvent> eventMessage, List<InputField> fieldList) throws ReflectiveOperationException {
		if(logger.isDebugEnabled()) {
			logger.debug(String.format("converEvent start. event size: %d, fields size: %d", eventMessage.events.length, fieldList.size()));
		}
		long st = System.nanoTime();
		try {
			InputField tempField;
			
			// Each call replaces both lists, so earlier results are dropped.
			this.data = new ArrayList<Object>();
			this.keys = new ArrayList<Object>();
			for(ExtEvent event : eventMessage.events) {
				Object dataObj = dataClass.newInstance();
				Object keyObj = keyClass.newInstance();
				for(int i = 0; i < fieldList.size(); i++) {
					tempField = fieldList.get(i);
					// Field i is filled from event.getData(i), so fieldList order must match the
					// event's value order. getMethod needs a public setter whose parameter type is
					// exactly the mapped class, otherwise NoSuchMethodException.
					dataClass.getMethod(setMethodName(tempField.getFieldName()), MetaHandler.convertFieldTypeToClass(tempField.getFieldType())).invoke(dataObj, event.getData(i));
					// Key fields are set on both objects, so the data object also carries its key
					// values.
					if(tempField.isKey()) {
						keyClass.getMethod(setMethodName(tempField.getFieldName()), MetaHandler.convertFieldTypeToClass(tempField.getFieldType())).invoke(keyObj, event.getData(i));
					}
				}
				data.add(dataClass.cast(dataObj));
				keys.add(keyClass.cast(keyObj));
			}
		} catch(InstantiationException e ){
			logger.error("InstantiationException in convertEventMessageToObjects", e);
			throw e;
		} catch(IllegalAccessException e) {
			logger.error("IllegalAccessException in convertEventMessageToObjects", e);
			throw e;
		} catch(NoSuchMethodException e) {	
			logger.error("NoSuchMethodException in convertEventMessageToObjects", e);
			throw e;
		} catch(InvocationTargetException e) {
			logger.error("InvocationTargetException in convertEventMessageToObjects", e);
			throw e;
		} catch(Throwable e) {
			logger.error("Throwable in convertEventMessageToObjects", e);
			throw e;
		}
		if(logger.isDebugEnabled()) {
			logger.debug(String.format("converEvent end. converted data size: %d, elapsed: %,d ns", data.size(), System.nanoTime() - st));
		}
	}
	
	/**
	 * Turns "orderId" into "setOrderId". An empty name throws StringIndexOutOfBoundsException.
	 */
	private String setMethodName(String fieldName) {
		return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
	}
	
	public void convertJsonToObjects(String jsonString) throws IOException {
		// Every element under "data" is read twice, once as the data class and once as the key
		// class. The key class lacks the non-key properties, so unknown properties must be
		// ignored.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		
		JsonNode dataNode = mapper.readTree(jsonString).path(DATA_KEY);
		this.data = mapper.convertValue(dataNode, TypeFactory.defaultInstance().constructCollectionType(List.class, dataClass));
		this.keys = mapper.convertValue(dataNode, TypeFactory.defaultInstance().constructCollectionType(List.class, keyClass));
		// Both lists come from the same node, so they have equal length. A key that equals an
		// earlier one overwrites that entry.
		for(int i = 0; i < keys.size(); i++) {
			dataMap.put(keys.get(i), data.get(i));
		}
	}

	/**
	 * Builds exactly one record. Each constructor takes its arguments from the start of the array,
	 * so a key constructor with one parameter receives data[0].
	 */
	public void convertStringArrayToObject(String[] data) throws IllegalAccessException, InvocationTargetException, InstantiationException {
		this.data = new ArrayList<Object>();
		this.keys = new ArrayList<Object>();
		Constructor<Object> keyCons, dataCons;
		keyCons = (Constructor<Object>) getConstructorWithParameters(keyClass);
		dataCons = (Constructor<Object>) getConstructorWithParameters(dataClass);
		
		Object dataObj = dataCons.newInstance(convertObjectTypes(data, dataCons.getParameterTypes()));
		Object keyObj = keyCons.newInstance(convertObjectTypes(data, keyCons.getParameterTypes()));
		this.data.add(dataClass.cast(dataObj));
		this.keys.add(keyClass.cast(keyObj));
	}
	
	/**
	 * Returns null when no public constructor has parameters. getConstructors has no defined
	 * order, so with several candidates the chosen one is not fixed.
	 */
	private Constructor getConstructorWithParameters(Class clazz) {
		Constructor constructor = null;
		for(Constructor con : clazz.getConstructors()) {
			if(con.getParameterTypes().length > 0) {
				constructor = con;
				break;
			}
		}
		return constructor;
	}

	public String getCacheName() {
		return cacheName;
	}
	public Class<?> getDataClass() {
		return dataClass;
	}
	public Class<?> getKeyClass() {
		return keyClass;
	}
	
	public List<?> getKeys() {
		return keys;
	}
	
	public List<?> getData() {
		return data;
	}
	
	public Map<Object,Object> getDataMap() {
		// Filled lazily only while empty; convertJsonToObjects fills it eagerly.
		if(dataMap.isEmpty())
		{
			for(int i = 0; i <keys.size(); i++) {
				dataMap.put(keys.get(i),data.get(i));
			}
		}
		
		return dataMap;
	}
	
	/**
	 * Matches on simple name, so primitive parameters such as "int" reach the default branch and
	 * throw. The array must have at least as many elements as there are types.
	 */
	private Object[] convertObjectTypes(String[] dataList, Class[] typeClasses) {
		List<Object> objList = new ArrayList<Object>();
		for(int i = 0; i < typeClasses.length; i++) {
			Class clazz = typeClasses[i];
			String data = dataList[i];
			switch(clazz.getSimpleName()) {
			case "String" :
				objList.add(data);
				break;
			case "Integer" :
				objList.add(Integer.parseInt(data));
				break;
			case "Long" :
				objList.add(Long.parseLong(data));
				break;
			case "Double" :
				objList.add(Double.parseDouble(data));
				break;
			case "Boolean" :
				// Anything other than "true", in any case, becomes false.
				objList.add(Boolean.parseBoolean(data));
				break;
			default : throw new IllegalArgumentException("Invalid argument type: " + clazz.getSimpleName());
			}
		}
		return objList.toArray();
	}
	
	@Override
	public String toString() {
		// Needs a convert method to have run first, because keys and data start out null.
		return String.format("cacheName: %s, keyClass: %s, dataClass: %s\nkeys: %s\ndata: %s", 
				cacheName,
				keyClass.getName(),
				dataClass.getName(),
				Arrays.toString(keys.toArray()),
				Arrays.toString(data.toArray()));
	}
}
