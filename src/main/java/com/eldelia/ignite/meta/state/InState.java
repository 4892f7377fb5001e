/*
 * Jackson-bound entry condition of a scenario: a time in minutes and a Criteria, both omitted on
 * output when null.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"timeInMin", "criteria"})
public class InState {

    // Boxed Integer so an absent value stays null instead of becoming 0. Unboxing it into an int
    // without a null check throws NullPointerException.
    @JsonProperty("timeInMin")
    private Integer timeInMin;
    @JsonProperty("criteria")
    private Criteria criteria;

    /**
     * @return The timeInMin
     */
    @JsonProperty("timeInMin")
    public Integer getTimeInMin() {
        return timeInMin;
    }

    /**
     * @param timeInMin The timeInMin
     */
    @JsonProperty("timeInMin")
    public void setTimeInMin(Integer timeInMin) {
        this.timeInMin = timeInMin;
    }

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
