/*
 * Jackson-bound root of the entity metadata payload. It holds five string lists (cache names,
 * field keys, affinity keys, custom classes and save-raw-data entries), a nested Mapping and a
 * single ProcessFlow. When reading, unknown JSON properties are skipped. When writing, null fields
 * are omitted and the five lists come first in the listed order, followed by mapping and
 * processFlow, which the order annotation does not name.
 */
package com.eldelia.ignite.meta.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"cacheNames","fieldKeys","affinityKeys","customClasses","saveRawData"})
public class Body {

    // The five lists and mapping start non-null, so a fresh instance writes them as [] and {}
    // instead of omitting them. Only a setter call or an explicit JSON null can make them null.
    @JsonProperty("cacheNames")
    private List<String> cacheNames = new ArrayList<>();
    @JsonProperty("fieldKeys")
    private List<String> fieldKeys = new ArrayList<>();
    @JsonProperty("affinityKeys")
    private List<String> affinityKeys = new ArrayList<>();
    @JsonProperty("customClasses")
    private List<String> customClasses = new ArrayList<>();
    @JsonProperty("saveRawData")
    private List<String> saveRawData = new ArrayList<>();
    @JsonProperty("mapping")
    private Mapping mapping = new Mapping();
    // Unlike mapping, this starts null and is left out of the output until set. It is a single
    // ProcessFlow, whereas Mapping carries a list of them.
    @JsonProperty("processFlow")
    private ProcessFlow processFlow;

    /**
     * 
     * @return
     *     The cacheNames
     */
    @JsonProperty("cacheNames")
    public List<String> getCacheNames() {
        // Returns the stored list itself, not a copy, so a caller that adds to it changes this
        // Body.
        return cacheNames;
    }

    /**
     * 
     * @param cacheNames
     *     The cacheNames
     */
    @JsonProperty("cacheNames")
    public void setCacheNames(List<String> cacheNames) {
        // Stores the caller's list by reference. Passing null makes the getter return null and
        // drops the property from the output.
        this.cacheNames = cacheNames;
    }

    /**
     * 
     * @return
     *     The fieldKeys
     */
    @JsonProperty("fieldKeys")
    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    /**
     * 
     * @param fieldKeys
     *     The fieldKeys
     */
    @JsonProperty("fieldKeys")
    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }

    /**
     * 
     * @return
     *     The affinityKeys
     */
    @JsonProperty("affinityKeys")
    public List<String> getAffinityKeys() {
        return affinityKeys;
    }

    /**
     * 
     * @param affinityKeys
     *     The affinityKeys
     */
    @JsonProperty("affinityKeys")
    public void setAffinityKeys(List<String> affinityKeys) {
        this.affinityKeys = affinityKeys;
    }

    // The customClasses, saveRawData, mapping and processFlow accessors have no annotation;
    // Jackson still binds them through the annotated fields of the same names.
    public List<String> getCustomClasses() {
        return customClasses;
    }

    public void setCustomClasses(List<String> customClasses) {
        this.customClasses = customClasses;
    }

    public List<String> getSaveRawData() {
        return saveRawData;
    }

    public void setSaveRawData(List<String> saveRawData) {
        this.saveRawData = saveRawData;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(Mapping mapping) {
        this.mapping = mapping;
    }

    public ProcessFlow getProcessFlow() {
        return processFlow;
    }

    public void setProcessFlow(ProcessFlow processFlow) {
        this.processFlow = processFlow;
    }


}
