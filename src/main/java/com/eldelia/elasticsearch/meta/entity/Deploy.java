/*
 * Holds the deploy section of the meta entity, bound by Jackson to its four keys, with null fields
 * left out on output. ElasticSearchMetaHandler reads kafka for broker hosts and per-input ports,
 * and the client wrapper reads elasticsearch for its list of servers.
 */
package com.eldelia.elasticsearch.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.eldelia.kafka.core.meta.entity.Kafka;
import com.eldelia.kafka.core.meta.entity.Zookeeper;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "entityDeployId", "zookeeper", "kafka", "elasticsearch" })
public class Deploy {

	@JsonProperty("entityDeployId")
	private String entityDeployId;
	@JsonProperty("zookeeper")
	private Zookeeper zookeeper;
	// Must be present: the meta handler dereferences it without a null check when fetching brokers
	// and building the port map.
	@JsonProperty("kafka")
	private Kafka kafka;
	// Each server entry must have the form host:port, because the wrapper cuts it at the last
	// colon.
	@JsonProperty("elasticsearch")
	private Elasticsearch elasticsearch;

	@JsonProperty("entityDeployId")
	public String getEntityDeployId() {
		return entityDeployId;
	}

	@JsonProperty("entityDeployId")
	public void setEntityDeployId(String entityDeployId) {
		this.entityDeployId = entityDeployId;
	}

	@JsonProperty("zookeeper")
	public Zookeeper getZookeeper() {
		return zookeeper;
	}

	@JsonProperty("zookeeper")
	public void setZookeeper(Zookeeper zookeeper) {
		this.zookeeper = zookeeper;
	}

	@JsonProperty("kafka")
	public Kafka getKafka() {
		return kafka;
	}

	@JsonProperty("kafka")
	public void setKafka(Kafka kafka) {
		this.kafka = kafka;
	}

	@JsonProperty("elasticsearch")
	public Elasticsearch getElasticsearch() {
		return elasticsearch;
	}

	@JsonProperty("elasticsearch")
	public void setElasticsearch(Elasticsearch elasticsearch) {
		this.elasticsearch = elasticsearch;
	}
}
