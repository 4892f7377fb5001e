/*
 * Builds state event objects from each incoming message, sorts them by timestamp, and maps their
 * criteria codes. Each group of events sharing an SNID is then handed to a StateEventProcess.
 * preProcess creates the default processor and starts a cache-expiry timeout handler, which
 * afterProcess stops, so preProcess must run before the other two methods. The event class and its
 * setter map come from StateMetaHandler.
 */
package com.eldelia.ignite.handler;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.ignite.meta.StateMetaHandler;
import com.eldelia.ignite.process.DefaultStateEventProcess;
import com.eldelia.ignite.process.DefaultTimeoutEventProcess;
import com.eldelia.ignite.process.StateEventProcess;
import com.eldelia.ignite.state.criteria.CriteriaMapper;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.entity.EntityEventHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * State Event Handler implementation
 *
 */
public class StateEventHandler extends EntityEventHandler {

	private static Logger logger = LoggerFactory.getLogger(StateEventHandler.class);
	
	// meta handler
	private StateMetaHandler meta;
	
	// process
	private StateEventProcess process;
	
	// timeout processor
	private CacheExpiryHandler timeoutProc;
	
	/**
	 * constructor
	 * @param zkHosts
	 * @param metaHandler
	 */
	public StateEventHandler(String zkHosts, StateMetaHandler metaHandler) {
		super(zkHosts, metaHandler);
		this.meta = metaHandler;
	}

	@Override
	public void preProcess(String inputID) {
		// Each call creates a new processor and starts a new timeout listener; only the latest is
		// kept for afterProcess to stop.
		this.process = new DefaultStateEventProcess(meta);
		this.timeoutProc = new DefaultTimeoutEventProcess(meta);
		this.timeoutProc.start();
	}
	
	@Override
	public void afterProcess() throws Exception {
		super.afterProcess();
		// If preProcess never ran, timeoutProc is null and this throws NullPointerException after
		// super.afterProcess has already run.
		this.timeoutProc.stop();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void processBinaryMessage(byte[] key, EventMessage<ExtEvent> eventMessage, List<InputField> inputFields) {
		if (logger.isTraceEnabled()) logger.trace(new StringBuilder("processBinaryMessage, key :").append(key).toString());

		try {
			List<StateEventBase> eventList = new ArrayList<StateEventBase>(eventMessage.events.length);
			for (ExtEvent event : eventMessage.events) {
				long timestamp = event.getTimestamp();
				Class<? extends StateEventBase> clazz = meta.getStateEventClass();
				StateEventBase evtObj = clazz.newInstance();
				// setTimestamp and setKey are looked up by name with Long and String parameters.
				// If either is missing, the whole message is abandoned.
				clazz.getMethod("setTimestamp", Long.class).invoke(evtObj, timestamp);
				clazz.getMethod("setKey", String.class).invoke(evtObj, key != null ? new String(key) : null);
				// Data index j of each event matches inputFields index j. Fields without a setter
				// in the meta map are skipped.
				for (int j = 0; j < inputFields.size(); j++) {
					InputField field = inputFields.get(j);
					Method setMethod = meta.getSetMethodMap().get(field.getJavaFieldName());
					if (setMethod != null) {
						setMethod.invoke(evtObj, event.getData(j));
					}
				}
				eventList.add(evtObj);
			}
			// sorting events by timestamp
			eventList.sort((StateEventBase evt1, StateEventBase evt2) -> Long.compare(evt1.getTimestamp(), evt2.getTimestamp()));

			// Mapping Criteria Code
			eventList.stream()
				.map(evt -> {
					// Events are already in ascending timestamp order. Those whose mapped SNID is
					// null are dropped, and the rest are grouped by SNID. groupingBy keeps
					// encounter order within a group, so events stamped 30, 10 and 20 with one
					// SNID reach process as 10, 20, 30. The order between groups is not defined.
					return CriteriaMapper.mapCode(evt, meta.getCriteriaList());
				})
				.filter(evt -> {
					// SNID must exist
					return evt.getSnid() != null;
				})
				.collect(Collectors.groupingBy(evt -> {
					// Already mapped CriteriaValue
					return evt.getSnid();
				})).forEach((snid, group) -> {
					process.process(group);
				});
		} catch (Throwable t) {
			// Any failure skips the rest of the message. Groups already passed to process before
			// the failure have been handed over.
			logger.error("Error in processBinaryMessage", t);
		}
	}

}
