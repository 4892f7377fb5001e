/*
 * Names one object of an input and lists its InputField entries, bound from the JSON keys
 * objectName and inputField; null values are left out when it is written.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "objectName", "inputField" })
public class InputObject {

	@JsonProperty("objectName")
	private String objectName;
	// Defaults to an empty list when the key is absent. setInputField replaces it outright and may
	// store null, which is then omitted on output.
	@JsonProperty("inputField")
	private List<InputField> inputField = new ArrayList<InputField>();

	@JsonProperty("objectName")
	public String getObjectName() {
		return objectName;
	}

	@JsonProperty("objectName")
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	@JsonProperty("inputField")
	public List<InputField> getInputField() {
		return inputField;
	}

	@JsonProperty("inputField")
	public void setInputField(List<InputField> inputField) {
		this.inputField = inputField;
	}

}
