/*
 * CriteriaMapper.mapCode runs a list of criteria over an event and stamps it with the scenario,
 * event id and type of the last one that matches, leaving snid null when none does.
 * StateEventCacheProcess.process must sort a group by timestamp and pass each event to in, out or
 * complete by its type, skipping unknown types.
 */
package com.eldelia.ignite.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldelia.TestHosts;
import com.eldelia.ignite.process.StateEventCacheProcess;
import com.eldelia.ignite.state.criteria.CriteriaEVDONE;
import com.eldelia.ignite.state.criteria.CriteriaEVIN;
import com.eldelia.ignite.state.criteria.CriteriaEVOUT;
import com.eldelia.ignite.state.criteria.CriteriaMapper;
import com.eldelia.ignite.state.criteria.LogicalOperation;
import com.eldelia.ignite.state.criteria.StateCriteria;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.ignite.state.event.StateEventENT7250;
import com.eldelia.ignite.state.event.StateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;

public class StateEventRulesTest {

	/**
	 * Type is set directly so process can be driven without mapCode.
	 */
	private static StateEventENT7250 event(long timestamp, String cid, String actCode, String type) {
		StateEventENT7250 event = new StateEventENT7250();
		event.setTimestamp(timestamp);
		event.setCid(cid);
		event.setActCode(actCode);
		event.setType(type);
		return event;
	}

	/** Matches any event with a CID, in scenario SN2: a second criterion that competes with EV-IN. */
	public static class CriteriaAnyCid extends StateCriteria<StateEventENT7250> {
		/**
		 * Scenario SN2, event id EV-ANY; COMPLETE_STATE shows up as the type string COMPLETE.
		 */
		public CriteriaAnyCid() {
			super("SN2", "EV-ANY", StateType.COMPLETE_STATE);
		}

		@Override
		public Predicate<StateEventENT7250> predicate() {
			Predicate<StateEventENT7250> in = e -> "IN".equals(e.getActCode());
			Predicate<StateEventENT7250> out = e -> "OUT".equals(e.getActCode());
			// Matches an IN or OUT act code, but only with a non-null CID.
			return LogicalOperation.and(LogicalOperation.or(in, out), LogicalOperation.not(e -> e.getCid() == null));
		}
	}

	@Test
	public void theLastMatchingCriterionWinsAndNoMatchLeavesSnidNull() {
		List<StateCriteria> criteria = Arrays.asList(new CriteriaEVIN(), new CriteriaEVOUT(), new CriteriaEVDONE(), new CriteriaAnyCid());

		// An IN event matches both CriteriaEVIN and CriteriaAnyCid; the latter is last, so SN2
		// wins. DONE matches only CriteriaEVDONE.
		StateEventENT7250 in = CriteriaMapper.mapCode(event(1, "c", "IN", null), criteria);
		assertEquals(Arrays.asList("SN2", "EV-ANY", "COMPLETE"), Arrays.asList(in.getSnid(), in.getEvtid(), in.getType()));

		StateEventENT7250 done = CriteriaMapper.mapCode(event(2, "c", "DONE", null), criteria);
		assertEquals(Arrays.asList("SN1", "EV-DONE", "COMPLETE"), Arrays.asList(done.getSnid(), done.getEvtid(), done.getType()));

		// Reversed order puts CriteriaEVIN last, so the same IN event now maps to SN1.
		StateEventENT7250 inFirst = CriteriaMapper.mapCode(event(3, "c", "IN", null), Arrays.asList(new CriteriaAnyCid(), new CriteriaEVIN()));
		assertEquals(Arrays.asList("SN1", "EV-IN", "IN"), Arrays.asList(inFirst.getSnid(), inFirst.getEvtid(), inFirst.getType()));

		// A null CID or an unknown act code matches nothing and leaves snid null.
		assertNull(CriteriaMapper.mapCode(event(4, null, "IN", null), criteria).getSnid());
		assertNull(CriteriaMapper.mapCode(event(5, "c", "OTHER", null), criteria).getSnid());
	}

	@Test
	public void aGroupIsHandledInTimestampOrderAndUnknownTypesAreSkipped() throws Exception {
		TestHosts.startRestWithIgnite();
		List<String> calls = new ArrayList<>();
		// The overrides record calls instead of touching the store; Ignite is started before the
		// process is built over the store cache name.
		StateEventCacheProcess process = new StateEventCacheProcess(TestHosts.STATE_STORE) {
			public <T extends StateEventBase> void in(T event) {
				calls.add("in@" + event.getTimestamp());
			}

			public <T extends StateEventBase> void out(T event) {
				calls.add("out@" + event.getTimestamp());
			}

			public <T extends StateEventBase> void complete(T event) {
				calls.add("complete@" + event.getTimestamp());
			}
		};
		process.process(new ArrayList<>(Arrays.asList(event(30, "c", "x", "OUT"), event(10, "c", "x", "IN"),
				event(20, "c", "x", "UNKNOWN"), event(40, "c", "x", "COMPLETE"), event(5, "c", "x", "IN"))));
		// Traced: sorted, the timestamps are 5, 10, 20, 30, 40; 20 has type UNKNOWN and is
		// skipped, leaving in, in, out, complete.
		assertEquals(Arrays.asList("in@5", "in@10", "out@30", "complete@40"), calls);
	}
}
