/*
 * Deploys a STATEFULEVENT entity over REST with one scenario SN1 over IN, OUT and DONE events,
 * sends batches under several record keys to state-in, and checks the four records that reach
 * state-out: their keys, scenario, event id, count, cid, act code and order. It then checks that
 * the completed record B left no state in the store cache and that deleting the deployment stops
 * its producer and consumers.
 */
package com.eldelia.ignite.handler;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.FieldType;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.common.tuple.Tuple2;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.state.event.StateEventKey;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;

import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** A STATEFULEVENT deployment over StateEventENT7250, its state kept in the Ignite server node's store. */
public class StatefulEventDeploymentTest {

	/**
	 * One STRING each for CID, ACT_CODE and UID, in the metadata's field order.
	 */
	private static final ExtEventMessageSerializer IN = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING).build();
	/**
	 * Decodes KEY, SNID, EVTID, COUNT (a LONG), CID and ACT_CODE, the order values() reads back.
	 */
	private static final ExtEventMessageSerializer OUT = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING)
			.addEventFieldType(FieldType.LONG).addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING).build();

	@BeforeClass
	public static void hosts() throws Exception {
		// Ignite is needed here: the state store is an Ignite cache, read directly at the end of
		// the test.
		TestHosts.startRestWithIgnite();
	}

	/**
	 * ENT-7250 joins entityDeployId ENT and entityID 7250 and is the id in every REST path and the
	 * producer lookup; the store name is the cache the final null check reads.
	 */
	private static String putMeta() throws Exception {
		String meta = "{\"entityID\":\"7250\",\"entityType\":\"STATEFULEVENT\","
				+ "\"input\":[{\"inputID\":\"IN1\",\"inputTopic\":\"state-in\",\"inputObject\":[{\"objectName\":\"StateIn\",\"inputField\":["
				+ "{\"fieldNumber\":\"1\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"2\",\"fieldName\":\"ACT_CODE\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"3\",\"fieldName\":\"UID\",\"fieldType\":\"STRING\"}]}]}],"
				+ "\"output\":[{\"outputID\":\"OUT1\",\"outputTopic\":\"state-out\",\"outputObject\":[{\"objectName\":\"StateOut\",\"outputField\":["
				+ "{\"fieldNumber\":\"1\",\"fieldName\":\"KEY\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"2\",\"fieldName\":\"SNID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"3\",\"fieldName\":\"EVTID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"4\",\"fieldName\":\"COUNT\",\"fieldType\":\"LONG\"},"
				+ "{\"fieldNumber\":\"5\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"6\",\"fieldName\":\"ACT_CODE\",\"fieldType\":\"STRING\"}]}]}],"
				+ "\"body\":{\"statefulEvent\":{\"scenarios\":[{\"scenarioNo\":\"SN1\",\"scenarioName\":\"in-out\","
				+ "\"inState\":{\"timeInMin\":1,\"criteria\":{\"eventID\":\"EV-IN\"}},"
				+ "\"outState\":{\"criteria\":{\"eventID\":\"EV-OUT\"}},"
				+ "\"completeState\":{\"criteria\":{\"subCriteria\":[{\"eventID\":\"EV-DONE\"}]}}}],\"timeoutMin\":1,"
				+ "\"stateStore\":{\"storeName\":\"" + TestHosts.STATE_STORE + "\",\"columns\":["
				+ "{\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},{\"fieldName\":\"ACT_CODE\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldName\":\"UID\",\"fieldType\":\"STRING\"}]}}},"
				+ "\"deploy\":{\"entityDeployId\":\"ENT\"," + TestHosts.deployHosts("state-group") + ",\"ignite\":{}}}";
		return TestHosts.putMeta("ENT-7250", meta);
	}

	/**
	 * UID is derived from the timestamp, e.g. event(3, ...) carries u-3, so every event's UID
	 * differs.
	 */
	private static ExtEvent event(long timestamp, String cid, String actCode) {
		return new ExtEvent(timestamp, new Object[] { cid, actCode, "u-" + timestamp });
	}

	@Test
	public void inOutPairsCompletionsAndTimeoutsReachTheOutputTopic() throws Exception {
		JsonObject started = http("POST", "/deployment/ENT-7250", putMeta());
		assertTrue(started.encode(), started.getJsonObject("data").getJsonArray("status").getJsonObject(0).getBoolean("isRunning"));

		// out of order in the record: handled as IN(1), IN(2), OUT(3)
		TestHosts.produce("state-in", "A", IN, event(3, "ca", "OUT"), event(1, "ca", "IN"), event(2, "ca2", "IN"));
		// B's IN is followed by DONE, so no output is expected for it and, checked below, no
		// stored state.
		TestHosts.produce("state-in", "B", IN, event(4, "cb", "IN"), event(5, "cb", "DONE"));
		// Neither D event may produce output: OTHER matches no criterion and the IN has a null
		// CID.
		TestHosts.produce("state-in", "D", IN, event(6, "cd", "OTHER"), event(7, null, "IN"));
		// C's lone IN is sent before E and the unkeyed record, yet its output is expected last.
		TestHosts.produce("state-in", "C", IN, event(8, "cc", "IN"));
		// an OUT with no IN before it, then a pair; a record without a key
		TestHosts.produce("state-in", "E", IN, event(9, "ce", "OUT"), event(10, "ce", "IN"), event(11, "ce", "OUT"));
		// With no record key, both the output's Kafka key and its KEY field must be null.
		TestHosts.produce("state-in", null, IN, event(12, "cn", "IN"), event(13, "cn", "OUT"));

		List<Tuple2<String, ExtEvent>> out = TestHosts.consume("state-out", OUT, 4, 30_000);
		assertEquals(4, out.size());
		assertEquals("A", out.get(0).t0);
		// Timestamp 2 is that of the ca2 IN, the second event A handles once sorted; its COUNT is
		// 2.
		assertEquals(2L, out.get(0).t1.getTimestamp());
		assertEquals(Arrays.asList("A", "SN1", "EV-IN", 2L, "ca2", "IN"), values(out.get(0).t1));
		assertEquals(Arrays.asList("E", "SN1", "EV-IN", 1L, "ce", "IN"), values(out.get(1).t1));
		assertEquals(Arrays.asList(null, "SN1", "EV-IN", 1L, "cn", "IN"), values(out.get(2).t1));
		assertNull(out.get(2).t0);
		assertEquals("C", out.get(3).t0);
		assertEquals(Arrays.asList("C", "SN1", "EV-IN", 1L, "cc", "IN"), values(out.get(3).t1));
		// The state key is the scenario plus the record key; B's completion must leave no entry.
		assertNull(ObzIgniteInstance.getIgniteCache(TestHosts.STATE_STORE).get(new StateEventKey("SN1", "B")));

		// Fetched before the DELETE so its running flag can still be read afterwards.
		KafkaProducerWrapper producer = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer("ENT-7250", "OUT1");
		assertTrue(http("DELETE", "/deployment/ENT-7250", null).getBoolean("success"));
		assertFalse(producer.isRunning());
		assertTrue(http("GET", "/deployment/ENT-7250", null).getString("message").startsWith("consumers are not running"));
	}

	/**
	 * Reads exactly six fields; Arrays.asList keeps nulls, so a null KEY still compares equal to
	 * the expected list.
	 */
	private static List<Object> values(ExtEvent event) {
		Object[] values = new Object[6];
		for (int i = 0; i < values.length; i++) values[i] = event.getData(i);
		return Arrays.asList(values);
	}
}
