/*
 * Starts, on demand, the local hosts the service's tests use. It also offers helpers that store
 * metas in ZooKeeper, produce and read serialized event messages on Kafka, call the REST API and
 * poll for a condition. The public starters are synchronized and set their static port, handle or
 * flag only after a start returned, so a failed start is tried again by the next call. ZooKeeper
 * must run before Kafka: startKafka reaches it through zkHosts, which starts it when needed. The
 * Kafka and ZooKeeper helpers start their hosts lazily the same way.
 */
package com.eldelia;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.common.tuple.Tuple2;
import com.eldelia.kafka.core.support.ZooKeeperConnection;
import com.eldelia.kafka.entity.EntityPreProcessor;
import com.eldelia.kafka.rest.KafkaRest;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.cache.expiry.CreatedExpiryPolicy;
import javax.cache.expiry.Duration;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;

import org.apache.ignite.Ignite;
import org.apache.ignite.Ignition;
import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.events.EventType;
import org.apache.ignite.spi.communication.tcp.TcpCommunicationSpi;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * The hosts the service needs, real and in-process: a ZooKeeper server, a Kafka broker, an Ignite server node,
 * the Elasticsearch stand-in (stubs/ElasticsearchStub.java) and the service's own REST verticle.
 * Each starts once per JVM. main() starts the hosts for a user (see README).
 */
public class TestHosts {

	/**
	 * Base URL for relative paths given to http(), built from RestConfig's listen port and
	 * endpoint base.
	 */
	public static final String BASE = "http://127.0.0.1:" + RestConfig.listenPort + RestConfig.endPointBase;
	/**
	 * Overridable with -Dstate.store and -Dstate.expiry.seconds; they name the cache
	 * startIgniteServer creates and set its expiry.
	 */
	public static final String STATE_STORE = System.getProperty("state.store", "StateStore");
	public static final int STATE_EXPIRY_SECONDS = Integer.getInteger("state.expiry.seconds", 4);

	private static int zkPort = -1;
	private static int kafkaPort = -1;
	private static Object elasticsearch;
	private static Ignite igniteServer;
	private static boolean restStarted;
	private static boolean igniteClientStarted;

	/**
	 * Fixed ports, 2181 and 9092 unless zk.port or kafka.port is set, so an outside client can
	 * find the hosts. The REST verticle is not started here.
	 */
	public static void main(String[] args) throws Exception {
		startZooKeeper(Integer.getInteger("zk.port", 2181));
		startKafka(Integer.getInteger("kafka.port", 9092));
		startElasticsearch();
		startIgniteServer();
		System.out.println("hosts are running: zookeeper 127.0.0.1:" + zkPort + ", kafka 127.0.0.1:" + kafkaPort
				+ ", elasticsearch stand-in 127.0.0.1:" + RestConfig.getValue("es.server.port")
				+ ", ignite server node (state store " + STATE_STORE + ", expiry " + STATE_EXPIRY_SECONDS + "s)");
	}

	public static synchronized String zkHosts() throws Exception {
		// Port 0 lets the OS choose; startZooKeeper then reads the port actually bound.
		if (zkPort < 0) startZooKeeper(0);
		return "127.0.0.1:" + zkPort;
	}

	public static synchronized String kafkaBrokers() throws Exception {
		// Kafka gets a port picked up front because its listener string needs a concrete port
		// before startup.
		if (kafkaPort < 0) startKafka(freePort());
		return "127.0.0.1:" + kafkaPort;
	}

	private static void startZooKeeper(int port) throws Exception {
		File dir = Files.createTempDirectory("zk").toFile();
		ServerCnxnFactory factory = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", port), 100);
		factory.startup(new ZooKeeperServer(dir, dir, 2000));
		zkPort = factory.getLocalPort();
	}

	private static void startKafka(int port) throws Exception {
		Properties props = new Properties();
		// Calls zkHosts, which starts ZooKeeper first if it is not running yet.
		props.put("zookeeper.connect", zkHosts());
		props.put("broker.id", "0");
		props.put("listeners", "PLAINTEXT://127.0.0.1:" + port);
		props.put("log.dirs", Files.createTempDirectory("kafka").toString());
		// With a single broker, internal topics can have only one replica.
		props.put("offsets.topic.replication.factor", "1");
		props.put("offsets.topic.num.partitions", "1");
		props.put("transaction.state.log.replication.factor", "1");
		// No initial rebalance delay, so a consumer group gets its partitions as soon as it joins.
		props.put("group.initial.rebalance.delay.ms", "0");
		props.put("num.partitions", "1");
		new KafkaServer(new KafkaConfig(props), Time.SYSTEM, scala.Option.apply(null), false).startup();
		kafkaPort = port;
	}

