/*
 * Jackson bean for a JSON object with the string properties fieldName and fieldType, written in
 * that order. NON_NULL leaves out either property while it is null.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"fieldName", "fieldType"})
public class Column {

    @JsonProperty("fieldName")
    private String fieldName;
    // fieldType is kept as free text; nothing here checks it against any set of allowed types, so
    // callers must handle unknown or null values themselves.
    @JsonProperty("fieldType")
    private String fieldType;

    /**
     * @return The fieldName
     */
    @JsonProperty("fieldName")
    public String getFieldName() {
        return fieldName;
    }

    /**
     * @param fieldName The fieldName
     */
    @JsonProperty("fieldName")
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /**
     * @return The fieldType
     */
    @JsonProperty("fieldType")
    public String getFieldType() {
        return fieldType;
    }

    /**
     * @param fieldType The fieldType
     */
    @JsonProperty("fieldType")
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }


}
