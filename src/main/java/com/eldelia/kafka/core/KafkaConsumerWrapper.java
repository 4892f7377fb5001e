/*
 * Wraps one Kafka topic subscription for one input of an entity event handler. The constructor
 * reads brokers, topic, consumer properties, deserializer and input fields from the handler's meta
 * handler and builds a SimplerConsumer. startConsumer then hands that consumer three callbacks.
 * Each record's value is deserialized and passed with its key to processBinaryMessage, errors go
 * to a logging callback, and the count callback runs afterProcess and drops the handler reference.
 * startConsumer restores the handler before preProcess, so a stop followed by a start reuses the
 * same handler and recreates the consumer.
 */
package com.eldelia.kafka.core;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.common.kafka.simpler.SimplerConsumer;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.common.tuple.Tuple2;
import com.eldelia.kafka.core.meta.entity.ConsumerProperties;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.entity.EntityEventHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConsumerWrapper {

    private static final Logger logger = LoggerFactory.getLogger(KafkaConsumerWrapper.class);

    private List<String> brokerHosts;
    private String topicName;
    private ConsumerProperties prop;
    private String inputID;
    private SimplerConsumer consumer;
    private List<Tuple2<String, Integer>> kafkaHostPortList;
    private boolean isRunning = false;

    private EntityEventHandler eventHandler;
    // afterProcess() 후 eventHandler 는 null 이 되므로 재시작을 위해 보관
    private final EntityEventHandler startEventHandler;
    private ExtEventMessageSerializer extEventMessageSerializer;

    private List<InputField> inputFields;

    private byte[] recordValueBinary = null;
    private EventMessage<ExtEvent> eventMessage = null;

    private String logPrefix;

    /**
     * All fields must be assigned before createKafkaConsumer at the end, because it reads prop,
     * topicName, brokerHosts and eventHandler; the prefix tags each log line as
     * [metaID::entityType::inputID].
     */
    public KafkaConsumerWrapper(final EntityEventHandler eventHandler, final String inputID) {
        logPrefix = new StringBuilder("[").append(eventHandler.getMetaHandler().getMetaID()).append("::")
                .append(eventHandler.getMetaHandler().getEntity().getEntityType()).append("::").append(inputID)
                .append("] ").toString();

        this.eventHandler = eventHandler;
        this.startEventHandler = eventHandler;
        this.inputID = inputID;
        this.brokerHosts = eventHandler.getMetaHandler().getBrokerHostsList();
        this.topicName = eventHandler.getMetaHandler().getTopicName(inputID);
        this.prop = eventHandler.getMetaHandler().getProperties(inputID);
        this.extEventMessageSerializer = eventHandler.getMetaHandler().getInSerializer(inputID);
        this.inputFields = eventHandler.getMetaHandler().getInputFieldList(inputID);

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6 KafkaConsumerWrapper() called... brokers: ").append(brokerHosts)
                    .append(", topicName: ").append(topicName).append(", properties: ").append(prop.toString())
                    .toString());

        createKafkaConsumer();

    }

    public void startConsumer() throws Exception {

        try {

            if (logger.isInfoEnabled())
                logger.info(
                        new StringBuilder(logPrefix).append("\u25b6\u25b6\u25b6 [startConsumer] Starting consumer has been called...")
                                .toString());


            // Restores the handler that invokeEventHandlerAfterProcess cleared, so preProcess and
            // the record callback do not see null on a restart.
            this.eventHandler = startEventHandler;
            this.eventHandler.preProcess(inputID);

            // A failed start or a stopConsumer leaves consumer null; recreating it here lets the
            // same wrapper be started again.
            if (consumer == null)
                createKafkaConsumer();

            consumer.consumeWithCommit(consumerRecord -> {

                try {

                    // Values are read as raw bytes; a value that is not a byte[] fails this cast
                    // with ClassCastException, which the IOException catch below does not cover.
                    recordValueBinary = (byte[]) consumerRecord.value();



                    eventMessage = extEventMessageSerializer.deserialize(recordValueBinary);

                    // The two per-record fields are cleared right after use, so they do not keep
                    // the last record's bytes or message referenced between records.
                    recordValueBinary = null;

                    this.eventHandler.processBinaryMessage((byte[]) consumerRecord.key(), eventMessage, inputFields);

                    eventMessage = null;

                } catch (IOException e) {
                    // An IOException from deserializing or processing is logged here and does not
                    // leave the lambda, so only that record is affected.
                    logger.error(new StringBuilder(logPrefix).append("IOException in processBinaryMessage").toString(), e);
                }
            }, throwable -> {
                logger.error(new StringBuilder(logPrefix)
                        .append("\u25b6\u25b6\u25b6 [startConsumer] Error in processing message. topicName: ").append(topicName)
                        .toString(), throwable);
            }, (readCnt, commitCnt) -> {
                // Runs the handler's afterProcess before logging the read and commit counts;
                // afterwards eventHandler stays null until the next startConsumer.
                invokeEventHandlerAfterProcess();
                logger.info(new StringBuilder(logPrefix).append("\u25b6\u25b6\u25b6 read count: ").append(readCnt).toString());
                logger.info(new StringBuilder(logPrefix).append("\u25b6\u25b6\u25b6 commit count: ").append(commitCnt).toString());
            }, prop.getConsumerPollTimeoutMs());

            // Set only when consumeWithCommit returns without throwing; an exception skips this
            // and goes to stopConsumer instead.
            isRunning = true;
            if (logger.isInfoEnabled())
                logger.info(new StringBuilder(logPrefix)
                        .append("\u25b6\u25b6\u25b6 [startConsumer] Starting consumer has been completed !").toString());

        } catch (Exception ex) {

            logger.error(
                    new StringBuilder(logPrefix).append("\u25b6\u25b6\u25b6 [startConsumer] ERROR : ").toString(), ex);
            // Closes and discards the consumer and resets isRunning, so the next startConsumer
            // builds a fresh consumer.
            stopConsumer();
        }
    }


    public boolean isRunning() {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6 [isRunning] status consumer... is running : ").append(isRunning).toString());

        return this.isRunning;
    }

    public void stopConsumer() {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6\u25b6\u25b6 [stopConsumer] Stopping consumer has been called...").toString());

        // When consumer is already null, as on a second stop, close throws NullPointerException,
        // which is caught and logged; both branches leave consumer null.
        try {
            consumer.close();
            consumer = null;
        } catch (Exception ex) {
            logger.error(new StringBuilder(logPrefix)
                    .append("\u25b6\u25b6\u25b6 [stopConsumer] consumer.close(), Failed : ").toString(), ex);
            consumer = null;
        }

        isRunning = false;


        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6\u25b6\u25b6 [stopConsumer] Stopping consumer has been completed !").toString());

    }

    private void invokeEventHandlerAfterProcess() {

        // Null means afterProcess has already run since the last start, so it runs at most once
        // per start; the handler is dropped even when afterProcess throws.
        if (eventHandler != null) {
            try{
                eventHandler.afterProcess();
                eventHandler = null;
            } catch (Exception ex) {
                logger.warn(new StringBuilder(logPrefix)
                        .append("\u25b6\u25b6\u25b6 [stopConsumer] eventHandler.afterProcess(), WARN : ").toString(), ex);
                eventHandler = null;
            }
        }

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6\u25b6\u25b6 [invokeEventHandlerAfterProcess]" 
                    		+ " EventHandlerAfterProcess has been completed !")
                    .toString());

    }

    /**
     * Splits each broker entry at its first colon, so "broker1:9092" becomes ("broker1", 9092). An
     * entry with no colon makes substring throw, and a non-numeric port makes parseInt throw
     * NumberFormatException. The field is rebuilt on every call.
     */
    public List<Tuple2<String, Integer>> getKafkaHostPortList() {
        kafkaHostPortList = new ArrayList<>();
        brokerHosts.forEach((s) -> {
            int index = s.indexOf(':');
            kafkaHostPortList.add(new Tuple2<>(s.substring(0, index), Integer.parseInt(s.substring(index + 1, s.length()))));
        });

        return kafkaHostPortList;
    }

    private void createKafkaConsumer() {
        // The client id is prop's clientId passed through String.valueOf, then "-", then the
        // metaID, so "app" and "m1" give "app-m1"; the topic list holds only topicName.
        consumer = SimplerConsumer.createForTopics(getKafkaHostPortList(), prop.getReceiveBufferSizeBytes(),
                Arrays.asList(topicName), prop.getGroupId(),
                new StringBuilder(String.valueOf(prop.getClientId())).append("-").append(eventHandler.getMetaHandler().getMetaID())
                        .toString(),
                prop.getAutoOffsetReset(), prop.getMessageFetchSizeBytes(), prop.getAutoCommitIntervalMs());

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder(logPrefix)
                    .append("\u25b6\u25b6\u25b6 [createKafkaConsumer] Creating Kafka Consumer has been completed !").toString());
    }



    public String getInputID() {
        return inputID;
    }

    /**
     * Returns null between the count callback's afterProcess and the next startConsumer.
     */
    public EntityEventHandler getEventHandler() {
        return eventHandler;
    }

}
