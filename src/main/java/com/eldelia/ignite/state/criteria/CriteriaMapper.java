/*
 * Runs each criterion's predicate on the event in list order and copies its event ID, scenario
 * number and type onto the same event on every match, so the last match wins.
 */
package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventBase;

import java.util.List;

public class CriteriaMapper {
	public static <T extends StateEventBase> T mapCode(T event, List<StateCriteria> criteria) {
				
		for(StateCriteria sc : criteria) {			
			if(sc.predicate().test(event)) {
				event.setEvtid(sc.getEventID());
				event.setSnid(sc.getScenarioNo());
				event.setType(sc.getStateType().toString());
			}
		}
		
		return event;
	}
}
