/*
 * Describes one input: an identifier, the topic it names, and the objects expected on it, each an
 * InputObject listing its fields. Jackson binds it from the keys inputID, inputTopic and
 * inputObject and omits null values when writing.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "inputID", "inputTopic", "inputObject" })
public class Input {

	@JsonProperty("inputID")
	private String inputID;
	@JsonProperty("inputTopic")
	private String inputTopic;
	// Starts as an empty list, so a document without inputObject gives an empty list rather than
	// null. The getter returns this same list, so changes made by callers show up here.
	@JsonProperty("inputObject")
	private List<InputObject> inputObject = new ArrayList<InputObject>();

	@JsonProperty("inputID")
	public String getInputID() {
		return inputID;
	}

	@JsonProperty("inputID")
	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	@JsonProperty("inputTopic")
	public String getInputTopic() {
		return inputTopic;
	}

	@JsonProperty("inputTopic")
	public void setInputTopic(String inputTopic) {
		this.inputTopic = inputTopic;
	}

	@JsonProperty("inputObject")
	public List<InputObject> getInputObject() {
		return inputObject;
	}

	@JsonProperty("inputObject")
	public void setInputObject(List<InputObject> inputObject) {
		this.inputObject = inputObject;
	}
}
