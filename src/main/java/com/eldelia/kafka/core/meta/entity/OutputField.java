/*
 * Jackson bean for one output field: its number, name, type and key flag, written in that order.
 * fieldNumber is kept as a string, not a number.
 */
package com.eldelia.kafka.core.meta.entity;

import com.eldelia.kafka.core.meta.MetaConverter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "fieldNumber", "fieldName", "fieldType", "key" })
public class OutputField {

	@JsonProperty("fieldNumber")
	private String fieldNumber;
	@JsonProperty("fieldName")
	private String fieldName;
	@JsonProperty("fieldType")
	private String fieldType;
	// key is a primitive boolean, so it is false when the JSON has no key property, and NON_NULL
	// never leaves it out of the written JSON.
	@JsonProperty("key")
	private boolean key;

	@JsonProperty("fieldNumber")
	public String getFieldNumber() {
		return fieldNumber;
	}

	@JsonProperty("fieldNumber")
	public void setFieldNumber(String fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	@JsonProperty("fieldName")
	public String getFieldName() {
		return fieldName;
	}

	@JsonProperty("fieldName")
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@JsonProperty("fieldType")
	public String getFieldType() {
		return fieldType;
	}

	@JsonProperty("fieldType")
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	@JsonProperty("key")
	public boolean isKey() {
		return key;
	}

	@JsonProperty("key")
	public void setKey(boolean key) {
		this.key = key;
	}

	// The Java field name is derived from fieldName through MetaConverter on every call.
	// JsonIgnore keeps this derived value out of the JSON, so it is never written or read as a
	// property of its own.
	@JsonIgnore
	public String getJavaFieldName() {
		return MetaConverter.toJavaFieldName(fieldName);
	}
}
