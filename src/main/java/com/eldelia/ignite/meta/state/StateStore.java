/*
 * Jackson bean naming a state store and its column list, written in the order storeName then
 * columns, with null values omitted on output.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"storeName", "columns"})
public class StateStore {

    @JsonProperty("storeName")
    private String storeName;
    @JsonProperty("columns")
    private List<Column> columns = null;

    /**
     * @return The storeName
     */
    @JsonProperty("storeName")
    public String getStoreName() {
        return storeName;
    }

    /**
     * @param storeName The storeName
     */
    @JsonProperty("storeName")
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * @return The columns
     */
    @JsonProperty("columns")
    public List<Column> getColumns() {
        return columns;
    }

    /**
     * @param columns The columns
     */
    @JsonProperty("columns")
    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }


}
