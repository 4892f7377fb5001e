/*
 * Jackson-bound stateful event definition: a list of Scenario entries, a timeout in minutes and a
 * StateStore. The state Body reaches it, and through Scenario it ties the scenario and state
 * classes together.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"scenarios", "timeoutMin", "stateStore"})
public class StatefulEvent {

    // Starts null, so an event without a scenarios key keeps a null list, and callers that iterate
    // it need a null check.
    @JsonProperty("scenarios")
    private List<Scenario> scenarios = null;
    // Boxed so an absent timeout stays null and is omitted on output rather than written as 0.
    @JsonProperty("timeoutMin")
    private Integer timeoutMin;
    @JsonProperty("stateStore")
    private StateStore stateStore;

    /**
     * @return The scenarios
     */
    @JsonProperty("scenarios")
    public List<Scenario> getScenarios() {
        return scenarios;
    }

    /**
     * @param scenarios The scenarios
     */
    @JsonProperty("scenarios")
    public void setScenarios(List<Scenario> scenarios) {
        this.scenarios = scenarios;
    }

    /**
     * @return The timeoutMin
     */
    @JsonProperty("timeoutMin")
    public Integer getTimeoutMin() {
        return timeoutMin;
    }

    /**
     * @param timeoutMin The timeoutMin
     */
    @JsonProperty("timeoutMin")
    public void setTimeoutMin(Integer timeoutMin) {
        this.timeoutMin = timeoutMin;
    }

    /**
     * @return The stateStore
     */
    @JsonProperty("stateStore")
    public StateStore getStateStore() {
        return stateStore;
    }

    /**
     * @param stateStore The stateStore
     */
    @JsonProperty("stateStore")
    public void setStateStore(StateStore stateStore) {
        this.stateStore = stateStore;
    }

}
