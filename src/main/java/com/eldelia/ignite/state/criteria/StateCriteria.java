/*
 * Pairs a predicate, defined by subclasses, with the scenario number, event ID and state type that
 * CriteriaMapper copies onto any event the predicate accepts.
 */
package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.ignite.state.event.StateType;

import java.util.function.Predicate;

public abstract class StateCriteria<T extends StateEventBase> {	
	private String scenarioNo;
	private String eventID;
	private StateType stateType;
	
	public StateCriteria(String scenarioNo, String eventID, StateType stateType) {
		this.scenarioNo = scenarioNo;
		this.eventID = eventID;
		this.stateType = stateType;
	}
	
	/**
	 * Subclasses decide which events match. mapCode calls this once per criterion for each event
	 * it maps.
	 */
	public abstract Predicate<T> predicate();
	
	public String getScenarioNo() {
		return scenarioNo;
	}

	public void setScenarioNo(String scenarioNo) {
		this.scenarioNo = scenarioNo;
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public StateType getStateType() {
		return stateType;
	}

	public void setStateType(StateType stateType) {
		this.stateType = stateType;
	}	
}
