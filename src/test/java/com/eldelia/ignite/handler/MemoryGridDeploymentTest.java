/*
 * Compiles two POJOs and a ProcessFlow subclass from in-memory source, stores each class's bytes
 * as a ZooKeeper node, then deploys a MEMORYGRID entity over REST whose metadata names those
 * classes. Events sent to grid-in must come back on grid-out changed by the flow, in timestamp
 * order per record and with the record key kept, and deleting the deployment must close its
 * producer. The classes must reach ZooKeeper before the POST, and they are compiled off the test
 * class path. The closing checks build an IgniteMetaHandler directly over the already loaded
 * classes.
 */
package com.eldelia.ignite.handler;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelia.TestHosts;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.FieldType;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.common.tuple.Tuple2;
import com.eldelia.ignite.meta.IgniteMetaHandler;
import com.eldelia.kafka.core.meta.MetaEntity;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.management.ObjectName;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

/** A MEMORYGRID deployment whose POJOs and ProcessFlow come from ZooKeeper, as a deployment stores them. */
public class MemoryGridDeploymentTest {

	private static final String INOUT = RestConfig.getValue("proc.inout.pojo.package");
	private static final String MAIN = RestConfig.getValue("proc.process.main.package");
	/**
	 * Each row is {fully qualified class name, source}; the name is reused for the source URI, the
	 * class file path and the node name. The flow multiplies each output's hits by 10 and sets its
	 * session id from its cid, so hits 2 leaves as 20.
	 */
	private static final String[][] SOURCES = {
		{ INOUT + ".WebIn", "package " + INOUT + "; public class WebIn {"
				+ " private String cid; private Integer hits; private Double amount;"
				+ " public String getCid() { return cid; } public void setCid(String v) { cid = v; }"
				+ " public Integer getHits() { return hits; } public void setHits(Integer v) { hits = v; }"
				+ " public Double getAmount() { return amount; } public void setAmount(Double v) { amount = v; } }" },
		{ INOUT + ".WebOut", "package " + INOUT + "; public class WebOut {"
				+ " private String sessionId; private String cid; private Integer hits;"
				+ " public String getSessionId() { return sessionId; } public void setSessionId(String v) { sessionId = v; }"
				+ " public String getCid() { return cid; } public void setCid(String v) { cid = v; }"
				+ " public Integer getHits() { return hits; } public void setHits(Integer v) { hits = v; } }" },
		{ MAIN + ".WebFlow", "package " + MAIN + "; import com.eldelia.ignite.record.ProcessRecord;"
				+ " import com.eldelia.ignite.process.SessionProcessor; import " + INOUT + ".WebOut;"
				+ " public class WebFlow extends com.eldelia.ignite.process.ProcessFlow {"
				+ " protected ProcessRecord processMain(ProcessRecord pr) {"
				+ "  for (com.eldelia.common.tuple.Tuple2<Long, ?> t : pr.outData()) { WebOut out = (WebOut) t.t1;"
				+ "   out.setHits(out.getHits() * 10); out.setSessionId(SessionProcessor.getSessionID(out.getCid())); }"
				+ "  return pr; } }" } };

