/*
 * Jackson wrapper whose only property, criteria, holds the root of a Criteria tree. Under NON_NULL
 * an unset criteria is left out of the written JSON.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"criteria"})
public class CompleteState {

    @JsonProperty("criteria")
    private Criteria criteria;

    /**
     * @return The criteria
     */
    @JsonProperty("criteria")
    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * @param criteria The criteria
     */
    @JsonProperty("criteria")
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }


}
