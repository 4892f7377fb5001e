package com.eldelia.ignite.cache;

/** See StateStore. */
public class StateStoreKey {
}
