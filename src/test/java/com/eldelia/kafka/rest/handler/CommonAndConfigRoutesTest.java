/*
 * Exercises the REST common and config routes against an Elasticsearch host and a REST server with
 * Ignite, both started once for the class, so deployments and settings one test changes stay
 * visible to the next unless it removes them. Tests call http(), read success, data or httpStatus
 * from the JSON reply, and cross-check in process through RestConfig, log4j, the Kafka client repo
 * or the Ignite instance.
 */
package com.eldelia.kafka.rest.handler;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.elasticsearch.ElasticSearchDeploymentTest;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.rest.config.RestConfig;
import com.eldelia.kafka.rest.response.ResponseMessage;

import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommonAndConfigRoutesTest {

	@BeforeClass
	public static void hosts() throws Exception {
		TestHosts.startElasticsearch();
		TestHosts.startRestWithIgnite();
	}

	/**
	 * Maps each data.status entry's inputID to isRunning, e.g. DMX-ENT9::IN1 to false; a repeated
	 * inputID keeps the last value, and a failed reply puts the whole JSON in the assertion
	 * message.
	 */
	private static Map<String, Boolean> status(String path) throws Exception {
		JsonObject response = http("GET", path, null);
		assertTrue(response.encode(), response.getBoolean("success"));
		Map<String, Boolean> status = new HashMap<>();
		response.getJsonObject("data").getJsonArray("status")
				.forEach(s -> status.put(((JsonObject) s).getString("inputID"), ((JsonObject) s).getBoolean("isRunning")));
		return status;
	}

	/** A MEMORYGRID meta whose classes are not in ZooKeeper; its deploy's port is portInputID. */
	private static String putGridMeta(String metaID, String portInputID) throws Exception {
		// metaID needs a dash: for DMX-ENT9 the entityDeployId is DMX and the entityID ENT9.
		// portInputID replaces IN1 in the deploy hosts, so any other value leaves input IN1
		// without matching deploy settings.
		String fields = "[{\"fieldNumber\":\"1\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"}]";
		return TestHosts.putMeta(metaID, "{\"entityID\":\"" + metaID.split("-")[1] + "\",\"entityType\":\"MEMORYGRID\","
				+ "\"input\":[{\"inputID\":\"IN1\",\"inputTopic\":\"common-grid\",\"inputObject\":[{\"objectName\":\"NoIn\",\"inputField\":" + fields + "}]}],"
				+ "\"output\":[{\"outputID\":\"OUT1\",\"outputTopic\":\"common-grid-out\",\"outputObject\":[{\"objectName\":\"NoOut\",\"outputField\":" + fields + "}]}],"
				+ "\"body\":{\"cacheNames\":[],\"fieldKeys\":[],\"processFlow\":{\"objectName\":\"NoFlow\"}},"
				+ "\"deploy\":{\"entityDeployId\":\"" + metaID.split("-")[0] + "\","
				+ TestHosts.deployHosts("common-grid").replace("\"IN1\"", "\"" + portInputID + "\"") + ",\"ignite\":{}}}");
	}

	@Test
	public void aConsumerThatFailedToStartIsReportedStopped() throws Exception {
		// Only isRunning of the first status entry is checked, not success; the status for prefix
		// DMX must report the same stopped consumer.
		JsonObject started = http("POST", "/deployment/DMX-ENT9", putGridMeta("DMX-ENT9", "IN1"));
		assertFalse(started.encode(), started.getJsonObject("data").getJsonArray("status").getJsonObject(0).getBoolean("isRunning"));
		assertEquals(Boolean.FALSE, status("/common/status/DMX").get("DMX-ENT9::IN1"));
		// Removes the deployment so later tests on the shared host don't see it.
		assertTrue(http("DELETE", "/deployment/DMX-ENT9", null).getBoolean("success"));
	}

	@Test
	public void statusAndForceStopByDeployPrefixAndAll() throws Exception {
		assertTrue(http("POST", "/deployment/DEA-ENT2", ElasticSearchDeploymentTest.putMeta("DEA-ENT2", "common-a")).getBoolean("success"));
		assertTrue(http("POST", "/deployment/DEB-ENT3", ElasticSearchDeploymentTest.putMeta("DEB-ENT3", "common-b")).getBoolean("success"));
		// its IN1 has no consumer properties: the start fails after its producers started
		assertFalse(http("POST", "/deployment/DEA-ENT4", putGridMeta("DEA-ENT4", "INX")).getBoolean("success"));

		Map<String, Boolean> all = status("/common/status/all");
		assertEquals(Boolean.TRUE, all.get("DEA-ENT2::IN1"));
		assertEquals(Boolean.TRUE, all.get("DEB-ENT3::IN1"));
		// The failed DEA-ENT4 leaves no status entry, so prefix DEA matches only DEA-ENT2::IN1.
		assertEquals(1, status("/common/status/DEA").size());
		assertTrue(status("/common/status/DEA").containsKey("DEA-ENT2::IN1"));

		// Force-stopping prefix DEA also drops the producers DEA-ENT4 started before failing, and
		// removes DEA-ENT2 while DEB-ENT3 keeps running.
		assertTrue(http("PUT", "/common/force/stop/DEA", null).getBoolean("success"));
		assertNull(RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer("DEA-ENT4"));
		all = status("/common/status/all");
		assertFalse(all.containsKey("DEA-ENT2::IN1"));
		assertEquals(Boolean.TRUE, all.get("DEB-ENT3::IN1"));

		// DEA-ENT2 is deployed again so stop-all has two consumers to stop; afterwards
		// All-Consumers reads false and the deployment's own status holds an N/A key.
		assertTrue(http("POST", "/deployment/DEA-ENT2", ElasticSearchDeploymentTest.putMeta("DEA-ENT2", "common-a")).getBoolean("success"));
		JsonObject stopAll = http("PUT", "/common/force/stop/all", null);
		assertTrue(stopAll.encode(), stopAll.getBoolean("success"));
		assertEquals(Boolean.FALSE, status("/common/status/all").get("All-Consumers"));
		assertTrue(status("/deployment/DEB-ENT3").containsKey("N/A"));
	}

	@Test
	public void infoListsTheRoutes() throws Exception {
		JsonObject info = http("GET", "/common/info", null);
		assertTrue(info.getBoolean("success"));
		// The endpoint must end in the configured listen port, and the route list must include the
		// base path joined with /common/status/all.
		assertTrue(info.getJsonObject("data").getString("Endpoint").endsWith(":" + RestConfig.listenPort));
		assertTrue(info.getJsonObject("data").getJsonArray("info").encode().contains(RestConfig.endPointBase + "/common/status/all"));
	}

	@Test
	public void configRestSetsAndReloadsSettings() throws Exception {
		// Each resetParameters entry is a "key = value" line; with reloadAll false only that key
		// changes, and reloadAll true later brings acks back to 1.
		String body = new JsonObject().put("reloadAll", false)
				.put("resetParameters", new io.vertx.core.json.JsonArray().add("kafka.producer.config.acks = all")).encode();
		assertTrue(http("POST", "/config/configrest", body).getBoolean("success"));
		assertEquals("all", RestConfig.getValue("kafka.producer.config.acks"));

		assertTrue(http("POST", "/config/configrest", "{\"reloadAll\": true}").getBoolean("success"));
		assertEquals("1", RestConfig.getValue("kafka.producer.config.acks"));
	}

	@Test
	public void configLog4jSetsLevelsAndReloads() throws Exception {
		// A null body reloads the log4j configuration, clearing the probe logger's level and
		// leaving org.apache.kafka at WARN.
		String body = new JsonObject().put("reloadAll", false)
				.put("resetParameters", new io.vertx.core.json.JsonArray().add("log4j.logger.com.eldelia.probe=DEBUG")).encode();
		assertTrue(http("POST", "/config/configlog4j", body).getBoolean("success"));
		assertEquals(Level.DEBUG, Logger.getLogger("com.eldelia.probe").getLevel());

		assertTrue(http("POST", "/config/configlog4j", null).getBoolean("success"));
		assertNull(Logger.getLogger("com.eldelia.probe").getLevel());
		assertEquals(Level.WARN, Logger.getLogger("org.apache.kafka").getLevel());
	}

	@Test
	public void successDataOfAnyJsonType() {
		// Runs without the server: a List passed as data must come back as a JSON array.
		assertEquals(new io.vertx.core.json.JsonArray().add("a"),
				new JsonObject(ResponseMessage.getJsonResponseMessage("m", Arrays.asList("a"))).getJsonArray("data"));
	}

	@Test
	public void unknownConfigOperationAnswers404() throws Exception {
		// The 404 is read from the reply's httpStatus field.
		assertEquals(404, (int) http("POST", "/config/configother", "{}").getInteger("httpStatus"));
	}

	@Test
	public void igniteClientStopsAndStartsAgain() throws Exception {
		assertTrue(ObzIgniteInstance.isActiveIgniteInstance());
		// Restarting must reconnect to the one server node, so tests run after this one still have
		// Ignite.
		assertTrue(http("PUT", "/common/stop/igniteclient", null).getBoolean("success"));
		assertFalse(ObzIgniteInstance.isActiveIgniteInstance());
		assertTrue(http("PUT", "/common/start/igniteclient", null).getBoolean("success"));
		assertTrue(ObzIgniteInstance.isActiveIgniteInstance());
		assertEquals(1, ObzIgniteInstance.getIgniteInstance().cluster().forServers().nodes().size());
	}
}
