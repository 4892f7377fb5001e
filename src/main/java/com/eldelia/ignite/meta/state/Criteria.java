/*
 * Jackson bean for a recursive tree in which each node carries an eventID and an optional list of
 * child Criteria, written in that order.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"eventID", "subCriteria"})
public class Criteria {

    @JsonProperty("eventID")
    private String eventID;
    // subCriteria starts as null, not as an empty list, so a leaf is written without a subCriteria
    // key under NON_NULL. Code that walks the tree must null-check getSubCriteria before iterating
    // it.
    @JsonProperty("subCriteria")
    private List<Criteria> subCriteria = null;

    /**
     * @return The eventID
     */
    @JsonProperty("eventID")
    public String getEventID() {
        return eventID;
    }

    /**
     * @param eventID The eventID
     */
    @JsonProperty("eventID")
    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * @return The subCriteria
     */
    @JsonProperty("subCriteria")
    public List<Criteria> getSubCriteria() {
        return subCriteria;
    }

    /**
     * @param subCriteria The subCriteria
     */
    @JsonProperty("subCriteria")
    public void setSubCriteria(List<Criteria> subCriteria) {
        this.subCriteria = subCriteria;
    }


}