	public static synchronized Object startElasticsearch() throws Exception {
		if (elasticsearch == null) {
			// Loads ElasticsearchStub from the default package by name and calls its static
			// start(int) with es.server.port. The returned object is kept, so later calls return
			// the same one.
			elasticsearch = Class.forName("ElasticsearchStub").getMethod("start", int.class)
					.invoke(null, Integer.parseInt(RestConfig.getValue("es.server.port")));
		}
		return elasticsearch;
	}

	/** A server node with a name of its own, holding the state store that STATEFULEVENT deployments use. */
	public static synchronized Ignite startIgniteServer() {
		if (igniteServer == null) {
			IgniteConfiguration cfg = new IgniteConfiguration();
			cfg.setIgniteInstanceName("eldelia-server");
			cfg.setClientMode(false);
			cfg.setPeerClassLoadingEnabled(false);
			cfg.setMetricsLogFrequency(0);
			// Ignite records no events unless asked, so only cache-entry expiry events are
			// switched on here.
			cfg.setIncludeEventTypes(EventType.EVT_CACHE_OBJECT_EXPIRED);
			TcpDiscoverySpi discovery = new TcpDiscoverySpi();
			discovery.setLocalAddress(RestConfig.getValue("ignite.conf.localAddress"));
			discovery.setLocalPort(Integer.parseInt(RestConfig.getValue("ignite.conf.discovery.port")));
			discovery.setIpFinder(new TcpDiscoveryVmIpFinder()
					.setAddresses(Arrays.asList(RestConfig.getValue("ignite.conf.hostAddresses").split(","))));
			cfg.setDiscoverySpi(discovery);
			TcpCommunicationSpi communication = new TcpCommunicationSpi();
			communication.setLocalAddress(RestConfig.getValue("ignite.conf.localAddress"));
			communication.setLocalPort(Integer.parseInt(RestConfig.getValue("ignite.conf.communication.port")));
			cfg.setCommunicationSpi(communication);
			CacheConfiguration<Object, Object> store = new CacheConfiguration<>(STATE_STORE);
			// CreatedExpiryPolicy counts from creation, so an entry goes STATE_EXPIRY_SECONDS (4
			// by default) after it was first put, however often it is updated since.
			store.setExpiryPolicyFactory(CreatedExpiryPolicy.factoryOf(new Duration(TimeUnit.SECONDS, STATE_EXPIRY_SECONDS)));
			cfg.setCacheConfiguration(store);
			igniteServer = Ignition.start(cfg);
		}
		return igniteServer;
	}

	/** Deploys the KafkaRest verticle as KafkaRest.process does. */
	public static synchronized void startRest() throws Exception {
		if (!restStarted) {
			CompletableFuture<String> deployed = new CompletableFuture<>();
			// The future turns the deploy callback into a blocking wait of at most 60 seconds. A
			// failed deploy makes get() throw, leaving restStarted false.
			Vertx.vertx().deployVerticle(new KafkaRest(), ar -> {
				if (ar.succeeded()) deployed.complete(ar.result());
				else deployed.completeExceptionally(ar.cause());
			});
			deployed.get(60, TimeUnit.SECONDS);
			restStarted = true;
		}
	}

	/** REST verticle plus the service's Ignite client, as KafkaRest.process and EntityPreProcessor.startUp do. */
	public static synchronized void startRestWithIgnite() throws Exception {
		// Server node first, so the client started by EntityPreProcessor.startUp has a node to
		// join.
		startIgniteServer();
		startRest();
		if (!igniteClientStarted) {
			EntityPreProcessor.startUp();
			igniteClientStarted = true;
		}
	}

