package com.eldelia.ignite.cache;

/** The STATEFULEVENT store is a cache of the cluster too: an unload of all caches writes it, so it has record classes. */
public class StateStore {
}
