/*
 * Pairs an input identifier with the ConsumerProperties that apply to it, bound from inputID and
 * properties. A missing properties object leaves the field null, and it is then omitted when
 * written.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "inputID", "properties" })
public class Port {

	@JsonProperty("inputID")
	private String inputID;
	@JsonProperty("properties")
	private ConsumerProperties properties;

	@JsonProperty("inputID")
	public String getInputID() {
		return inputID;
	}

	@JsonProperty("inputID")
	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	@JsonProperty("properties")
	public ConsumerProperties getProperties() {
		return properties;
	}

	@JsonProperty("properties")
	public void setProperties(ConsumerProperties properties) {
		this.properties = properties;
	}
}
