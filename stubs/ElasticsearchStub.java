/*
 * Elasticsearch stand-in for kafka-client-rest (no Elasticsearch server can be had here).
 * It serves only what the service and its users call:
 *   POST /_bulk           NDJSON "index"/"create" action and source lines, as RestHighLevelClient 6.8 sends them;
 *                         each document is kept in memory under its index with a generated _id, and the
 *                         bulk response that client parses is answered.
 *   GET  /{index}/_search every stored document of the index, to read back what was indexed.
 * Run it as `java stubs/ElasticsearchStub.java <port>`; the tests start it in-process with start(port).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElasticsearchStub {

	private static final Pattern ACTION = Pattern.compile("^\\s*\\{\\s*\"(index|create)\"\\s*:\\s*(\\{.*\\})\\s*\\}\\s*$");
	private static final Pattern INDEX = Pattern.compile("\"_index\"\\s*:\\s*\"([^\"]+)\"");
	private static final Pattern TYPE = Pattern.compile("\"_type\"\\s*:\\s*\"([^\"]+)\"");

	// index name -> [id, type, source]
	private final Map<String, List<String[]>> indices = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong();
	private final HttpServer server;

	private ElasticsearchStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ElasticsearchStub start(int port) throws IOException {
		return new ElasticsearchStub(port);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Elasticsearch stand-in listening on 127.0.0.1:" + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		try {
			if (method.equals("POST") && path.equals("/_bulk")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, bulk(body));
			} else if (method.equals("GET") && path.endsWith("/_search")) {
				reply(exchange, 200, search(path.substring(1, path.length() - "/_search".length())));
			} else {
				reply(exchange, 404, "{\"error\":\"no handler for " + method + " " + path + "\",\"status\":404}");
			}
		} catch (RuntimeException ex) {
			reply(exchange, 400, "{\"error\":\"" + String.valueOf(ex.getMessage()).replace("\"", "'") + "\",\"status\":400}");
		}
	}

	private String bulk(String body) {
		long start = System.nanoTime();
		String[] lines = body.split("\n");
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().isEmpty()) continue;
			Matcher action = ACTION.matcher(lines[i]);
			// Only index and create actions are accepted. A delete or update line, which
			// Elasticsearch would carry out, makes this stub fail the whole request with status
			// 400.
			if (!action.matches() || i + 1 >= lines.length) {
				throw new IllegalArgumentException("malformed action line " + (i + 1));
			}
			Matcher index = INDEX.matcher(action.group(2));
			if (!index.find()) throw new IllegalArgumentException("no _index on line " + (i + 1));
			Matcher type = TYPE.matcher(action.group(2));
			String typeName = type.find() ? type.group(1) : "_doc";
			// Any _id in the action line is ignored and a new counter id is always issued, so
			// every item reports created, version 1 and errors false. Elasticsearch keeps the
			// given id and can report an update or a conflict.
			String id = Long.toString(ids.incrementAndGet());
			List<String[]> docs = indices.computeIfAbsent(index.group(1), k -> new ArrayList<>());
			synchronized (docs) {
				docs.add(new String[] { id, typeName, lines[++i] });
			}
			if (items.length() > 0) items.append(',');
			items.append("{\"").append(action.group(1)).append("\":{\"_index\":\"").append(index.group(1))
					.append("\",\"_type\":\"").append(typeName).append("\",\"_id\":\"").append(id)
					.append("\",\"_version\":1,\"result\":\"created\",\"_shards\":{\"total\":1,\"successful\":1,\"failed\":0}")
					.append(",\"_seq_no\":").append(id).append(",\"_primary_term\":1,\"status\":201}}");
		}
		return "{\"took\":" + (System.nanoTime() - start) / 1_000_000 + ",\"errors\":false,\"items\":[" + items + "]}";
	}

	private String search(String index) {
		// All stored documents are returned, with no query, no size limit and no refresh delay. An
		// unknown index gives empty hits here instead of Elasticsearch's 404.
		List<String[]> docs = indices.getOrDefault(index, new ArrayList<>());
		StringBuilder hits = new StringBuilder();
		synchronized (docs) {
			for (String[] doc : docs) {
				if (hits.length() > 0) hits.append(',');
				hits.append("{\"_index\":\"").append(index).append("\",\"_type\":\"").append(doc[1])
						.append("\",\"_id\":\"").append(doc[0]).append("\",\"_score\":1.0,\"_source\":").append(doc[2]).append('}');
			}
			return "{\"took\":0,\"timed_out\":false,\"hits\":{\"total\":" + docs.size()
					+ ",\"max_score\":1.0,\"hits\":[" + hits + "]}}";
		}
	}

	private static void reply(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
