/*
 * Names one object of an output and lists its OutputField entries, bound from objectName and
 * outputField; null values are omitted on output.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "objectName", "outputField" })
public class OutputObject {

	@JsonProperty("objectName")
	private String objectName;
	// Empty by default, so an absent outputField key yields an empty list. The getter returns the
	// live list, not a copy.
	@JsonProperty("outputField")
	private List<OutputField> outputField = new ArrayList<>();

	@JsonProperty("objectName")
	public String getObjectName() {
		return objectName;
	}

	@JsonProperty("objectName")
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	@JsonProperty("outputField")
	public List<OutputField> getOutputField() {
		return outputField;
	}

	@JsonProperty("outputField")
	public void setOutputField(List<OutputField> outputField) {
		this.outputField = outputField;
	}

}