	/** The zookeeper and kafka parts of a meta's deploy, one input IN1 read by consumer group groupId. */
	public static String deployHosts(String groupId) throws Exception {
		// Returns a fragment without outer braces for splicing into a deploy object; groupId "g"
		// gives client.id "g-client".
		return "\"zookeeper\":{\"zkHosts\":[\"" + zkHosts() + "\"]},"
				+ "\"kafka\":{\"brokers\":[\"" + kafkaBrokers() + "\"],\"ports\":[{\"inputID\":\"IN1\",\"properties\":{"
				+ "\"kafka.connection.timeout.ms\":\"10000\",\"receive.buffer.size.bytes\":\"65536\",\"message.fetch.size.bytes\":\"1048576\","
				+ "\"group.id\":\"" + groupId + "\",\"client.id\":\"" + groupId + "-client\",\"auto.commit.interval.ms\":\"1000\","
				+ "\"auto.offset.reset\":\"earliest\",\"consumer.poll.timeout.ms\":\"500\"}}]}";
	}

	/** Stores the meta in ZooKeeper at /eldelia/meta/metaID and returns the body that starts it. */
	public static String putMeta(String metaID, String meta) throws Exception {
		String path = "/eldelia/meta/" + metaID;
		putZkNode(path, meta.getBytes(StandardCharsets.UTF_8));
		// The body is {"zkHosts":...,"zkPath":"/eldelia/meta/<metaID>"}, which a POST to
		// /deployment/<metaID> takes to start the meta.
		return new JsonObject().put("zkHosts", zkHosts()).put("zkPath", path).encode();
	}

	public static void putZkNode(String path, byte[] data) throws Exception {
		try (ZooKeeperConnection conn = new ZooKeeperConnection(zkHosts())) {
			conn.checkBasePathAndCreate(path);
		}
		ZooKeeper zk = new ZooKeeper(zkHosts(), 10000, event -> { });
		try {
			// Creates the node when absent, otherwise overwrites its data. Version -1 matches any
			// version, so the write does not depend on the node's current version.
			if (zk.exists(path, false) == null) {
				zk.create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
			} else {
				zk.setData(path, data, -1);
			}
		} finally {
			zk.close();
		}
	}

	public static void produce(String topic, String key, ExtEventMessageSerializer serializer, ExtEvent... events)
			throws Exception {
		// The header stays null, and all events go into one message and so one Kafka record.
		EventMessage<ExtEvent> message = new EventMessage<>();
		message.events = events;
		Properties props = new Properties();
		props.put("bootstrap.servers", kafkaBrokers());
		try (KafkaProducer<String, byte[]> producer = new KafkaProducer<>(props, new StringSerializer(), new ByteArraySerializer())) {
			// get() blocks until the broker acknowledges, so the record is written when produce
			// returns.
			producer.send(new ProducerRecord<>(topic, key, serializer.serialize(message))).get();
		}
	}

	/** Reads the topic from its start until count events came (or the timeout), as key and event pairs. */
	public static List<Tuple2<String, ExtEvent>> consume(String topic, ExtEventMessageSerializer serializer, int count,
			long timeoutMs) throws Exception {
		Properties props = new Properties();
		props.put("bootstrap.servers", kafkaBrokers());
		// A fresh group id per call has no committed offsets, so with earliest every call reads
		// the topic from its start.
		props.put("group.id", "test-reader-" + System.nanoTime());
		props.put("auto.offset.reset", "earliest");
		List<Tuple2<String, ExtEvent>> events = new ArrayList<>();
		try (KafkaConsumer<String, byte[]> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new ByteArrayDeserializer())) {
			consumer.subscribe(Collections.singletonList(topic));
			long end = System.currentTimeMillis() + timeoutMs;
			// A record can add several events, so the list may exceed count. It is shorter than
			// count after a timeout.
			while (events.size() < count && System.currentTimeMillis() < end) {
				for (ConsumerRecord<String, byte[]> record : consumer.poll(java.time.Duration.ofMillis(200))) {
					for (ExtEvent event : serializer.deserialize(record.value()).events) {
						events.add(new Tuple2<>(record.key(), event));
					}
				}
			}
		}
		return events;
	}

	public static JsonObject http(String method, String path, String body) throws Exception {
		// A path starting with "http" is used as the full URL; anything else is appended to BASE,
		// e.g. "/deployment/X" becomes BASE + "/deployment/X".
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : BASE + path))
				.timeout(java.time.Duration.ofSeconds(60))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		JsonObject json = response.body().isEmpty() ? new JsonObject() : new JsonObject(response.body());
		return json.put("httpStatus", response.statusCode());
	}

	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		// Checked before the deadline, so a condition already true returns at once. Otherwise it
		// is checked every 200 ms, about 150 times for a 30-second timeout.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	private static int freePort() throws Exception {
		// Binds port 0, reads the port the OS assigned and releases it, so the port is free only
		// at that moment.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
