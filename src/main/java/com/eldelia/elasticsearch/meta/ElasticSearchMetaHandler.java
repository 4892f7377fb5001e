/*
 * Converts the raw deploy and body sections of a meta entity into typed Deploy and Body objects at
 * construction and serves Kafka settings from them. Consumer properties for each input come from a
 * map keyed by input ID, which is built on first request from the deploy's Kafka ports.
 */
package com.eldelia.elasticsearch.meta;

import com.eldelia.elasticsearch.meta.entity.Body;
import com.eldelia.elasticsearch.meta.entity.Deploy;
import com.eldelia.kafka.core.meta.MetaEntity;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.ConsumerProperties;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearchMetaHandler extends MetaHandler{

	private static Logger logger = LoggerFactory.getLogger(ElasticSearchMetaHandler.class);


	private Map<String, ConsumerProperties> portPropertyMap = new HashMap<String, ConsumerProperties>();

	private Deploy deploy;
	private Body body;

	public ElasticSearchMetaHandler(String metaID, MetaEntity elasticSearchMetaEntity) throws Exception {

		super(metaID, elasticSearchMetaEntity);

		// Both sections must be LinkedHashMap instances, or the cast throws; Jackson then maps
		// them field by field onto the entity classes.
		deploy = Json.mapper
				.convertValue(new JsonObject((LinkedHashMap)elasticSearchMetaEntity.getDeploy()), Deploy.class);
		body = Json.mapper
				.convertValue(new JsonObject((LinkedHashMap)elasticSearchMetaEntity.getBody()), Body.class);

	}

	public Deploy getDeploy() {
		return this.deploy;
	}

	public Body getBody() {
		return this.body;
	}

	@Override
	public List<String> getBrokerHostsList() {
		return this.deploy.getKafka().getBrokers();
	}

	@Override
	public ConsumerProperties getProperties(String inputID) {
		// Returns null for an input ID that no configured port declares.
		return getPortPropertyMap().get(inputID);
	}

	public Map<String, ConsumerProperties> getPortPropertyMap(){

		// Built lazily on first use; if there are no ports the map stays empty and is rebuilt on
		// every call.
		if(portPropertyMap.isEmpty()){
			createPortPropertyMap();
		}

		return portPropertyMap;
	}

	private void createPortPropertyMap(){

		// If two ports share an input ID, the one later in the list overwrites the earlier one.
		deploy.getKafka().getPorts().forEach(
				(port) -> portPropertyMap.put(port.getInputID(),
						port.getProperties()));
	}

}
