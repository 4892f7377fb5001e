/*
 * Listens for expiry of entries in the state-event cache and publishes each expired entry to
 * Kafka, so an IN that never saw an OUT or COMPLETE still produces an output. The cached value is
 * deserialized if it arrives in binary form and cast to the metadata's state event class. It is
 * then converted field by field, through the getter map and in output-field order, into a single
 * ExtEvent. The producer and output fields are resolved once in the constructor, as in the
 * state-event processor.
 */
package com.eldelia.ignite.process;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.ignite.handler.CacheExpiryHandler;
import com.eldelia.ignite.meta.StateMetaHandler;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.core.meta.entity.OutputField;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.ignite.binary.BinaryObject;
import org.apache.ignite.events.CacheEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTimeoutEventProcess extends CacheExpiryHandler {

	private static final Logger logger = LoggerFactory.getLogger(DefaultStateEventProcess.class);
	private KafkaProducerWrapper sender;
	private List<OutputField> outFields;
	private StateMetaHandler meta;

	public DefaultTimeoutEventProcess(StateMetaHandler meta) {
		super(meta.getCacheName());
		sender = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer(meta.getMetaID(), meta.getOutputID());
		outFields = meta.getOutputFieldList(meta.getOutputID());
		this.meta = meta;
	}

	@Override
	public void process(CacheEvent event) {
		if (logger.isDebugEnabled()) {
			// The string concatenation is guarded so it only runs at debug level.
			logger.debug("received expired event: "+event.toString());
		}
		// expiry events carry the old value in binary form
		Object oldValue = event.oldValue() instanceof BinaryObject ? ((BinaryObject) event.oldValue()).deserialize() : event.oldValue();
		// The cast uses the class named in the metadata, so a cached value of any other type
		// throws ClassCastException here and nothing is sent.
		sendStateEvent(meta.getStateEventClass().cast(oldValue));
	}

	/**
	 * Any getter failure leaves a null in that output slot and logs the error; the message is
	 * still sent, keyed by the event's key.
	 */
	private <T extends StateEventBase> void sendStateEvent(T stateEvent) {
		EventMessage<ExtEvent> eventMessages = new EventMessage<ExtEvent>();
		int size = outFields.size();
		// convert state event to ext event
		Object[] outValues = new Object[size];
		for (int i=0; i<size; i++) {
			OutputField field = outFields.get(i);
			try {
				outValues[i] = meta.getGetMethodMap().get(field.getJavaFieldName()).invoke(stateEvent);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				logger.error("IllegalAccessException in converting state event into ExtEvent", e);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				logger.error("InvocationTargetException in converting state event into ExtEvent", e);
			}
		}

		eventMessages.events = new ExtEvent[1];
		eventMessages.events[0] = new ExtEvent(stateEvent.getTimestamp(), outValues);
		sender.sendEventMessageWithKey(eventMessages, stateEvent.getKey());
	}
}
