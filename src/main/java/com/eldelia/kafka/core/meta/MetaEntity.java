/*
 * Holds one meta entity definition as Jackson maps it to and from JSON. It carries descriptive
 * strings, lists of input and output definitions, and body and deploy sections kept as untyped
 * objects. MetaHandler reads the entity type and the input and output lists to build its topic,
 * field and serializer maps.
 */
package com.eldelia.kafka.core.meta;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.eldelia.kafka.core.meta.entity.Input;
import com.eldelia.kafka.core.meta.entity.Output;

import java.util.ArrayList;
import java.util.List;

/**
 * Null fields are left out when writing JSON, and the keys that are present are written in this
 * listed order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "entityID",
    "entityDesc",
    "entityType",
    "entityInputNum",
    "entityOutputNum",
    "input",
    "output",
    "body",
    "deploy"
})
public class MetaEntity {

    @JsonProperty("entityID")
    private String entityID;
    @JsonProperty("entityDesc")
    private String entityDesc;
    @JsonProperty("entityType")
    private String entityType;
    // The input and output counts stay strings exactly as the JSON carries them; nothing here
    // parses them or checks them against the list sizes.
    @JsonProperty("entityInputNum")
    private String entityInputNum;
    @JsonProperty("entityOutputNum")
    private String entityOutputNum;
    // Both lists start empty, so a document without input or output still gives lists that can be
    // iterated; setInput or setOutput with null replaces that.
    @JsonProperty("input")
    private List<Input> input = new ArrayList<Input>();
    @JsonProperty("output")
    private List<Output> output = new ArrayList<Output>();
    // Body and deploy accept any JSON shape, which Jackson fills with its default maps, lists or
    // scalar values.
    @JsonProperty("body")
    private Object body;
    @JsonProperty("deploy")
    private Object deploy;

    @JsonProperty("entityID")
    public String getEntityID() {
        return entityID;
    }

    @JsonProperty("entityID")
    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    @JsonProperty("entityDesc")
    public String getEntityDesc() {
        return entityDesc;
    }

    @JsonProperty("entityDesc")
    public void setEntityDesc(String entityDesc) {
        this.entityDesc = entityDesc;
    }

    @JsonProperty("entityType")
    public String getEntityType() {
        return entityType;
    }

    @JsonProperty("entityType")
    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    @JsonProperty("entityInputNum")
    public String getEntityInputNum() {
        return entityInputNum;
    }

    @JsonProperty("entityInputNum")
    public void setEntityInputNum(String entityInputNum) {
        this.entityInputNum = entityInputNum;
    }

    @JsonProperty("entityOutputNum")
    public String getEntityOutputNum() {
        return entityOutputNum;
    }

    @JsonProperty("entityOutputNum")
    public void setEntityOutputNum(String entityOutputNum) {
        this.entityOutputNum = entityOutputNum;
    }

    @JsonProperty("input")
    public List<Input> getInput() {
        return input;
    }

    @JsonProperty("input")
    public void setInput(List<Input> input) {
        // The caller's list is stored itself, so later changes to that list show up here.
        this.input = input;
    }

    @JsonProperty("output")
    public List<Output> getOutput() {
        return output;
    }

    @JsonProperty("output")
    public void setOutput(List<Output> output) {
        this.output = output;
    }

    @JsonProperty("body")
    public Object getBody() {
        return body;
    }

    @JsonProperty("body")
    public void setBody(Object body) {
        this.body = body;
    }

    @JsonProperty("deploy")
    public Object getDeploy() {
        return deploy;
    }

    @JsonProperty("deploy")
    public void setDeploy(Object deploy) {
        this.deploy = deploy;
    }

}
