/*
 * Drives REST /load and /unload and the standalone loaders against the Ignite node TestHosts
 * starts, with two folders from configuration. As the assertions require, GET /load lists CSV_DIR,
 * POST /load reads UNLOAD_DIR, a named unload writes to UNLOAD_DIR, and an unload of all caches,
 * ObzInitialLoader and ObzReloadCache use CSV_DIR. Before each test both folders are emptied and
 * the Customer and Product caches destroyed, so rows never carry over between tests.
 */
package com.eldelia.ignite.manage;

import static com.eldelia.TestHosts.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldelia.TestHosts;
import com.eldelia.ignite.cache.Customer;
import com.eldelia.ignite.cache.CustomerKey;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.loader.BulkDataLoader;
import com.eldelia.ignite.loader.ObzInitialLoader;
import com.eldelia.ignite.loader.ObzReloadCache;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.cache.Cache;

import org.apache.ignite.IgniteCache;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** REST /load and /unload, and ObzInitialLoader and ObzReloadCache run as a user runs them. */
public class CacheLoadingTest {

	private static final File CSV_DIR = new File(RestConfig.getValue("rest.loader.csv.dir"));
	private static final File UNLOAD_DIR = new File(RestConfig.getValue("rest.loader.unload.dir"));

	@BeforeClass
	public static void hosts() throws Exception {
		TestHosts.startRestWithIgnite();
	}

	@AfterClass
	public static void removeFolders() {
		removeFolder(CSV_DIR);
		removeFolder(UNLOAD_DIR);
	}

	/**
	 * Deletes only direct files, then the folder; listFiles gives null for a missing folder, and a
	 * folder holding a non-empty subfolder stays.
	 */
	private static void removeFolder(File dir) {
		File[] files = dir.listFiles();
		if (files != null) for (File file : files) file.delete();
		dir.delete();
	}

	@Before
	public void emptyFolders() throws Exception {
		// mkdirs comes first so listFiles below never returns null.
		for (File dir : new File[] { CSV_DIR, UNLOAD_DIR }) {
			dir.mkdirs();
			for (File file : dir.listFiles()) file.delete();
		}
		// an unload of all caches needs each cache's record classes: Product has no key class
		ObzIgniteInstance.getIgniteInstance().destroyCaches(Arrays.asList("Customer", "Product"));
	}

	private static void write(File dir, String name, String... lines) throws Exception {
		Files.write(new File(dir, name).toPath(), Arrays.asList(lines));
	}

	/**
	 * Iterates the whole cache, checks each key's id equals its value's id, and sorts the rows so
	 * comparisons ignore cache order.
	 */
	private static Set<String> rows(IgniteCache<Object, Object> cache) {
		Set<String> rows = new TreeSet<>();
		for (Cache.Entry<Object, Object> entry : cache) {
			assertEquals(((Customer) entry.getValue()).getId(), ((CustomerKey) entry.getKey()).getId());
			rows.add(entry.getValue().toString());
		}
		return rows;
	}

	private static Set<String> lines(File file) throws Exception {
		return new TreeSet<>(Files.readAllLines(file.toPath()));
	}

	@Test
	public void restListsLoadsAndUnloadsCsvFiles() throws Exception {
		write(CSV_DIR, "Customer.csv", "c1,Kim,30,1.5,true");
		// The listing must hold only Customer.csv, so notes.txt must be left out.
		write(CSV_DIR, "notes.txt", "not data");
		JsonObject list = http("GET", "/load", null);
		assertTrue(list.encode(), list.getBoolean("success"));
		assertEquals(new JsonArray().add("Customer.csv"), list.getJsonArray("data"));

		write(UNLOAD_DIR, "Customer.csv", "c1,Kim,30,1.5,true", "c2,Lee,41,2.0,false");
		// Missing has no file and must be reported as ignored while Customer loads.
		JsonObject named = http("POST", "/load", "{\"loadAll\": false, \"cacheNames\": [\"Customer\", \"Missing\"]}");
		assertTrue(named.encode(), named.getBoolean("success"));
		assertTrue(named.getString("message"), named.getString("message").contains("[Customer.csv], ignored(no files): [Missing.csv]"));
		assertEquals(new TreeSet<>(Arrays.asList("c1,Kim,30,1.5,true", "c2,Lee,41,2.0,false")),
				rows(ObzIgniteInstance.getIgniteCache("Customer")));

		write(UNLOAD_DIR, "Customer.csv", "c3,Park,25,0.5,true");
		assertTrue(http("POST", "/load", "{\"loadAll\": true}").getBoolean("success"));
		// The c3 file replaced the earlier one, yet three rows are expected: loading adds to the
		// cache rather than clearing it.
		assertEquals(3, rows(ObzIgniteInstance.getIgniteCache("Customer")).size());

		removeFolder(UNLOAD_DIR); // an unload creates its missing folder
		JsonObject unloaded = http("POST", "/unload", "{\"unloadAll\": false, \"cacheNames\": [\"Customer\", \"Nope\"]}");
		assertTrue(unloaded.getString("message"), unloaded.getString("message").contains("[Customer], ignored(no files): [Nope]"));
		Set<String> all = rows(ObzIgniteInstance.getIgniteCache("Customer"));
		// The named unload must write exactly the cached rows back, in any order.
		assertEquals(all, lines(new File(UNLOAD_DIR, "Customer.csv")));

		// With CSV_DIR gone, unloading all must recreate it and write one file for every cache in
		// the cluster.
		removeFolder(CSV_DIR);
		JsonObject unloadAll = http("POST", "/unload", "{\"unloadAll\": true}");
		assertTrue(unloadAll.encode(), unloadAll.getBoolean("success"));
		assertEquals(all, lines(new File(CSV_DIR, "Customer.csv")));
		for (String cacheName : ObzIgniteInstance.getIgniteInstance().cacheNames()) {
			assertTrue(cacheName, new File(CSV_DIR, cacheName + ".csv").exists());
		}
	}

