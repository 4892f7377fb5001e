/*
 * Contract for objects that supply a generic Predicate.
 */
package com.eldelia.ignite.state.criteria;

import java.util.function.Predicate;

interface Criteria {
	public <T> Predicate<T> predicate();
}
