/*
 * Describes one output: an output identifier, its topic and the OutputObject entries it carries.
 * It is bound from outputID, outputTopic and outputObject, with null values omitted when written.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "outputID", "outputTopic", "outputObject" })
public class Output {

	@JsonProperty("outputID")
	private String outputID;
	@JsonProperty("outputTopic")
	private String outputTopic;
	// Initialised to an empty list, so a missing outputObject key leaves an empty list, not null.
	// The getter hands out this same instance, so edits made through it change this object.
	@JsonProperty("outputObject")
	private List<OutputObject> outputObject = new ArrayList<OutputObject>();

	@JsonProperty("outputID")
	public String getOutputID() {
		return outputID;
	}

	@JsonProperty("outputID")
	public void setOutputID(String outputID) {
		this.outputID = outputID;
	}

	@JsonProperty("outputTopic")
	public String getOutputTopic() {
		return outputTopic;
	}

	@JsonProperty("outputTopic")
	public void setOutputTopic(String outputTopic) {
		this.outputTopic = outputTopic;
	}

	@JsonProperty("outputObject")
	public List<OutputObject> getOutputObject() {
		return outputObject;
	}

	@JsonProperty("outputObject")
	public void setOutputObject(List<OutputObject> outputObject) {
		this.outputObject = outputObject;
	}

}
