/*
 * Converts each incoming binary event message into objects of an input class chosen by metadata.
 * It wraps them in a ProcessRecord and hands them to a ProcessFlow instance that is also chosen by
 * metadata. preProcess must run first: it loads classes through ZkClassLoader, resolves the input
 * and output classes, and creates the ProcessFlow. afterProcess discards that instance. Reflected
 * getter and setter maps for the input class are built on the first message and reused for all
 * later ones.
 */
package com.eldelia.ignite.handler;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.ignite.meta.IgniteMetaHandler;
import com.eldelia.ignite.process.ProcessFlow;
import com.eldelia.ignite.record.ProcessRecord;
import com.eldelia.ignite.record.ProcessRecordHandler;
import com.eldelia.ignite.schema.ZkClassLoader;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.entity.EntityEventHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ignite Event Handler implementation
 *
 */
public class IgniteEventHandler extends EntityEventHandler {

	/**
	 * The meta ID split on "-". Both ids[0] and ids[1] are read, so "a-b" works, while an ID with
	 * no hyphen makes preProcess throw ArrayIndexOutOfBoundsException.
	 */
	private String[] ids;
	private String inputID;
	private String outputID;
	private Class<?> inClass;
	/**
	 * Keyed by Java field name and built from the inputFields of the first message processed.
	 */
	private Map<String, Method> inClassGetMethodMap;
	private Map<String, Method> inClassSetMethodMap;
	private Class<?> outClass;
	/**
	 * This class only creates the out maps empty and passes them to processData on every message.
	 */
	private Map<String, Method> outClassGetMethodMap;
	private Map<String, Method> outClassSetMethodMap;
	private ProcessRecord record;
	private ProcessFlow process;
	private String procClass;

	/**
	 * Ignite Event Handler constructor
	 * @param zkHosts
	 * @param metaHandler
	 */
	public IgniteEventHandler(String zkHosts, MetaHandler metaHandler)
	{
		super(zkHosts, metaHandler);
		outClassGetMethodMap = new HashMap<>();
		outClassSetMethodMap = new HashMap<>();
		ids = metaHandler.getMetaID().split("-");
	}

	/**
	 * preprocess class loading.
	 * @param inputID
	 * @throws Exception
	 */
	@Override
	public void preProcess(String inputID) throws Exception {
		super.preProcess(inputID);
		// Loads classes from ZooKeeper, scoped by ids[0] and ids[1], before the class lookups that
		// follow.
		new ZkClassLoader(this.getZkHosts(), ids[0], ids[1]).loadClassesFromZooKeeper();
		this.inputID = inputID;
		// Only the first output entry is used; an entity with no outputs throws
		// IndexOutOfBoundsException here.
		this.outputID = getMetaHandler().getEntity().getOutput().get(0).getOutputID();
		inClass = ((IgniteMetaHandler) getMetaHandler()).getInClass(ids[0], inputID);
		outClass = ((IgniteMetaHandler) getMetaHandler()).getOutClass(ids[0], outputID);
		procClass = ((IgniteMetaHandler) getMetaHandler()).getProcClassName(ids[0], inputID);
		// If loading or instantiating fails, preProcess throws and process keeps its previous
		// value.
		loadStatisticClass(procClass);
		if (logger.isInfoEnabled())
		{
			logger.info("preProcess completed !");
		}
	}

	/**
	 * statistics class unloading.
	 * @throws Exception
	 */
	@Override
	public void afterProcess() throws Exception {
		super.afterProcess();
		// After this, process is null until the next preProcess. A message arriving in between
		// hits a NullPointerException inside the try, which is only logged.
		unLoadStatisticClass();
	}

