package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventENT7250;
import com.eldelia.ignite.state.event.StateType;

import java.util.function.Predicate;

/** Scenario SN1, event EV-IN: ACT_CODE is "IN" and CID is set. */
public class CriteriaEVIN extends StateCriteria<StateEventENT7250> {

	public CriteriaEVIN() {
		super("SN1", "EV-IN", StateType.IN_STATE);
	}

	@Override
	public Predicate<StateEventENT7250> predicate() {
		// The literal comes first, so a null ACT_CODE is a non-match, and a null CID is excluded
		// too.
		return LogicalOperation.and(e -> "IN".equals(e.getActCode()), LogicalOperation.not(e -> e.getCid() == null));
	}
}
