/*
 * Maps an output field to a field of a named cache through outField, cacheName and cacheField.
 * Other JSON keys are not rejected: the any-setter collects them into a map, and the any-getter
 * writes them back as top-level keys. Unknown entries therefore survive a read followed by a
 * write.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "outField", "cacheName", "cacheField" })
public class OutputMapping {

	@JsonProperty("outField")
	private String outField;
	@JsonProperty("cacheName")
	private String cacheName;
	@JsonProperty("cacheField")
	private String cacheField;
	
	// JsonIgnore keeps the map from being written as a nested additionalProperties object. Its
	// entries are emitted flat by the any-getter instead.
	@JsonIgnore
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	@JsonProperty("outField")
	public String getOutField() {
		return outField;
	}

	@JsonProperty("outField")
	public void setOutField(String outField) {
		this.outField = outField;
	}

	@JsonProperty("cacheName")
	public String getCacheName() {
		return cacheName;
	}

	@JsonProperty("cacheName")
	public void setCacheName(String cacheName) {
		this.cacheName = cacheName;
	}

	@JsonProperty("cacheField")
	public String getCacheField() {
		return cacheField;
	}

	@JsonProperty("cacheField")
	public void setCacheField(String cacheField) {
		this.cacheField = cacheField;
	}

	@JsonAnyGetter
	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	@JsonAnySetter
	public void setAdditionalProperty(String name, Object value) {
		// A repeated unknown key overwrites the earlier value, as HashMap.put does.
		this.additionalProperties.put(name, value);
	}
}
