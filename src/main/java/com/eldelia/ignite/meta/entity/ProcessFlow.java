/*
 * Jackson-bound description of one processing flow. It holds input and output identifiers, lists
 * of CacheMapping and OutputMapping entries (OutputMapping comes from the Kafka core package), an
 * object name and a package name. The any-setter collects undeclared properties and the any-getter
 * re-emits them. Null fields are omitted on output; the four listed properties come first, then
 * objectName and package.
 */
package com.eldelia.ignite.meta.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.eldelia.kafka.core.meta.entity.OutputMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"inputID", "outputID", "cacheMapping", "outputMapping"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcessFlow {

    @JsonProperty("inputID")
    private String inputID;
    @JsonProperty("outputID")
    private String outputID;
    // Both mapping lists default to null, so an absent key leaves them null rather than empty.
    @JsonProperty("cacheMapping")
    private List<CacheMapping> cacheMapping = null;
    @JsonProperty("outputMapping")
    private List<OutputMapping> outputMapping = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // This field is package-private and its accessors are unannotated, so the JSON binding comes
    // only from this field annotation.
    @JsonProperty("objectName")
    String objectName;

    // Bound to the JSON name "package" because package is a reserved word in Java and cannot be a
    // field name. The accessors use packageName, but this annotation keeps "package" as the JSON
    // name for both reading and writing.
    @JsonProperty("package")
    String packageName;

    /**
     * @return The inputID
     */

    @JsonProperty("inputID")
    public String getInputID() {
        return inputID;
    }

    /**
     * @param inputID The inputID
     */
    @JsonProperty("inputID")
    public void setInputID(String inputID) {
        this.inputID = inputID;
    }

    /**
     * @return The outputID
     */
    @JsonProperty("outputID")
    public String getOutputID() {
        return outputID;
    }

    /**
     * @param outputID The outputID
     */
    @JsonProperty("outputID")
    public void setOutputID(String outputID) {
        this.outputID = outputID;
    }

    /**
     * @return The cacheMapping
     */
    @JsonProperty("cacheMapping")
    public List<CacheMapping> getCacheMapping() {
        return cacheMapping;
    }

    /**
     * @param cacheMapping The cacheMapping
     */
    @JsonProperty("cacheMapping")
    public void setCacheMapping(List<CacheMapping> cacheMapping) {
        this.cacheMapping = cacheMapping;
    }

    /**
     * @return The outputMapping
     */
    @JsonProperty("outputMapping")
    public List<OutputMapping> getOutputMapping() {
        return outputMapping;
    }

    /**
     * @param outputMapping The outputMapping
     */
    @JsonProperty("outputMapping")
    public void setOutputMapping(List<OutputMapping> outputMapping) {
        this.outputMapping = outputMapping;
    }

    // Returns the live map, so entries callers add are written out as extra top-level properties.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Called for each property with no declared binding. A repeated name replaces the earlier
        // value.
        this.additionalProperties.put(name, value);
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
