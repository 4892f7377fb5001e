package com.eldelia.kafka.rest.handler;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.elasticsearch.ElasticSearchDeploymentTest;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.JsonObject;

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

	private static Map<String, Boolean> status(String path) throws Exception {
		JsonObject response = http("GET", path, null);
		assertTrue(response.encode(), response.getBoolean("success"));
		Map<String, Boolean> status = new HashMap<>();
		response.getJsonObject("data").getJsonArray("status")
				.forEach(s -> status.put(((JsonObject) s).getString("inputID"), ((JsonObject) s).getBoolean("isRunning")));
		return status;
	}

	@Test
	public void statusAndForceStopByDeployPrefixAndAll() throws Exception {
		assertTrue(http("POST", "/deployment/DEA-ENT2", ElasticSearchDeploymentTest.putMeta("DEA-ENT2", "common-a")).getBoolean("success"));
		assertTrue(http("POST", "/deployment/DEB-ENT3", ElasticSearchDeploymentTest.putMeta("DEB-ENT3", "common-b")).getBoolean("success"));

		Map<String, Boolean> all = status("/common/status/all");
		assertEquals(Boolean.TRUE, all.get("DEA-ENT2::IN1"));
		assertEquals(Boolean.TRUE, all.get("DEB-ENT3::IN1"));
		assertEquals(1, status("/common/status/DEA").size());
		assertTrue(status("/common/status/DEA").containsKey("DEA-ENT2::IN1"));

		assertTrue(http("PUT", "/common/force/stop/DEA", null).getBoolean("success"));
		all = status("/common/status/all");
		assertFalse(all.containsKey("DEA-ENT2::IN1"));
		assertEquals(Boolean.TRUE, all.get("DEB-ENT3::IN1"));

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
		assertTrue(info.getJsonObject("data").getString("Endpoint").endsWith(":" + RestConfig.listenPort));
		assertTrue(info.getJsonObject("data").getJsonArray("info").encode().contains(RestConfig.endPointBase + "/common/status/all"));
	}

	@Test
	public void configRestSetsAndReloadsSettings() throws Exception {
		String body = new JsonObject().put("reloadAll", false)
				.put("resetParameters", new io.vertx.core.json.JsonArray().add("kafka.producer.config.acks = all")).encode();
		assertTrue(http("POST", "/config/configrest", body).getBoolean("success"));
		assertEquals("all", RestConfig.getValue("kafka.producer.config.acks"));

		assertTrue(http("POST", "/config/configrest", "{\"reloadAll\": true}").getBoolean("success"));
		assertEquals("1", RestConfig.getValue("kafka.producer.config.acks"));
	}

	@Test
	public void configLog4jSetsLevelsAndReloads() throws Exception {
		String body = new JsonObject().put("reloadAll", false)
				.put("resetParameters", new io.vertx.core.json.JsonArray().add("log4j.logger.com.eldelia.probe=DEBUG")).encode();
		assertTrue(http("POST", "/config/configlog4j", body).getBoolean("success"));
		assertEquals(Level.DEBUG, Logger.getLogger("com.eldelia.probe").getLevel());

		assertTrue(http("POST", "/config/configlog4j", null).getBoolean("success"));
		assertNull(Logger.getLogger("com.eldelia.probe").getLevel());
		assertEquals(Level.WARN, Logger.getLogger("org.apache.kafka").getLevel());
	}

	@Test
	public void unknownConfigOperationAnswers404() throws Exception {
		assertEquals(404, (int) http("POST", "/config/configother", "{}").getInteger("httpStatus"));
	}

	@Test
	public void igniteClientStopsAndStartsAgain() throws Exception {
		assertTrue(ObzIgniteInstance.isActiveIgniteInstance());
		assertTrue(http("PUT", "/common/stop/igniteclient", null).getBoolean("success"));
		assertFalse(ObzIgniteInstance.isActiveIgniteInstance());
		assertTrue(http("PUT", "/common/start/igniteclient", null).getBoolean("success"));
		assertTrue(ObzIgniteInstance.isActiveIgniteInstance());
		assertEquals(1, ObzIgniteInstance.getIgniteInstance().cluster().forServers().nodes().size());
	}
}
