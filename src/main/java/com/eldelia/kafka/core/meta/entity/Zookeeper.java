/*
 * Holds the ZooKeeper host list from zkHosts and joins it into one comma-separated string in
 * toString.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("zkHosts")
public class Zookeeper {

	@JsonProperty("zkHosts")
	private List<String> zkHosts = new ArrayList<String>();

	@JsonProperty("zkHosts")
	public List<String> getZkHosts() {
		return zkHosts;
	}

	@JsonProperty("zkHosts")
	public void setZkHosts(List<String> zkHosts) {
		this.zkHosts = zkHosts;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (String zk : zkHosts) {
			builder.append(zk).append(',');
		}
		String str = builder.toString();
		if (str.isEmpty()) {
			return str;
		}
		// Removes the trailing comma: ["zk1:2181", "zk2:2181"] becomes "zk1:2181,zk2:2181". An
		// empty list returns "" early, before substring could be called with -1.
		return str.substring(0, str.length() - 1);
	}
}
