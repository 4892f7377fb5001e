/*
 * Builds Ignite node and cache configurations from settings read through RestConfig. The static
 * settings are read when the class loads, so a missing or non-numeric port fails class
 * initialization. Each node configuration gets a fresh TCP communication SPI and discovery SPI
 * built from the same settings. The variants differ in peer class loading, recorded events,
 * instance name and cache setup.
 */
package com.eldelia.ignite.instance;

import com.eldelia.ignite.record.ObzIgniteRecord;
import com.eldelia.kafka.rest.config.RestConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.ignite.configuration.CacheConfiguration;
import org.apache.ignite.configuration.DeploymentMode;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.events.EventType;
import org.apache.ignite.spi.communication.CommunicationSpi;
import org.apache.ignite.spi.communication.tcp.TcpCommunicationSpi;
import org.apache.ignite.spi.discovery.DiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;

public class ObzIgniteConfiguration {

	private static final String GRID_NAME = RestConfig.getValue("ignite.conf.gridName");
	private static final String LOCAL_ADDRESS = RestConfig.getValue("ignite.conf.localAddress");
	private static final String HOST_ADDRESSES = RestConfig.getValue("ignite.conf.hostAddresses");
	/**
	 * Integer.parseInt throws NumberFormatException on a null or non-numeric value, which surfaces
	 * as ExceptionInInitializerError on first use of the class.
	 */
	private static final int COMM_SPI_PORT = Integer.parseInt(RestConfig.getValue("ignite.conf.communication.port"));
	private static final int DISC_SPI_PORT = Integer.parseInt(RestConfig.getValue("ignite.conf.discovery.port"));
	private static final int COMM_SPI_RANGE = Integer.parseInt(RestConfig.getValue("ignite.conf.communication.port.range"));

	/**
	 * Default configuration for Ignite
	 * @return IgniteConfiguration
	 */
	@SuppressWarnings("deprecation")
	public static IgniteConfiguration getDefaultConfiguration(){
		IgniteConfiguration cfg = new IgniteConfiguration();
		cfg.setCommunicationSpi(getDefaultCommunicationSpi());
		cfg.setDiscoverySpi(getDefaultDiscoverySpi());
		// Peer class loading is off here, whereas getConfigurationWithCacheConfig turns it on in
		// SHARED mode. With it off, classes used on other nodes must already be on their
		// classpath.
		cfg.setPeerClassLoadingEnabled(false);
		// A frequency of 0 turns off periodic metrics logging.
		cfg.setMetricsLogFrequency(0);

		// task started, finished and failed events
		cfg.setIncludeEventTypes(EventType.EVT_TASK_STARTED, EventType.EVT_TASK_FINISHED, EventType.EVT_TASK_FAILED);
		cfg.setIgniteInstanceName(GRID_NAME);

		return cfg;
	}

	/**
	 * Ignite Configuration with cache configuration
	 * @return IgniteConfiguration
	 */
	public static IgniteConfiguration getConfigurationWithCacheConfig(CacheConfiguration cacheConfig){
		// Unlike getDefaultConfiguration, this sets no instance name, metrics frequency or event
		// types.
		IgniteConfiguration cfg = new IgniteConfiguration();
		cfg.setPeerClassLoadingEnabled(true);
		cfg.setDeploymentMode(DeploymentMode.SHARED);
		cfg.setCacheConfiguration(cacheConfig);
		cfg.setCommunicationSpi(getDefaultCommunicationSpi());
		cfg.setDiscoverySpi(getDefaultDiscoverySpi());
		return cfg;
	}

	/**
	 * Default configuration for Ignite
	 * @param cacheName
	 * @return
	 */
	public static IgniteConfiguration getDefaultConfiguration(String cacheName)
	{
		IgniteConfiguration cfg = getDefaultConfiguration();
		// Repeats the instance name already set by getDefaultConfiguration().
		cfg.setIgniteInstanceName(GRID_NAME);
		cfg.setCacheConfiguration(getDefaultCacheConfig());
		// Setting a single cache configuration yields a one-element array, so index 0 is the
		// config just added.
		cfg.getCacheConfiguration()[0].setName(cacheName);

		return cfg;
	}

	/**
	 * Default Cache Configuration
	 * @return
	 */
	public static CacheConfiguration<Object, Object> getDefaultCacheConfig()
	{
		return new CacheConfiguration<Object, Object>();
	}

	/**
	 * Provide Cache config with keyClass and dataClass
	 * @param cacheName
	 * @param record
	 * @return
	 */
	public static CacheConfiguration<Object, Object> getConfiguration(String cacheName, ObzIgniteRecord record)
	{
		CacheConfiguration<Object, Object> config = getDefaultCacheConfig();
		// setIndexedTypes takes key and value classes in pairs, here the record's key and data
		// classes.
		config.setIndexedTypes(record.getKeyClass(), record.getDataClass());
		config.setName(cacheName);
		return config;
	}

	/**
	 * Default Communication SPI
	 * @return
	 */
	private static CommunicationSpi getDefaultCommunicationSpi(){
		TcpCommunicationSpi commSpi = new TcpCommunicationSpi();
		commSpi.setLocalAddress(LOCAL_ADDRESS);
		commSpi.setLocalPort(COMM_SPI_PORT);
		commSpi.setLocalPortRange(COMM_SPI_RANGE);
		// Limits the outgoing message queue to 1024 entries.
		commSpi.setMessageQueueLimit(1024);
	    return commSpi;
	}

	/**
	 * Default Discovery SPI
	 * @return
	 */
	private static DiscoverySpi getDefaultDiscoverySpi(){
		    TcpDiscoverySpi spi = new TcpDiscoverySpi();
		    spi.setLocalAddress(LOCAL_ADDRESS);
		    spi.setLocalPort(DISC_SPI_PORT);

	        TcpDiscoveryVmIpFinder ipFinder = new TcpDiscoveryVmIpFinder();
	        List<String> ipaddrs = new ArrayList<>();
	        // Hosts are comma-separated and used as-is without trimming, e.g. "a,b" gives two
	        // addresses "a" and "b".
	        String[] hosts = HOST_ADDRESSES.split(",");
	        for (String host : hosts) {
	        	ipaddrs.add(host);
	        }

	        ipFinder.setAddresses(ipaddrs);
	        spi.setIpFinder(ipFinder);

	    return spi;
	}
}
