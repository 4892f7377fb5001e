package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventENT7250;
import com.eldelia.ignite.state.event.StateType;

import java.util.function.Predicate;

/** Scenario SN1, event EV-DONE: ACT_CODE is "DONE" and CID is set. */
public class CriteriaEVDONE extends StateCriteria<StateEventENT7250> {

	public CriteriaEVDONE() {
		super("SN1", "EV-DONE", StateType.COMPLETE_STATE);
	}

	@Override
	public Predicate<StateEventENT7250> predicate() {
		// The constant goes first, so a null ACT_CODE fails the match instead of throwing; a null
		// CID also fails.
		return LogicalOperation.and(e -> "DONE".equals(e.getActCode()), LogicalOperation.not(e -> e.getCid() == null));
	}
}
