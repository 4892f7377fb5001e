/*
 * Jackson-bound pair of field names, cacheFiled and inFiled, plus a catch-all map so that
 * undeclared properties survive a read-then-write round trip.
 */
package com.eldelia.ignite.meta.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"cacheFiled", "inFiled"})
public class Key {

    @JsonProperty("cacheFiled")
    private String cacheFiled;
    @JsonProperty("inFiled")
    private String inFiled;
    // setAdditionalProperty fills this for every input property other than the two declared ones.
    // It is kept out of normal binding so it is not written as a nested object.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The cacheFiled
     */
    @JsonProperty("cacheFiled")
    public String getCacheFiled() {
        return cacheFiled;
    }

    /**
     * @param cacheFiled The cacheFiled
     */
    @JsonProperty("cacheFiled")
    public void setCacheFiled(String cacheFiled) {
        this.cacheFiled = cacheFiled;
    }

    /**
     * @return The inFiled
     */
    @JsonProperty("inFiled")
    public String getInFiled() {
        return inFiled;
    }

    /**
     * @param inFiled The inFiled
     */
    @JsonProperty("inFiled")
    public void setInFiled(String inFiled) {
        this.inFiled = inFiled;
    }

    // Writes each map entry back as a top-level property of this object. For example, input
    // {"cacheFiled":"a","x":1} is written again with x beside cacheFiled.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated name overwrites the earlier value, since HashMap.put keeps one entry per key.
        this.additionalProperties.put(name, value);
    }


}
