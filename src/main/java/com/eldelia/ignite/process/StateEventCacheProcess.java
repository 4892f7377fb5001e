/*
 * Base for state-event handlers backed by an Ignite cache looked up by name. process sorts a batch
 * by event timestamp and dispatches each event by its type string to in, out or complete, which
 * subclasses implement. Events with any other type are logged and skipped.
 */
package com.eldelia.ignite.process;

import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.ignite.state.event.StateEventKey;
import com.eldelia.ignite.state.event.StateType;

import java.util.Comparator;
import java.util.List;

import org.apache.ignite.IgniteCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StateEventCacheProcess implements StateEventProcess {
    private static final Logger logger = LoggerFactory.getLogger(StateEventCacheProcess.class);
    /**
     * Opened from the shared Ignite instance in the constructor; subclasses read and write it
     * directly.
     */
    protected IgniteCache<StateEventKey, StateEventBase> cache;

    public StateEventCacheProcess(String cacheName) {
        cache = ObzIgniteInstance.getIgniteInstance().cache(cacheName);
    }

    public <T extends StateEventBase> void process(List<T> events) {
        // sort as event time
        events.sort(Comparator.comparingLong(evt -> evt.getTimestamp()));

        for (T event : events) {
            String type = event.getType();
            // The type string is compared with each enum constant's toString. A null or unknown
            // type falls through to the warning.
            if (StateType.IN_STATE.toString().equals(type)) {
                in(event);
            } else if (StateType.OUT_STATE.toString().equals(type)) {
                out(event);
            } else if (StateType.COMPLETE_STATE.toString().equals(type)) {
                complete(event);
            } else {
                logger.warn(String.format("StateType(%s) is invalid. event is skipped.", type));
            }
        }
    }

    public abstract <T extends StateEventBase> void in(T event);

    public abstract <T extends StateEventBase> void out(T event);

    public abstract <T extends StateEventBase> void complete(T event);
}
