/*
 * Jackson-bound deployment descriptor that groups an entity deploy id with ZooKeeper, Kafka and
 * Ignite sections. The ZooKeeper and Kafka types come from the Kafka core metadata package. Null
 * sections are omitted on output, and the four properties are written in the listed order.
 */
package com.eldelia.ignite.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.eldelia.kafka.core.meta.entity.Kafka;
import com.eldelia.kafka.core.meta.entity.Zookeeper;

/**
 * There is neither ignoreUnknown nor an any-setter, so under Jackson's default settings an
 * unrecognised input property fails deserialization instead of being dropped.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"entityDeployId","zookeeper","kafka","ignite"})
public class Deploy {

    // Plain string id. Nothing here checks it for presence or format, so a missing id simply stays
    // null.
    @JsonProperty("entityDeployId")
    private String entityDeployId;
    @JsonProperty("zookeeper")
    private Zookeeper zookeeper;
    @JsonProperty("kafka")
    private Kafka kafka;
    // Ignite is the only section typed from this package.
    @JsonProperty("ignite")
    private Ignite ignite;

    /**
     *
     * @return
     *     The entityDeployId
     */
    @JsonProperty("entityDeployId")
    public String getEntityDeployId() {
        return entityDeployId;
    }

    /**
     *
     * @param entityDeployId
     *     The entityDeployId
     */
    @JsonProperty("entityDeployId")
    public void setEntityDeployId(String entityDeployId) {
        this.entityDeployId = entityDeployId;
    }

    /**
     *
     * @return
     *     The zookeeper
     */
    @JsonProperty("zookeeper")
    public Zookeeper getZookeeper() {
        return zookeeper;
    }

    /**
     *
     * @param zookeeper
     *     The zookeeper
     */
    @JsonProperty("zookeeper")
    public void setZookeeper(Zookeeper zookeeper) {
        this.zookeeper = zookeeper;
    }

    /**
     *
     * @return
     *     The kafka
     */
    @JsonProperty("kafka")
    public Kafka getKafka() {
        return kafka;
    }

    /**
     *
     * @param kafka
     *     The kafka
     */
    @JsonProperty("kafka")
    public void setKafka(Kafka kafka) {
        this.kafka = kafka;
    }

    /**
     *
     * @return
     *     The ignite
     */
    @JsonProperty("ignite")
    public Ignite getIgnite() {
        return ignite;
    }

    /**
     *
     * @param ignite
     *     The ignite
     */
    @JsonProperty("ignite")
    public void setIgnite(Ignite ignite) {
        this.ignite = ignite;
    }


}
