/*
 * Holds the broker list and the per-input port settings, and renders the brokers as one
 * comma-separated string through toString.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "brokers", "ports" })
public class Kafka {

	@JsonProperty("brokers")
	private List<String> brokers = new ArrayList<String>();
	// Each Port pairs an input ID with its ConsumerProperties.
	@JsonProperty("ports")
	private List<Port> ports = new ArrayList<Port>();

	@JsonProperty("brokers")
	public List<String> getBrokers() {
		return brokers;
	}

	@JsonProperty("brokers")
	public void setBrokers(List<String> brokers) {
		this.brokers = brokers;
	}

	@JsonProperty("ports")
	public List<Port> getPorts() {
		return ports;
	}

	@JsonProperty("ports")
	public void setPorts(List<Port> ports) {
		this.ports = ports;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String broker : brokers) {
			builder.append(broker).append(',');
		}
		String str = builder.toString();
		if (str.isEmpty()) {
			return str;
		}
		// Drops the trailing comma left by the loop: ["b1:9092", "b2:9092"] gives
		// "b1:9092,b2:9092". An empty list gives "" through the early return, which avoids calling
		// substring(0, -1).
		return str.substring(0, str.length() - 1);
	}
}
