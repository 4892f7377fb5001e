/*
 * Jackson-bound holder of a list of cache names and a list of ProcessFlow entries, with unknown
 * properties kept in a side map and written back out flat. Both lists default to null, so callers
 * must null-check them, and unset lists are left out of the JSON.
 */
package com.eldelia.ignite.meta.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"cacheNames", "processFlow"})
public class Mapping {

    // Starts null rather than empty, unlike the lists on the entity Body, so an absent key and an
    // empty array stay distinguishable.
    @JsonProperty("cacheNames")
    private List<String> cacheNames = null;
    @JsonProperty("processFlow")
    private List<ProcessFlow> processFlow = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The cacheNames
     */
    @JsonProperty("cacheNames")
    public List<String> getCacheNames() {
        return cacheNames;
    }

    /**
     * @param cacheNames The cacheNames
     */
    @JsonProperty("cacheNames")
    public void setCacheNames(List<String> cacheNames) {
        this.cacheNames = cacheNames;
    }

    /**
     * @return The processFlow
     */
    @JsonProperty("processFlow")
    public List<ProcessFlow> getProcessFlow() {
        return processFlow;
    }

    /**
     * @param processFlow The processFlow
     */
    @JsonProperty("processFlow")
    public void setProcessFlow(List<ProcessFlow> processFlow) {
        this.processFlow = processFlow;
    }

    // Returns the live map, so entries callers put here are written as extra top-level properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // For a duplicate name, the last write wins.
        this.additionalProperties.put(name, value);
    }


}
