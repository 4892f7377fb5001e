/*
 * Jackson-bound wrapper for the state payload, holding a single StatefulEvent that is omitted on
 * output while null. It has the same simple name as the entity-package Body, so code using both
 * must qualify one of them.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"statefulEvent"})
public class Body {

    @JsonProperty("statefulEvent")
    private StatefulEvent statefulEvent;

    /**
     * 
     * @return
     *     The statefulEvent
     */
    @JsonProperty("statefulEvent")
    public StatefulEvent getStatefulEvent() {
        return statefulEvent;
    }

    /**
     * 
     * @param statefulEvent
     *     The statefulEvent
     */
    @JsonProperty("statefulEvent")
    public void setStatefulEvent(StatefulEvent statefulEvent) {
        this.statefulEvent = statefulEvent;
    }


}
