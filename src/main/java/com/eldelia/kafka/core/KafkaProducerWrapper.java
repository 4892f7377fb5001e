/*
 * Publishes serialized event messages to one Kafka topic for one output of an entity event
 * handler. The constructor takes brokers, topic and the output serializer from the meta handler.
 * It then builds a KafkaProducer with String keys and byte[] values from the properties assembled
 * in getKafkaProperties, and marks itself running. sendEventMessageWithKey serializes each message
 * and sends it with the caller's key; stopProducer closes the producer and clears the running
 * flag.
 */
package com.eldelia.kafka.core;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.kafka.core.support.EntityType;
import com.eldelia.kafka.entity.EntityEventHandler;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaProducerWrapper {

    private static final Logger logger = LoggerFactory.getLogger(KafkaProducerWrapper.class);
    private String brokerHosts;
    private String topicName;
    private String outputID;
    private KafkaProducer<String, byte[]> producerWithKey;

    private ExtEventMessageSerializer extEventMessageSerializer;
    
    private String logPrefix;

	private boolean isRunning = false;

    public KafkaProducerWrapper(EntityEventHandler eventHandler, String outputID) {

    	logPrefix = new StringBuilder("[")
    			.append(eventHandler.getMetaHandler().getMetaID()).append("::")
    			.append(EntityType.valueOf(eventHandler.getMetaHandler().getEntity().getEntityType())).append("::")
    			.append(outputID).append("] ").toString();
	
        this.outputID = outputID;
        // Broker entries are joined into the comma-separated form bootstrap.servers expects, so
        // ["h1:9092","h2:9092"] becomes "h1:9092,h2:9092".
        this.brokerHosts = String.join(",", eventHandler.getMetaHandler().getBrokerHostsList());
        this.topicName = eventHandler.getMetaHandler().getTopicName(outputID);
        extEventMessageSerializer = eventHandler.getMetaHandler().getOutSerializer(outputID);


        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix).append("\u25b6 [KafkaProducerWrapper()], brokers: ").append(brokerHosts)
                    .append(", topicName: ").append(topicName).toString());
        
        createKafkaProducerWithKey();
		// Set only after the producer is built; if the KafkaProducer constructor throws, the
		// exception leaves this constructor and no wrapper is returned.
		isRunning = true;
    }

    public void sendEventMessageWithKey(EventMessage<ExtEvent> eventMessage, String key) {
        try {
            // KafkaProducer.send is asynchronous and its returned Future is not inspected here, so
            // broker-side failures are not reported by this method. Only serialization
            // IOExceptions are caught and logged, and that message is then not sent.
            producerWithKey.send(
                    new ProducerRecord<String, byte[]>(topicName, key, 
                    		extEventMessageSerializer.serialize(eventMessage)));

            // Header and events are rendered with Arrays.deepToString only when trace logging is
            // on, so the formatting cost is skipped otherwise.
            if (logger.isTraceEnabled())
                logger.trace(new StringBuilder(logPrefix)
                		.append("[sendEventMessageWithKey] SEND: HEADER: ")
		                .append(Arrays.deepToString(eventMessage.header))
		                .append(", EVENTS: ").append(Arrays.deepToString(eventMessage.events)).toString());

        } catch (IOException e) {
            logger.error("IOException in sending message", e);
        }
    }

    private void createKafkaProducerWithKey() {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
            		.append("\u25b6\u25b6\u25b6 [createKafkaProducerWithKey]" 
            				+ " Creating producer with key has been called...").toString());


        producerWithKey = new KafkaProducer<>(getKafkaProperties());

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
            		.append("\u25b6\u25b6\u25b6 [createKafkaProducerWithKey]" 
            				+ " Creating Kafka Producer with key has been completed !").toString());
    }

    /**
     * Builds the settings in layers. First come the bootstrap servers, then acks, buffer.memory
     * and batch.size from RestConfig, each falling back when null or empty to "1", 33554432 bytes
     * (32 MiB) or 16384 bytes (16 KiB). The fixed String key and byte-array value serializers come
     * last.
     */
    private Properties getKafkaProperties()
    {
        Properties props = new Properties();

        props.put("bootstrap.servers", brokerHosts);

        String acks = RestConfig.getValue("kafka.producer.config.acks");
        props.put("acks", acks != null && !acks.isEmpty() ? acks : "1");

        String buffer_memory = RestConfig.getValue("kafka.producer.config.buffer.memory");
        props.put("buffer.memory", buffer_memory != null && !buffer_memory.isEmpty() ? buffer_memory : "33554432");

        String batch_size = RestConfig.getValue("kafka.producer.config.batch.size");
        props.put("batch.size", batch_size != null && !batch_size.isEmpty() ? batch_size : "16384");

        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");

        try {

            if (logger.isInfoEnabled())
                logger.info(new StringBuilder(logPrefix)
                		.append("\u25b6 [getKafkaProperties]" 
                				+ " It will be overwrote a setting value for KafkaProducer Config...").toString());

            // Holds comma-separated key=value pairs that are applied last, so they override
            // anything set above, including the serializers; "linger.ms=5,acks=all" sets linger.ms
            // to 5 and acks to all.
            String config_etc = RestConfig.getValue("kafka.producer.config.etc");

            if (config_etc != null && !config_etc.isEmpty()) {

                String etcs[] = config_etc.split(",");

                for (String etc : etcs) {
                    String conf[] = etc.split("=");
                    // An entry that does not split into exactly two parts, such as "flag" or
                    // "a=b=c", is skipped; keys and values are not trimmed, so " acks=all" sets
                    // the key " acks".
                    if (conf != null && conf.length == 2) {
                        props.put(conf[0], conf[1]);

                        if (logger.isInfoEnabled())
                            logger.info(new StringBuilder(logPrefix)
                            		.append("\u25b6 [getKafkaProperties]" 
                            				+ " It will be overwrote a setting value for KafkaProducer Config...")
                            		.append(" key=").append(conf[0])
                            		.append(", value=").append(conf[1]).toString());
                    }
                }
            }
        } catch (Exception ex) {
            // An exception while reading or applying the extra pairs is only logged; the
            // properties built up to that point are still returned.
            logger.warn(new StringBuilder(logPrefix)
            		.append("\u25b6 [getKafkaProperties]" 
            				+ " Setting an kafka.producer.config.etc for KafkaProducer Config,"
            				+ " Warnning : ").toString(), ex);
        }

        return props;
    }

    public void stopProducer() {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
            		.append("\u25b6\u25b6\u25b6 [stopProducer]" 
            				+ " Stopping producer has been called...").toString());

        // When producerWithKey is null, close is skipped and isRunning is left unchanged;
        // otherwise the flag is cleared whether or not close throws.
        if (producerWithKey != null) {

            try {
                producerWithKey.close();
            } catch (Exception ex) {
                logger.error(new StringBuilder(logPrefix)
                		.append("\u25b6\u25b6\u25b6 [stopProducer]" 
                				+ " producerWithKey.close(), Failed : ").toString(), ex);
                producerWithKey = null;
            }
            isRunning = false;
        }

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
            		.append("\u25b6\u25b6\u25b6 [stopProducer]" 
            				+ " Stopping producer has been completed !").toString());
    }

    public String getOutputID() {
        return outputID;
    }

	public boolean isRunning() {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
            		.append("\u25b6 [isRunning]" 
            				+ " status producer...")
            		.append(" is running : ").append(isRunning).toString());

		return isRunning;
	}
}
