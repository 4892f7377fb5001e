/*
 * Three state kinds. toString gives the short label, such as IN, which CriteriaMapper stores on
 * events.
 */
package com.eldelia.ignite.state.event;

public enum StateType {
	IN_STATE("IN"), OUT_STATE("OUT"), COMPLETE_STATE("COMPLETE");

	private final String type;

	private StateType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return this.type;
	}
}
