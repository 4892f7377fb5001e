/*
 * Listens across the cluster for expiry events on one named cache and passes each one to the
 * subclass's process method. The constructor gets the shared Ignite client and binds an event
 * facade to the nodes that host the cache. start registers a remote listener and keeps its id.
 * stop uses that id to unregister, so stop only has an effect after start. schedule does nothing.
 */
package com.eldelia.ignite.handler;

import com.eldelia.ignite.instance.ObzIgniteInstance;

import java.io.Serializable;
import java.util.UUID;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteEvents;
import org.apache.ignite.events.CacheEvent;
import org.apache.ignite.events.EventType;
import org.apache.ignite.lang.IgniteBiPredicate;
import org.apache.ignite.lang.IgnitePredicate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CacheExpiryHandler implements TimeBaseHandler {

	private Logger logger = LoggerFactory.getLogger(CacheExpiryHandler.class);
	
	/**
	 * The instance is fetched when the handler is built, so creating a handler can start or
	 * reconnect the shared client.
	 */
	private Ignite ignite = ObzIgniteInstance.getIgniteInstance();
	private String cacheName;
	private IgniteEvents events;
	private UUID uuid;
	
	/**
	 * Constructor
	 * @param cacheName
	 */
	public CacheExpiryHandler(String cacheName) {
		this.cacheName = cacheName;
		
		// Events are scoped to nodes hosting cacheName, so remoteListen below installs its filter
		// only on those nodes.
		events = ignite.events(ignite.cluster()
			.forCacheNodes(cacheName));
	}

	/**
	 * start this
	 */
	@Override
	public void start() {
		
		// Runs on this node for each event that passes the remote filter; returning true keeps the
		// subscription open.
		IgniteBiPredicate<UUID, CacheEvent> localLsnr = (IgniteBiPredicate<UUID, CacheEvent> & Serializable) (id, evt) -> {
			process(evt);
			return true; // Continue listening.
		};
		
		// the remote filter is sent to the cache nodes: it captures the cache name only, not this handler
		String cacheName = this.cacheName;
		IgnitePredicate<CacheEvent> rmtLsnr = (IgnitePredicate<CacheEvent> & Serializable)
				(evt) -> evt.cacheName().equals(cacheName);
		
		// Each call registers a new listener and replaces the stored id, so stop then unregisters
		// only the latest one.
		uuid = events.remoteListen(localLsnr, rmtLsnr, EventType.EVT_CACHE_OBJECT_EXPIRED);
	}

	/**
	 * stop this
	 */
	@Override
	public void stop() {
		// If start never ran, stop logs a warning instead of throwing.
		if (uuid == null) logger.warn("Remote listener is not started! uuid is null!");
		else events.stopRemoteListen(uuid);
	}

	/**
	 * Schedule this
	 */
	@Override
	public void schedule() {
	}
	
	/**
	 * process timeout event
	 * @param event
	 */
	public abstract void process(CacheEvent event);

}
