/*
 * Runs an ELASTICSEARCH deployment end to end through the REST API. A meta is stored in ZooKeeper,
 * started with POST /deployment/<id> and fed events on Kafka, and the documents are read back from
 * the search endpoint on es.server.port. The main test also checks status, a refused second start,
 * restarting a stopped consumer and stopping with DELETE. The others check that a start failing on
 * a second input leaves no poll thread behind for that deployment, and that a body without zkHosts
 * is refused.
 */
package com.eldelia.elasticsearch;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.FieldType;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.kafka.core.KafkaConsumerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ElasticSearchDeploymentTest {

	/**
	 * Field types match the meta's CID, HITS and AMOUNT in field-number order, so data arrays are
	 * {String, Integer, Double}.
	 */
	private static final ExtEventMessageSerializer WEBLOG = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.INT).addEventFieldType(FieldType.DOUBLE).build();

	/** An ELASTICSEARCH meta reading topic inputTopic into index "Weblog", stored in ZooKeeper; returns the start body. */
	public static String putMeta(String metaID, String inputTopic) throws Exception {
		return TestHosts.putMeta(metaID, meta(metaID, inputTopic));
	}

	private static String meta(String metaID, String inputTopic) throws Exception {
		// metaID must contain "-": "DE1-ENT1" gives entityDeployId "DE1", entityID "ENT1" and
		// consumer group "es-group-DE1-ENT1".
		return "{\"entityID\":\"" + metaID.split("-")[1] + "\",\"entityType\":\"ELASTICSEARCH\","
				+ "\"input\":[{\"inputID\":\"IN1\",\"inputTopic\":\"" + inputTopic + "\",\"inputObject\":[{\"objectName\":\"Weblog\",\"inputField\":["
				+ "{\"fieldNumber\":\"1\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"2\",\"fieldName\":\"HITS\",\"fieldType\":\"INT\"},"
				+ "{\"fieldNumber\":\"3\",\"fieldName\":\"AMOUNT\",\"fieldType\":\"DOUBLE\"}]}]}],"
				+ "\"output\":[],\"body\":{\"indexname\":\"Weblog\",\"days\":\"7\",\"dateformat\":[]},"
				+ "\"deploy\":{\"entityDeployId\":\"" + metaID.split("-")[0] + "\"," + TestHosts.deployHosts("es-group-" + metaID) + ","
				+ "\"elasticsearch\":{\"servers\":[\"127.0.0.1:9200\"]}}}";
	}

	@BeforeClass
	public static void hosts() throws Exception {
		TestHosts.startElasticsearch();
		TestHosts.startRest();
	}

	private static void waitForDocuments(int count) throws Exception {
		// A failed search, e.g. before the index exists, counts as not yet, and the count must
		// match exactly.
		TestHosts.waitFor(count + " documents in the stand-in", 30_000, () -> {
			try {
				return searchToday().size() == count;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static JsonArray searchToday() throws Exception {
		// Lower-case "weblog-" plus the local date in yyyy.MM.dd names the index searched for
		// today's documents.
		String index = "weblog-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd"));
		return http("GET", "http://127.0.0.1:" + RestConfig.getValue("es.server.port") + "/" + index + "/_search", null)
				.getJsonObject("hits").getJsonArray("hits");
	}

	@Test
	public void deployIndexesEveryEventThenStatusAndStop() throws Exception {
		String body = putMeta("DE1-ENT1", "weblog-in");
		JsonObject started = http("POST", "/deployment/DE1-ENT1", body);
		assertTrue(started.encode(), started.getBoolean("success"));

		TestHosts.produce("weblog-in", "k1", WEBLOG, new ExtEvent(1_700_000_000_000L, new Object[] { "c1", 1, 1.5 }),
				new ExtEvent(1_700_000_001_000L, new Object[] { null, 2, 2.5 }));
		TestHosts.produce("weblog-in", "k2", WEBLOG, new ExtEvent(1_700_000_002_000L, new Object[] { "null", null, 3.5 }));

		waitForDocuments(3);
		// Hit order is not relied on; each event has a distinct AMOUNT, which keys the documents.
		Map<Double, JsonObject> byAmount = new HashMap<>();
		for (Object hit : searchToday()) {
			JsonObject source = ((JsonObject) hit).getJsonObject("_source");
			byAmount.put(source.getDouble("AMOUNT"), source);
		}
		JsonObject first = byAmount.get(1.5);
		assertEquals("c1", first.getString("CID"));
		assertEquals(1, (int) first.getInteger("HITS"));
		// Both time fields carry the event timestamp, not the time of indexing.
		assertEquals(1_700_000_000_000L, Instant.parse(first.getString("load_timestamp")).toEpochMilli());
		assertEquals(1_700_000_000_000L, Instant.parse(first.getString("@timestamp")).toEpochMilli());
		// A null CID and the literal string "null" both come out as an empty string. A null HITS
		// still leaves the key present.
		assertEquals("", byAmount.get(2.5).getString("CID"));
		assertEquals("", byAmount.get(3.5).getString("CID"));
		assertTrue(byAmount.get(3.5).containsKey("HITS"));

		JsonObject status = http("GET", "/deployment/DE1-ENT1", null);
		assertEquals("IN1", status.getJsonObject("data").getJsonArray("status").getJsonObject(0).getString("inputID"));
		assertTrue(status.getJsonObject("data").getJsonArray("status").getJsonObject(0).getBoolean("isRunning"));

		// A second start of a running deployment must be refused with success false.
		JsonObject again = http("POST", "/deployment/DE1-ENT1", body);
		assertFalse(again.getBoolean("success"));
		assertTrue(again.getString("message"), again.getString("message").contains("aleady exist"));

		// a stopped consumer starts again
		KafkaConsumerWrapper consumer = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer("DE1-ENT1").get(0);
		consumer.stopConsumer();
		consumer.startConsumer();
		assertTrue(consumer.isRunning());
		TestHosts.produce("weblog-in", "k3", WEBLOG, new ExtEvent(1_700_000_003_000L, new Object[] { "c4", 4, 4.5 }));
		waitForDocuments(4);

		JsonObject stopped = http("DELETE", "/deployment/DE1-ENT1", null);
		assertTrue(stopped.getBoolean("success"));
		// The DELETE response already reports the input as not running.
		assertFalse(stopped.getJsonObject("data").getJsonArray("status").getJsonObject(0).getBoolean("isRunning"));

		JsonObject after = http("GET", "/deployment/DE1-ENT1", null);
		assertTrue(after.getString("message").startsWith("consumers are not running"));
		// After stop, status holds one placeholder entry with inputID "N/A".
		JsonObject na = after.getJsonObject("data").getJsonArray("status").getJsonObject(0);
		assertEquals("N/A", na.getString("inputID"));
		assertFalse(na.getBoolean("isRunning"));
	}

	@Test
	public void aFailedStartStopsTheConsumersItStarted() throws Exception {
		// IN2 has no consumer properties in the deploy's ports
		String twoInputs = meta("DE2-ENT2", "weblog-two").replace("}]}]}],\"output\"",
				"}]}]},{\"inputID\":\"IN2\",\"inputTopic\":\"weblog-two\",\"inputObject\":[{\"objectName\":\"Weblog\",\"inputField\":[]}]}],\"output\"");
		// The meta lists IN1 before IN2, both on topic weblog-two, so a start can open IN1's
		// consumer before IN2 fails. The request must report failure.
		assertFalse(http("POST", "/deployment/DE2-ENT2", TestHosts.putMeta("DE2-ENT2", twoInputs)).getBoolean("success"));
		// Passes only if no live thread with SimplerConsumer's "simpler-consumer-" prefix ends
		// with "-DE2-ENT2", checked right after the response.
		assertFalse("IN1's consumer is stopped", Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getName().startsWith("simpler-consumer-") && t.getName().endsWith("-DE2-ENT2")));
	}

	@Test
	public void startWithoutZkHostsFails() throws Exception {
		// The body has zkPath but no zkHosts, and the refusal must mention checking the JSON body.
		JsonObject response = http("POST", "/deployment/DE9-ENT9", new JsonObject().put("zkPath", "/eldelia/meta/DE9-ENT9").encode());
		assertFalse(response.getBoolean("success"));
		assertTrue(response.getString("message").contains("check json body"));
	}
}
