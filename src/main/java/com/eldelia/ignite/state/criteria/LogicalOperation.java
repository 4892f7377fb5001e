/*
 * Combines predicates with the JDK's short-circuiting and and or, folding left to right so that
 * and(a, b, c) becomes (a and b) and c; not negates.
 */
package com.eldelia.ignite.state.criteria;

import com.eldelia.ignite.state.event.StateEventBase;

import java.util.List;
import java.util.function.Predicate;

public class LogicalOperation {
	/**
	 * With no predicates the loop never runs and null is returned, so callers must pass at least
	 * one; a single predicate is returned unchanged. The other three combiners behave the same
	 * way.
	 */
	@SafeVarargs
	public static <T extends StateEventBase> Predicate<T> and(Predicate<T>... predicates) {		
		Predicate<T> out = null;
		
		for(Predicate<T> p : predicates) {
			if(out == null) {
				out = p;
			} else {
				out = out.and(p);
			}
		}
				
		return out;
	}
	
	public static <T extends StateEventBase> Predicate<T> and(List<Predicate<T>> predicates) {		
		Predicate<T> out = null;
		
		for(Predicate<T> p : predicates) {
			if(out == null) {
				out = p;
			} else {
				out = out.and(p);
			}
		}
				
		return out;
	}	
	
	@SafeVarargs
	public static <T extends StateEventBase> Predicate<T> or(Predicate<T>... predicates) {		
		Predicate<T> out = null;
		
		for(Predicate<T> p : predicates) {
			if(out == null) {
				out = p;
			} else {
				out = out.or(p);
			}
		}
				
		return out;
	}
	
	public static <T extends StateEventBase> Predicate<T> or(List<Predicate<T>> predicates) {		
		Predicate<T> out = null;
		
		for(Predicate<T> p : predicates) {
			if(out == null) {
				out = p;
			} else {
				out = out.or(p);
			}
		}
				
		return out;
	}
	
	/**
	 * Delegates to Predicate.negate, so a null argument throws NullPointerException.
	 */
	public static <T extends StateEventBase> Predicate<T> not(Predicate<T> predicate) {
		return predicate.negate();
	}
}
