/*
 * Runs CacheHandler's static cache operations against the Ignite node that TestHosts starts, and
 * ObzIgniteRecord's conversion of events, JSON and CSV rows into CustomerKey keys and Customer
 * values. The cache name decides the record types: Customer yields CustomerKey keys, while a name
 * with no record classes fails at construction. The assertions expect a Customer's toString to be
 * its fields joined by commas, in declaration order.
 */
package com.eldelia.ignite.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldelia.TestHosts;
import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.ignite.cache.Customer;
import com.eldelia.ignite.cache.CustomerKey;
import com.eldelia.ignite.instance.ObzIgniteConfiguration;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.record.ObzIgniteRecord;
import com.eldelia.kafka.core.meta.entity.InputField;

import java.util.Arrays;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.cache.QueryEntity;
import org.apache.ignite.configuration.CacheConfiguration;
import org.junit.Test;

public class CacheHandlerAndRecordTest {

	/**
	 * Reads a cache's configuration back and returns its first query entity; a cache with none
	 * would throw NoSuchElementException.
	 */
	private static QueryEntity queryEntity(Ignite ignite, String cacheName) {
		@SuppressWarnings("unchecked")
		CacheConfiguration<?, ?> cfg = ignite.cache(cacheName).getConfiguration(CacheConfiguration.class);
		return cfg.getQueryEntities().iterator().next();
	}

	@Test
	public void cachesAreCreatedWithTheirIndexedTypesClearedAndRemoved() throws Exception {
		TestHosts.startRestWithIgnite();
		Ignite ignite = ObzIgniteInstance.getIgniteInstance();
		// Both caches are destroyed first so creation is tested from their absence.
		ignite.destroyCaches(Arrays.asList("Customer", "Product"));
		assertFalse(CacheHandler.containCache(ignite, "Customer"));

		// The padded name must still create a cache named Customer, as the next checks expect.
		CacheHandler.createCache(ignite, " Customer ");
		CacheHandler.createCache(ignite, "Product");
		assertTrue(CacheHandler.containCache(ignite, "Customer"));
		assertTrue(CacheHandler.getCacheList(ignite).containsAll(Arrays.asList("Customer", "Product")));
		// Customer has a key class, so its key type is CustomerKey; Product has none and falls
		// back to Long.
		assertEquals(CustomerKey.class.getName(), queryEntity(ignite, "Customer").getKeyType());
		assertEquals(Customer.class.getName(), queryEntity(ignite, "Customer").getValueType());
		assertEquals(Long.class.getName(), queryEntity(ignite, "Product").getKeyType());

		ignite.cache("Customer").put(new CustomerKey("c1"), new Customer("c1", "Kim", 30, 1.5, true));
		// Clearing must empty the cache but keep it; destroyCache and deleteCache must each remove
		// one.
		CacheHandler.clearCache(ignite, "Customer");
		assertEquals(0, ignite.cache("Customer").size());

		CacheHandler.destroyCache(ignite, "Customer");
		CacheHandler.deleteCache(ignite, "Product");
		assertFalse(CacheHandler.containCache(ignite, "Customer"));
		assertFalse(CacheHandler.containCache(ignite, "Product"));
	}

	private static InputField field(String name, String type, boolean key) {
		InputField field = new InputField();
		field.setFieldName(name);
		field.setFieldType(type);
		field.setKey(key);
		return field;
	}

	@Test
	public void recordsConvertEventsJsonAndCsvRowsIntoKeysAndData() throws Exception {
		// Field order matches the event's value array: id, the key, then name, age, score and vip.
		List<InputField> fields = Arrays.asList(field("id", "STRING", true), field("name", "STRING", false),
				field("age", "INT", false), field("score", "DOUBLE", false), field("vip", "BOOLEAN", false));
		EventMessage<ExtEvent> message = new EventMessage<>();
		message.events = new ExtEvent[] { new ExtEvent(1L, new Object[] { "c1", "Kim", 30, 1.5, true }),
				new ExtEvent(2L, new Object[] { "c2", null, null, null, false }) };
		ObzIgniteRecord fromEvents = new ObzIgniteRecord("Customer");
		fromEvents.convertEventMessageToObjects(message, fields);
		assertEquals(Arrays.asList(new CustomerKey("c1"), new CustomerKey("c2")), fromEvents.getKeys());
		assertEquals("c1,Kim,30,1.5,true", fromEvents.getDataMap().get(new CustomerKey("c1")).toString());
		assertEquals("c2,null,null,null,false", fromEvents.getDataMap().get(new CustomerKey("c2")).toString());
		// The INT field gets the String thirty, which must raise IllegalArgumentException.
		message.events = new ExtEvent[] { new ExtEvent(3L, new Object[] { "c3", "Park", "thirty", 0.5, true }) };
		try {
			fromEvents.convertEventMessageToObjects(message, fields);
			fail("a value of the wrong type is no record");
		} catch (IllegalArgumentException expected) {
		}

		ObzIgniteRecord fromJson = new ObzIgniteRecord("Customer");
		// JSON rows sit under data and are matched by field name; the unknown extra field is
		// ignored.
		fromJson.convertJsonToObjects("{\"data\":[{\"id\":\"j1\",\"name\":\"Lee\",\"age\":41,\"score\":2.0,\"vip\":false,\"extra\":1}]}");
		assertEquals("j1,Lee,41,2.0,false", fromJson.getDataMap().get(new CustomerKey("j1")).toString());

		ObzIgniteRecord fromCsv = new ObzIgniteRecord("Customer");
		// CSV values are Strings parsed by position, e.g. 25 becomes age 25 and true becomes vip
		// true.
		fromCsv.convertStringArrayToObject(new String[] { "r1", "Park", "25", "0.5", "true" });
		assertEquals(Arrays.asList(new CustomerKey("r1")), fromCsv.getKeys());
		assertEquals("r1,Park,25,0.5,true", fromCsv.getData().get(0).toString());
	}

	@Test
	public void theDefaultConfigurationOfACacheNamesIt() {
		assertEquals("Customer", ObzIgniteConfiguration.getDefaultConfiguration("Customer").getCacheConfiguration()[0].getName());
	}

	@Test(expected = ClassNotFoundException.class)
	public void aCacheWithoutRecordClassesHasNoRecord() throws Exception {
		// No record classes exist for NoSuchCache, so the constructor itself throws.
		new ObzIgniteRecord("NoSuchCache");
	}
}