	/**
	 * Field order STRING, INT, DOUBLE follows the metadata's input fields 1 to 3: CID, HITS,
	 * AMOUNT.
	 */
	private static final ExtEventMessageSerializer IN = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.INT).addEventFieldType(FieldType.DOUBLE).build();
	/**
	 * Decodes grid-out values as SESSION_ID, CID, HITS, so getData(0) is the session id, 1 the cid
	 * and 2 the hits.
	 */
	private static final ExtEventMessageSerializer OUT = ExtEventMessageSerializer.builder()
			.addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.STRING).addEventFieldType(FieldType.INT).build();

	@BeforeClass
	public static void hosts() throws Exception {
		TestHosts.startRest();
	}

	/** Compiles the deployment's classes and stores each under <rest.zk.meorygrid.node>/DM1/ENT5/<class name>. */
	private static void storeClassesInZooKeeper() throws Exception {
		// Empties the folder but keeps it. Files.walk yields a directory before its entries, so
		// reverse order deletes children first; a non-empty directory would not delete.
		Path classesDir = new File(RestConfig.getValue("rest.zk.classes.dir")).toPath();
		if (Files.exists(classesDir)) {
			try (Stream<Path> old = Files.walk(classesDir)) {
				old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(classesDir)).forEach(p -> p.toFile().delete());
			}
		}
		Path out = Files.createTempDirectory("deployment-classes");
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		try (StandardJavaFileManager files = compiler.getStandardFileManager(null, null, null)) {
			// The URI path mirrors the class name, since javac rejects a public class whose file
			// name does not match it.
			List<JavaFileObject> units = Arrays.stream(SOURCES).map(s -> new SimpleJavaFileObject(
					URI.create("string:///" + s[0].replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
				@Override
				public CharSequence getCharContent(boolean ignoreEncodingErrors) {
					return s[1];
				}
			}).collect(Collectors.toList());
			// The Maven Surefire runner puts the test class path in surefire.test.class.path;
			// otherwise java.class.path is used. The flow source needs ProcessFlow, ProcessRecord,
			// SessionProcessor and Tuple2 from it.
			String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
			// call() returns true only when every unit compiled. Output goes to the temporary
			// folder, not the class path, which the Class.forName check below relies on.
			assertTrue(compiler.getTask(null, files, null, Arrays.asList("-d", out.toString(), "-cp", classPath), null, units).call());
		}
		// DM1 and ENT5 match entityDeployId and entityID in the metadata; each class file is found
		// by turning the name's dots into slashes, e.g. a.b.WebIn becomes a/b/WebIn.class.
		for (String[] source : SOURCES) {
			TestHosts.putZkNode(RestConfig.getValue("rest.zk.meorygrid.node") + "/DM1/ENT5/" + source[0],
					Files.readAllBytes(out.resolve(source[0].replace('.', '/') + ".class")));
		}
	}

	/**
	 * One input IN1 on grid-in carrying WebIn, one output OUT1 on grid-out carrying WebOut, and
	 * WebFlow as the process flow; field numbers 1 to 3 line up with the order of IN and OUT.
	 */
	private static String putMeta() throws Exception {
		String meta = "{\"entityID\":\"ENT5\",\"entityType\":\"MEMORYGRID\","
				+ "\"input\":[{\"inputID\":\"IN1\",\"inputTopic\":\"grid-in\",\"inputObject\":[{\"objectName\":\"WebIn\",\"inputField\":["
				+ "{\"fieldNumber\":\"1\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"2\",\"fieldName\":\"HITS\",\"fieldType\":\"INT\"},"
				+ "{\"fieldNumber\":\"3\",\"fieldName\":\"AMOUNT\",\"fieldType\":\"DOUBLE\"}]}]}],"
				+ "\"output\":[{\"outputID\":\"OUT1\",\"outputTopic\":\"grid-out\",\"outputObject\":[{\"objectName\":\"WebOut\",\"outputField\":["
				+ "{\"fieldNumber\":\"1\",\"fieldName\":\"SESSION_ID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"2\",\"fieldName\":\"CID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldNumber\":\"3\",\"fieldName\":\"HITS\",\"fieldType\":\"INT\"}]}]}],"
				+ "\"body\":{\"cacheNames\":[],\"fieldKeys\":[\"OUT1:2\"],\"processFlow\":{\"objectName\":\"WebFlow\"}},"
				+ "\"deploy\":{\"entityDeployId\":\"DM1\"," + TestHosts.deployHosts("grid-group") + ","
				+ "\"ignite\":{\"servers\":[\"127.0.0.1:47500\"]}}}";
		return TestHosts.putMeta("DM1-ENT5", meta);
	}

	@Test
	public void processFlowFromZooKeeperSendsItsOutputWithTheRecordKey() throws Exception {
		storeClassesInZooKeeper();
		// The flow must not be loadable from the test class loader, so a working deployment can
		// only have taken it from ZooKeeper.
		try {
			Class.forName(MAIN + ".WebFlow");
			fail("the process flow is on the class path before the deployment");
		} catch (ClassNotFoundException expected) {
		}
		// Kafka clients register an app-info MBean under their client.id, so this name exists only
		// while a producer with client.id grid-etc-probe is open.
		ObjectName producerInfo = new ObjectName("kafka.producer:type=app-info,id=grid-etc-probe");
		// Set before the POST so the deployment's producer gets it, and reset in finally so later
		// deployments do not, even when the POST throws.
		RestConfig.setValue("kafka.producer.config.etc", "client.id=grid-etc-probe,compression.type=gzip");
		JsonObject started;
		try {
			started = http("POST", "/deployment/DM1-ENT5", putMeta());
		} finally {
			RestConfig.setValue("kafka.producer.config.etc", "");
		}
		assertTrue(started.encode(), started.getJsonObject("data").getJsonArray("status").getJsonObject(0).getBoolean("isRunning"));
		assertTrue("kafka.producer.config.etc sets the producer's client.id",
				ManagementFactory.getPlatformMBeanServer().isRegistered(producerInfo));

		// key-A's events are sent newest first, 2000 then 1000; key-B carries a null amount.
		TestHosts.produce("grid-in", "key-A", IN, new ExtEvent(2000L, new Object[] { "c1", 2, 0.5 }),
				new ExtEvent(1000L, new Object[] { "c1", 1, 1.5 }));
		TestHosts.produce("grid-in", "key-B", IN, new ExtEvent(3000L, new Object[] { "c2", 3, null }));

		List<Tuple2<String, ExtEvent>> out = TestHosts.consume("grid-out", OUT, 3, 30_000);
		assertEquals(3, out.size());
		Tuple2<String, ExtEvent> first = out.get(0), second = out.get(1), third = out.get(2);
		assertEquals("key-A", first.t0);
		assertEquals(1000L, first.t1.getTimestamp()); // events of a record are handled in timestamp order
		assertEquals("c1", first.t1.getData(1));
		// Traced: key-A's event at 1000 has hits 1, so 1 * 10 = 10; the one at 2000 has hits 2,
		// giving 20; key-B's hits 3 gives 30.
		assertEquals(10, first.t1.getData(2));
		assertEquals(2000L, second.t1.getTimestamp());
		assertEquals(20, second.t1.getData(2));
		// Both c1 events must share one non-null session id, while c2 gets another.
		assertNotNull(first.t1.getData(0));
		assertEquals(first.t1.getData(0), second.t1.getData(0));
		assertEquals("key-B", third.t0);
		assertEquals(Arrays.asList(3000L, "c2", 30), Arrays.asList(third.t1.getTimestamp(), third.t1.getData(1), third.t1.getData(2)));
		assertNotEquals(first.t1.getData(0), third.t1.getData(0));

		assertTrue(http("DELETE", "/deployment/DM1-ENT5", null).getBoolean("success"));
		assertFalse("the producer is closed", ManagementFactory.getPlatformMBeanServer().isRegistered(producerInfo));

		// with the classes loaded: each input's and output's own class, and the input key field read first
		String twoPorts = "{\"entityID\":\"ENT5\",\"entityType\":\"MEMORYGRID\",\"input\":["
				+ "{\"inputID\":\"IN1\",\"inputObject\":[{\"objectName\":\"WebOut\",\"inputField\":[{\"fieldName\":\"SESSION_ID\",\"fieldType\":\"STRING\"},"
				+ "{\"fieldName\":\"CID\",\"fieldType\":\"STRING\",\"key\":true,\"affinityKey\":true}]}]},"
				+ "{\"inputID\":\"IN2\",\"inputObject\":[{\"objectName\":\"WebIn\",\"inputField\":[]}]}],"
				+ "\"output\":[{\"outputID\":\"OUT1\",\"outputObject\":[{\"objectName\":\"WebIn\"}]},"
				+ "{\"outputID\":\"OUT2\",\"outputObject\":[{\"objectName\":\"WebOut\"}]}],\"body\":{},\"deploy\":{}}";
		IgniteMetaHandler meta = new IgniteMetaHandler("DM1-ENT5", Json.mapper.readValue(twoPorts, MetaEntity.class));
		assertEquals("CID", meta.getInputKeyFieldName("IN1"));
		// IN1 and OUT1 name the opposite classes, so these checks prove each port's own class is
		// returned, not the first port's.
		assertEquals(INOUT + ".WebIn", meta.getInClass("DM1", "IN2").getName());
		assertEquals(INOUT + ".WebOut", meta.getOutClass("DM1", "OUT2").getName());
	}
}
