/*
 * Tracks IN, OUT and COMPLETE state events in an Ignite cache keyed by snid plus key, and
 * publishes one Kafka message when an OUT meets a cached IN. in stores the newest event, carrying
 * a running count forward from the one it replaces. out sends the cached event, not the OUT event,
 * and then drops the key. complete drops the key without sending anything. The producer and the
 * output field list are resolved once in the constructor from the metadata's output ID.
 * sendStateEvent reads each output value through the metadata's getter map.
 */
package com.eldelia.ignite.process;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.ignite.meta.StateMetaHandler;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.ignite.state.event.StateEventKey;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.core.meta.entity.OutputField;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultStateEventProcess extends StateEventCacheProcess {
	private static final Logger logger = LoggerFactory.getLogger(DefaultStateEventProcess.class);
	private KafkaProducerWrapper sender;
	private List<OutputField> outFields;
	private StateMetaHandler meta;

	public DefaultStateEventProcess(StateMetaHandler meta) {
		super(meta.getCacheName());
		this.meta = meta;
		// Looked up once here, so every event this instance sends goes to the producer for this
		// output ID.
		sender = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer(meta.getMetaID(), meta.getOutputID());
		outFields = meta.getOutputFieldList(meta.getOutputID());
	}

	@Override
	public <T extends StateEventBase> void in(T event) {
		// create key
		StateEventKey key = new StateEventKey(event.getSnid(), event.getKey());
		@SuppressWarnings("unchecked")
		T stateEvent = (T)cache.get(key);

		// add count to event
		if (stateEvent != null) {
			// The count continues from the replaced entry: a cached count of 2 gives the new event
			// 3. With nothing cached, the incoming event keeps its own count.
			event.setCount(stateEvent.getCount() + 1L);
		}

		// cache state event
		cache.put(key, event);
	}

	@Override
	public <T extends StateEventBase> void out(T event) {
		// create key
		StateEventKey key = new StateEventKey(event.getSnid(), event.getKey());
		// The cached IN is what gets published, so its fields and timestamp go out; an OUT with no
		// cached IN sends nothing.
		@SuppressWarnings("unchecked")
		T stateEvent = (T)cache.get(key);

		// send state event (none without a cached IN)
		if (stateEvent != null)
			sendStateEvent(stateEvent);

		// remove event in Ignite cache
		cache.remove(key);
	}

	@Override
	public <T extends StateEventBase> void complete(T event) {
		// create key
		StateEventKey key = new StateEventKey(event.getSnid(), event.getKey());

		// remove event in Ignite cache
		cache.remove(key);
	}

	/**
	 * Builds one ExtEvent whose values follow the order of outFields. If a getter fails, that slot
	 * stays null and the error is logged, and the message is still sent.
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
		// The timestamp comes from the cached event, and the event's key is used as the message
		// key.
		eventMessages.events[0] = new ExtEvent(stateEvent.getTimestamp(), outValues);
		sender.sendEventMessageWithKey(eventMessages, stateEvent.getKey());
	}
}
