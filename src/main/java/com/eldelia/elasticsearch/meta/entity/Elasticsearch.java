/*
 * Jackson bean for a list of server strings under the JSON key servers. The list starts empty, not
 * null, so NON_NULL drops the key only after setServers(null).
 */
package com.eldelia.elasticsearch.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "servers" })
public class Elasticsearch {

	@JsonProperty("servers")
	private List<String> servers = new ArrayList<String>();

	@JsonProperty("servers")
	public List<String> getServers() {
		return servers;
	}

	@JsonProperty("servers")
	public void setServers(List<String> servers) {
		this.servers = servers;
	}
}
