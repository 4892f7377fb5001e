/*
 * Holds consumer settings bound from JSON under dotted keys such as group.id. Every value is kept
 * as the raw String it was set with, and the numeric getters parse it on each call. A malformed
 * number is therefore only detected when it is read, not when it is set. Identifiers and the
 * offset-reset policy are passed through as plain strings.
 */
package com.eldelia.kafka.core.meta.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Null fields are left out of serialized output. The seven listed keys are written in this order,
 * and consumer.poll.timeout.ms, which is not listed, follows them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "kafka.connection.timeout.ms",
	"receive.buffer.size.bytes", "message.fetch.size.bytes",
	"group.id", "client.id", "auto.commit.interval.ms",
	"auto.offset.reset" })
public class ConsumerProperties {

	// Setters take Strings, while getters of numeric settings return Integer or Long, so
	// serializing writes those settings as JSON numbers rather than as the strings that were read.
	@JsonProperty("kafka.connection.timeout.ms")
	private String kafkaConnectionTimeoutMs;
	@JsonProperty("receive.buffer.size.bytes")
	private String receiveBufferSizeBytes;
	@JsonProperty("message.fetch.size.bytes")
	private String messageFetchSizeBytes;
	@JsonProperty("group.id")
	private String groupId;
	@JsonProperty("client.id")
	private String clientId;
	@JsonProperty("auto.commit.interval.ms")
	private String autoCommitIntervalMs;
	@JsonProperty("auto.offset.reset")
	private String autoOffsetReset;
	@JsonProperty("consumer.poll.timeout.ms")
	private String consumerPollTimeoutMs;
/**
 * 
 * @return
 * 	Kafka Connection Timeout 
 *  */
	@JsonProperty("kafka.connection.timeout.ms")
 public Integer getKafkaConnectionTimeoutMs() {
		// A null setting stays null instead of becoming 0. "5000" yields 5000, while text such as
		// "5s" or a value above 2147483647 makes Integer.parseInt throw NumberFormatException.
		return kafkaConnectionTimeoutMs == null ? null : Integer.parseInt(kafkaConnectionTimeoutMs);
	}
	
	@JsonProperty("kafka.connection.timeout.ms")
	public void setKafkaConnectionTimeoutMs(String kafkaConnectionTimeoutMs) {
		this.kafkaConnectionTimeoutMs = kafkaConnectionTimeoutMs;
	}

	@JsonProperty("receive.buffer.size.bytes")
	public Integer getReceiveBufferSizeBytes() {
		return receiveBufferSizeBytes == null ? null : Integer.parseInt(receiveBufferSizeBytes);
	}

	@JsonProperty("receive.buffer.size.bytes")
	public void setReceiveBufferSizeBytes(String receiveBufferSizeBytes) {
		this.receiveBufferSizeBytes = receiveBufferSizeBytes;
	}

	@JsonProperty("message.fetch.size.bytes")
	public Integer getMessageFetchSizeBytes() {
		return messageFetchSizeBytes == null ? null : Integer.parseInt(messageFetchSizeBytes);
	}

	@JsonProperty("message.fetch.size.bytes")
	public void setMessageFetchSizeBytes(String messageFetchSizeBytes) {
		this.messageFetchSizeBytes = messageFetchSizeBytes;
	}

	@JsonProperty("group.id")
	public String getGroupId() {
		return groupId;
	}

	@JsonProperty("group.id")
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@JsonProperty("client.id")
	public String getClientId() {
		return clientId;
	}

	@JsonProperty("client.id")
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	@JsonProperty("auto.commit.interval.ms")
	public Integer getAutoCommitIntervalMs() {
		return autoCommitIntervalMs == null ? null : Integer.parseInt(autoCommitIntervalMs);
	}

	@JsonProperty("auto.commit.interval.ms")
	public void setAutoCommitIntervalMs(String autoCommitIntervalMs) {
		this.autoCommitIntervalMs = autoCommitIntervalMs;
	}

	@JsonProperty("auto.offset.reset")
	public String getAutoOffsetReset() {
		return autoOffsetReset;
	}

	@JsonProperty("auto.offset.reset")
	public void setAutoOffsetReset(String autoOffsetReset) {
		this.autoOffsetReset = autoOffsetReset;
	}
	
	public Long getConsumerPollTimeoutMs() {
		// Parsed as Long rather than Integer, so a value such as "3000000000" reads back as
		// 3000000000 where the Integer getters would throw.
		return consumerPollTimeoutMs == null ? null : Long.parseLong(consumerPollTimeoutMs);
	}

	public void setConsumerPollTimeoutMs(String consumerPollTimeoutMs) {
		this.consumerPollTimeoutMs = consumerPollTimeoutMs;
	}

	@Override
	public String toString() {
		// Reflection prints the stored String fields, so the output shows the raw text that was
		// set, including nulls, without any parsing.
		return ToStringBuilder.reflectionToString(this);
	}
}
