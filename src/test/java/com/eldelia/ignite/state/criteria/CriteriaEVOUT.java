package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventENT7250;
import com.eldelia.ignite.state.event.StateType;

import java.util.function.Predicate;

/** Scenario SN1, event EV-OUT: ACT_CODE is "OUT" and CID is set. */
public class CriteriaEVOUT extends StateCriteria<StateEventENT7250> {

	public CriteriaEVOUT() {
		super("SN1", "EV-OUT", StateType.OUT_STATE);
	}

	@Override
	public Predicate<StateEventENT7250> predicate() {
		// Calling equals on the literal makes a null ACT_CODE a plain non-match; events without
		// CID never match.
		return LogicalOperation.and(e -> "OUT".equals(e.getActCode()), LogicalOperation.not(e -> e.getCid() == null));
	}
}