	@Test
	public void aBadLineKeepsTheRowsBeforeItAndUnloadErrorsAreAnswered() throws Exception {
		// Age xx is no INT: the load must fail, yet c1, read before it, stays in the cache.
		write(UNLOAD_DIR, "Customer.csv", "c1,Kim,30,1.5,true", "c2,Lee,xx,2.0,false");
		JsonObject failed = http("POST", "/load", "{\"loadAll\": true}");
		assertFalse(failed.encode(), failed.getBoolean("success"));
		assertEquals(new HashSet<>(Arrays.asList("c1,Kim,30,1.5,true")), rows(ObzIgniteInstance.getIgniteCache("Customer")));

		// A bare name resolves against the working directory; the file is removed in finally.
		File plain = new File("Customer.csv"); // a file name with no folder
		try {
			BulkDataLoader.unloadCacheData("Customer", plain.getName());
			assertEquals(Arrays.asList("c1,Kim,30,1.5,true"), Files.readAllLines(plain.toPath()));
		} finally {
			plain.delete();
		}

		new File(UNLOAD_DIR, "Customer.csv").delete();
		// A directory at the file's path makes the write fail, which must come back as success
		// false.
		new File(UNLOAD_DIR, "Customer.csv").mkdir(); // the file cannot be written
		assertFalse(http("POST", "/unload", "{\"unloadAll\": false, \"cacheNames\": [\"Customer\"]}").getBoolean("success"));
	}

	@Test
	public void initialLoaderCreatesCachesAndReloadCacheReplacesOneCache() throws Throwable {
		// Quotes around fields are stripped and the two-column row c3,short is not loaded, so only
		// c1 and c2 are expected.
		write(CSV_DIR, "Customer.csv", "\"c1\",\"Kim\",30,1.5,true", "c2,\"Lee\",41,2.0,false", "c3,short");
		// Product has no file: naming it here must still create its cache. The setting is cleared
		// in finally.
		RestConfig.setValue("eldelia.initial.caches", "Product");
		try {
			ObzInitialLoader.main();
		} finally {
			RestConfig.setValue("eldelia.initial.caches", "");
			restartClient();
		}
		assertNotNull(ObzIgniteInstance.getIgniteInstance().cache("Product"));
		assertEquals(new TreeSet<>(Arrays.asList("c1,Kim,30,1.5,true", "c2,Lee,41,2.0,false")),
				rows(ObzIgniteInstance.getIgniteCache("Customer")));

		// The stale x9 entry must vanish: a reload replaces the cache's contents with the file's.
		ObzIgniteInstance.getIgniteCache("Customer").put(new CustomerKey("x9"), new Customer("x9", "Stale", 1, 0.0, false));
		write(CSV_DIR, "Customer.csv", "c2,Lee,42,2.5,true");
		try {
			ObzReloadCache.main("Customer");
		} finally {
			restartClient();
		}
		assertEquals(new HashSet<>(Arrays.asList("c2,Lee,42,2.5,true")), rows(ObzIgniteInstance.getIgniteCache("Customer")));
	}

	// the loaders close the Ignite client when they finish, as their own process would
	private static void restartClient() {
		// Stops the client, then getIgniteInstance starts a new one for the following checks.
		ObzIgniteInstance.stopInstance();
		ObzIgniteInstance.getIgniteInstance();
	}
}
