/*
 * Pairs two values in public, mutable fields; toString prints them as (t0, t1).
 */
package com.eldelia.common.tuple;

public class Tuple2<T0, T1> {

	public T0 t0;
	public T1 t1;

	public Tuple2(T0 t0, T1 t1) {
		this.t0 = t0;
		this.t1 = t1;
	}

	@Override
	public String toString() {
		return "(" + t0 + ", " + t1 + ")";
	}
}
