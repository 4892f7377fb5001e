/*
 * Jackson-bound description of one scenario inside a StatefulEvent: a number and a name, then in,
 * complete and out state sections. Properties are written in the listed order and null ones are
 * left out. No field has a default, so each stays null until the JSON or a setter fills it.
 */
package com.eldelia.ignite.meta.state;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * There is neither ignoreUnknown nor an any-setter, so under Jackson's default settings an unknown
 * property fails the read.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"scenarioNo", "scenarioName", "inState", "completeState", "outState"})
public class Scenario {

    // Held as a String, so values compare as text: "10" sorts before "9", and "01" differs from
    // "1".
    @JsonProperty("scenarioNo")
    private String scenarioNo;
    @JsonProperty("scenarioName")
    private String scenarioName;
    // InState holds a minute count and a Criteria; CompleteState and OutState are typed by classes
    // of this package.
    @JsonProperty("inState")
    private InState inState;
    @JsonProperty("completeState")
    private CompleteState completeState;
    @JsonProperty("outState")
    private OutState outState;

    /**
     * @return The scenarioNo
     */
    @JsonProperty("scenarioNo")
    public String getScenarioNo() {
        return scenarioNo;
    }

    /**
     * @param scenarioNo The scenarioNo
     */
    @JsonProperty("scenarioNo")
    public void setScenarioNo(String scenarioNo) {
        this.scenarioNo = scenarioNo;
    }

    /**
     * @return The scenarioName
     */
    @JsonProperty("scenarioName")
    public String getScenarioName() {
        return scenarioName;
    }

    /**
     * @param scenarioName The scenarioName
     */
    @JsonProperty("scenarioName")
    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    /**
     * @return The inState
     */
    @JsonProperty("inState")
    public InState getInState() {
        return inState;
    }

    /**
     * @param inState The inState
     */
    @JsonProperty("inState")
    public void setInState(InState inState) {
        this.inState = inState;
    }

    /**
     * @return The completeState
     */
    @JsonProperty("completeState")
    public CompleteState getCompleteState() {
        return completeState;
    }

    /**
     * @param completeState The completeState
     */
    @JsonProperty("completeState")
    public void setCompleteState(CompleteState completeState) {
        this.completeState = completeState;
    }

    /**
     * @return The outState
     */
    @JsonProperty("outState")
    public OutState getOutState() {
        return outState;
    }

    /**
     * @param outState The outState
     */
    @JsonProperty("outState")
    public void setOutState(OutState outState) {
        this.outState = outState;
    }


}
