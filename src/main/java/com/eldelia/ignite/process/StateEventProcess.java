/*
 * Contract for handling state events one at a time by kind, or as a batch through process.
 */
package com.eldelia.ignite.process;

import com.eldelia.ignite.state.event.StateEventBase;

import java.util.List;

public interface StateEventProcess {
	public <T extends StateEventBase> void in(T event);
	public <T extends StateEventBase> void out(T event);
	public <T extends StateEventBase> void process(List<T> events);
	public <T extends StateEventBase> void complete(T event);
}
