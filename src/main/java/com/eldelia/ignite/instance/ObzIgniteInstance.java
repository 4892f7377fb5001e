/*
 * Holds one Ignite client in a static field and hands it out, starting it in client mode when none
 * is held. getIgniteInstance() also probes an existing client; if it reports a disconnect, the
 * client is stopped and a new one started. stopInstance closes the client and clears the field.
 * The cache accessors go through getIgniteInstance().
 */
package com.eldelia.ignite.instance;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteClientDisconnectedException;
import org.apache.ignite.Ignition;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObzIgniteInstance {

	private static final Logger logger = LoggerFactory.getLogger(ObzIgniteInstance.class);

	private static Ignite ignite;
	private static IgniteConfiguration config;

	private ObzIgniteInstance()
	{
	}

	public static void startIgniteClient()
	{
		// Client mode is set on Ignition itself, so it applies to later starts in this JVM. This
		// method starts unconditionally and replaces any stored reference.
		Ignition.setClientMode(true);
		ignite = Ignition.start(ObzIgniteConfiguration.getDefaultConfiguration());
		logger.info("[startIgniteClient] Ignite client is started!");
	}

	/**
	 * Instance of Ignite
	 * @return ignite
	 */
	public static Ignite getIgniteInstance(IgniteConfiguration cfg)
	{
		// cfg is used only when no instance is held yet; otherwise the existing client is returned
		// and cfg is not stored.
		if(ignite == null)
		{
			config = cfg;
			Ignition.setClientMode(true);
			ignite = Ignition.getOrStart(cfg);
		}

		return ignite;
	}

	/**
	 * Instance of Ignite
	 * @return ignite
	 */
	public static Ignite getIgniteInstance()
	{
		if(ignite != null) {
			try {
				// Calling active() serves as a liveness probe. A disconnected client throws here,
				// and stopInstance clears the field so the block below starts a new client.
				logger.info("[getIgniteInstance] Ignite client is ignite.active()=" + ignite.active());
			} catch (IgniteClientDisconnectedException ex) {
				logger.info("[getIgniteInstance] Ignite client is dissconnected! It will try to re-connect to Ignite Client! reason="+ex.toString());
				stopInstance();
			}
		}

		if(ignite == null)
		{
			Ignition.setClientMode(true);
			ignite = Ignition.getOrStart(ObzIgniteConfiguration.getDefaultConfiguration());
			logger.info("[getIgniteInstance] Ignite client is started!");
		}
	
		return ignite;
	}

	public static boolean isActiveIgniteInstance()
	{
		// True whenever a reference is held, whether or not the client is still connected.
		if(ignite != null)  return true;
		return false;
	}
	
	@SuppressWarnings("unchecked")
	/**
	 * Returns cache according to cacheName
	 * @param cacheName
	 * @return IgniteCache
	 */
	public static <K, V> IgniteCache<K, V> getIgniteCache(String cacheName)
	{
		return (IgniteCache<K, V>) getIgniteInstance().cache(cacheName);
	}

	@SuppressWarnings("unchecked")
	/**
	 * Returns cache according to cacheName.
	 * Creates new cache if not exists.
	 * @param cacheName
	 * @return IgniteCache
	 */
	public static <K, V> IgniteCache<K, V> getOrCreateIgniteCache(String cacheName)
	{
		return (IgniteCache<K, V>) getIgniteInstance().getOrCreateCache(cacheName);
	}

	
	public static void stopInstance() {
        logger.info("ignite instance is stopping...,");
        // Throws NullPointerException if no instance is held. Ignition.stop(false) then stops the
        // default grid without cancelling running jobs.
        ignite.close();
        logger.info("Grid is stopping...,");
        Ignition.stop(false);
        ignite = null;
	}


}