	/**
	 * Processing Binary Message
	 * @param key
	 * @param eventMessage
	 * @param inputFields
	 */
	@Override
	public void processBinaryMessage(byte[] key, EventMessage<ExtEvent> eventMessage, List<InputField> inputFields) {
		long bgn = System.nanoTime();
		if (logger.isTraceEnabled())
		{
			logger.trace(new StringBuilder("processBinaryMessage, key :").append(key).toString());
		}

		try
		{
			// Both maps are rebuilt if either is null. If a lookup throws, the get map may already
			// be set while the set map is still null, so the next message retries both. Later
			// messages with different inputFields reuse the first message's maps.
			if (inClassGetMethodMap == null || inClassSetMethodMap == null)
			{
				storeInClassGetMethods(inputFields);
				storeInClassSetMethods(inputFields);
			}

			// The key is decoded with the platform default charset; a null key stays null.
			record = new ProcessRecord(inputID, outputID, key != null ? new String(key) : null);
			record.setInData(ProcessRecordHandler.convertEventMessageToObjects(eventMessage, inputFields, inClass, inClassSetMethodMap));
			process.processData(record, (IgniteMetaHandler) getMetaHandler(), inClass, inClassGetMethodMap,
					outClass, outClassGetMethodMap, outClassSetMethodMap);
			if (logger.isDebugEnabled()) {
	             long end = System.nanoTime();
			     // Elapsed nanoseconds divided by 1,000,000.0 give milliseconds, e.g. 2,500,000 ns
			     // is logged as 2.5 ms.
			     logger.debug(new StringBuilder("processBinaryMessage, size: ").append(record.inData().size())
	                        .append(", elapsed: ").append((end-bgn)/1000000.0).append(" ms").toString());
	         }
		}
		catch(ClassNotFoundException e)
		{
			logger.error("ClassNotFoundException in processBinaryMessage", e);
		}
		catch(IllegalAccessException e)
		{
			logger.error("IllegalAccessException in processBinaryMessage", e);
		}
		catch(InstantiationException e)
		{
			logger.error("InstantiationException in processBinaryMessage", e);
		}
		catch(Throwable t)
		{
			// Any other failure, such as NoSuchMethodException from the lookups, is logged and
			// swallowed, so later messages are still handled.
			logger.error("Error in processBinaryMessage", t);
		}
	}

	/**
	 * Storing inClass get methods.
	 * @param inFields
	 * @throws NoSuchMethodException
	 */
	private void storeInClassGetMethods(List<InputField> inFields) throws NoSuchMethodException
	{
		inClassGetMethodMap = new HashMap<>();
		for (int i = 0; i < inFields.size(); i++)
		{
			InputField inField = inFields.get(i);
			// The getter name comes from ProcessRecordHandler.getMethodName. getMethod finds only
			// public methods and throws NoSuchMethodException if none matches.
			inClassGetMethodMap.put(inField.getJavaFieldName(),
					inClass.getMethod(ProcessRecordHandler.getMethodName(inField.getJavaFieldName())));
		}
	}

	/**
	 * Storing inClass set methods.
	 * @param inFields
	 * @throws NoSuchMethodException
	 */
	private void storeInClassSetMethods(List<InputField> inFields) throws NoSuchMethodException
	{
		inClassSetMethodMap = new HashMap<>();
		for (int i = 0; i < inFields.size(); i++)
		{
			InputField inField = inFields.get(i);
			// The setter lookup also needs the parameter type, derived from the field type. A
			// setter whose declared type differs is not found.
			inClassSetMethodMap.put(inField.getJavaFieldName(),
					inClass.getMethod(ProcessRecordHandler.setMethodName(inField.getJavaFieldName()),
							MetaHandler.convertFieldTypeToClass(inField.getFieldType())));
		}
	}

	/**
	 * Statistics class loading.
	 * @param statClass
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	private void loadStatisticClass(String statClass) throws ClassNotFoundException, IllegalAccessException, InstantiationException
	{
		// Needs an accessible no-arg constructor, and the class must be a ProcessFlow or the cast
		// throws ClassCastException.
		process = (ProcessFlow) ClassLoader.getSystemClassLoader().loadClass(statClass).newInstance();
	}

	/**
	 * Statistics class unloading.
	 */
	public void unLoadStatisticClass()
	{
		process = null;
	}

}
