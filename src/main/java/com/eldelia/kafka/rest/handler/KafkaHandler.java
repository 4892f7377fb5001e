/*
 * Serves start, stop and status requests for one metaID taken from the request, using Kafka
 * producer and consumer wrappers that are kept per metaID in the shared
 * RuntimeKafkaClientWrapperRepo singleton. start checks the JSON body and refuses a metaID that
 * already has wrappers. It then builds an EntityEventHandler through EntityEventHandlerFactory,
 * registers one producer per output and starts one consumer per input. stop and status read the
 * consumer list back from the repository. Each handler wraps its work in setUp and tearDown and
 * reports through ResponseBuilder.
 */
package com.eldelia.kafka.rest.handler;

import com.eldelia.kafka.core.KafkaConsumerWrapper;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.core.meta.entity.Input;
import com.eldelia.kafka.core.meta.entity.Output;
import com.eldelia.kafka.entity.EntityEventHandler;
import com.eldelia.kafka.entity.EntityEventHandlerFactory;
import com.eldelia.kafka.rest.response.ResponseBuilder;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every handler is static and takes the Vert.x RoutingContext directly, so the only state shared
 * across requests lives in the repository singleton.
 */
public class KafkaHandler extends AbstractKafkaHandler {
    private static final Logger logger = LoggerFactory.getLogger(KafkaHandler.class);

    /**
     * meta 단위로 Kafka Consumer와 Producer를 구동한다.
     *
     * @param context 전달인자를 포함한 컨텍스트 정보
     */
    public static void start(RoutingContext context) {
        String metaId = context.request().getParam("metaID");
        if (logger.isInfoEnabled()) {
            logger.info("▶ [" + metaId + "::start] called...");
        }

        // setUp runs before the try, and tearDown runs in the finally, so tearDown follows every
        // path inside the try, including early returns and caught errors.
        setUp(metaId + "::start");

        try {
            JsonObject json = context.getBodyAsJson();
            if (logger.isDebugEnabled()) {
                logger.debug("▶ json body: " + json);
            }
            // A body without the zkHosts key fails here, before any wrapper is created or
            // registered, and the catch below turns it into an error response.
            if (!json.containsKey("zkHosts")) {
                throw new IllegalArgumentException("check json body : " + json);
            }
            // kafka consumer 중복 생성 막기
            checkAlreadyKafkaConsumer(metaId);
            // kafka producer 중복 생성 막기
            checkAlreadyKafkaProducer(metaId);


            // Only startKafkaConsumer writes to this map (inputID to running flag);
            // startKafkaProducer receives it but puts nothing. Producers are therefore registered
            // before any consumer starts, and an empty map afterwards means the meta has no
            // inputs.
            Map<String, Boolean> statusMap = new HashMap<>();

            // event handler를 구현체를 가져옴
            EntityEventHandler entityEventHandler = (new EntityEventHandlerFactory(metaId, json)).getEventHandler();
            // 프로듀서를 시작함
            startKafkaProducer(entityEventHandler, statusMap);
            // 컨슈머를 시작함
            startKafkaConsumer(entityEventHandler, statusMap);

            // An empty map yields a plain message with no data; otherwise createResponse builds
            // the data from metaId and the map.
            if (statusMap.isEmpty())
                ResponseBuilder.sendSuccess("NONE consumer(s). metaID: " + metaId, context.response());
            else
                ResponseBuilder.sendSuccess("succeed in starting consumer(s). metaID: " + metaId, context.response(), createResponse(metaId, statusMap));

        } catch (Throwable ex) {
            logger.warn("▶ [" + metaId + "::start] Error in start consumer(s).", ex);
            // Failures are answered with HTTP status 200, so the failure shows only in the JSON
            // body, where ResponseMessage sets success to false and puts the exception message and
            // its toString.
            ResponseBuilder.sendError(200, context.response(), ex);
        } finally {
            tearDown();
        }
    }

    /**
     * metaID에 설정된 I/O에 해당하는 모든 컨슈머를 일괄 중단한다.
     *
     * @param context 전달인자를 포함한 컨텍스트 정보
     */
    public static void stop(RoutingContext context) {
        String metaId = context.request().getParam("metaID");

        if (logger.isInfoEnabled()) {
            logger.info("▶ [" + metaId + "::stop] called...");
        }

        setUp(metaId + "::stop");

        try {
            // kafka consumer 일괄 중지

            Map<String, Boolean> statusMap = new HashMap<>();

            List<KafkaConsumerWrapper> consumerList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer(metaId);
            // A null list means no consumers are registered for this metaID. This branch still
            // stops producers, and the response data holds the single entry "N/A" mapped to false.
            if(consumerList==null) {
                statusMap.put("N/A", false);
                // kafka producer 중지
                // 프로듀서를 일괄 종료
            	RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaProducerWrapper(metaId);
                ResponseBuilder.sendSuccess("consumers are not running. metaID: " + metaId, context.response(), createResponse(metaId, statusMap));
                return;
            }

            if (logger.isInfoEnabled()) {
                logger.info("▶ [" + metaId + "::stop] consumer... consumerList=" + consumerList.size());
            }

            // 컨슈머를 일괄 종료
            RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaConsumerWrapper(metaId, statusMap);

            // statusMap was handed to the repository's stopKafkaConsumerWrapper, so its contents
            // here come from that call.
            ResponseBuilder.sendSuccess("succeed in stopping consumer(s). metaID: " + metaId, context.response(), createResponse(metaId, statusMap));

        } catch (Throwable ex) {
            logger.warn("▶ [" + metaId + "::stop] Error in stop consumer(s).", ex);
            ResponseBuilder.sendError(200, context.response(), ex);
        } finally {
            tearDown();
        }
    }

    /**
     * metaID에 설정된 I/O에 해당하는 모든 컨슈머를 일괄 status 조회한다.
     *
     * @param context 전달인자를 포함한 컨텍스트 정보
     */
    public static void status(RoutingContext context) {
        String metaId = context.request().getParam("metaID");

        if (logger.isInfoEnabled()) {
            logger.info("▶ [" + metaId + "::status] called...");
        }

        setUp(metaId + "::status");

        try {
            Map<String, Boolean> statusMap = new HashMap<>();
            List<KafkaConsumerWrapper> consumerList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer(metaId);
            // Only null triggers the "N/A" reply; an empty registered list falls through and
            // yields an empty map with the normal status message.
            if(consumerList == null) {
                statusMap.put("N/A", false);
                ResponseBuilder.sendSuccess("consumers are not running. metaID: " + metaId, context.response(), createResponse(metaId, statusMap));
                return;
            }
            for (KafkaConsumerWrapper consumer : consumerList) {
                // Entries are keyed by inputID, so a repeated inputID keeps only the later
                // consumer's flag; for example, in1 running and in2 stopped gives {in1=true,
                // in2=false}.
                statusMap.put(consumer.getInputID(), consumer.isRunning());
            }
            ResponseBuilder.sendSuccess("status of consumers are returned. metaID: " + metaId, context.response(), createResponse(metaId, statusMap));
        } catch (Throwable ex) {
            logger.warn("▶ [" + metaId + "::status] Error in status consumer(s).", ex);
            ResponseBuilder.sendError(200, context.response(), ex);
        } finally {
            tearDown();
        }
    }

    /**
     * Starts one consumer per Input of the meta entity and registers the whole list under the
     * metaID only after every start succeeded, so consumer registration is all-or-nothing.
     */
    private static void startKafkaConsumer(EntityEventHandler eventHandler, Map<String, Boolean> statusMap) throws Exception {

        List<KafkaConsumerWrapper> consumerList = new ArrayList<>();

        // meta는 여러개의 Input을 가질 수 있으므로 Input 수 만큼 Kafka Consumer Wrapper를 생성
        try {
            for( Input input : eventHandler.getMetaHandler().getEntity().getInput() ) {
                if (logger.isInfoEnabled()) {
                    // meta level에서 entity type이 주어지지만 input/output별로 P/S의 호스트 및 토픽이 다를 수 있다.
                    String logPrefix = "[" + eventHandler.getMetaHandler().getMetaID() + "::" + eventHandler.getMetaHandler().getEntity().getEntityType() + "] ";
                    logger.info(String.format("%s ▶ brokers: %s, inputID: %s, topic: %s, prop: %s",
                            logPrefix,
                            eventHandler.getMetaHandler().getBrokerHostsList(),
                            input.getInputID(),
                            eventHandler.getMetaHandler().getTopicName(input.getInputID()),
                            eventHandler.getMetaHandler().getProperties(input.getInputID())));
                }
                // A consumer is added to the list only after both construction and startConsumer
                // return, so one that throws in either step is not in the list that the catch
                // stops.
                KafkaConsumerWrapper consumer = new KafkaConsumerWrapper(eventHandler, input.getInputID());     // kafka consumer wrapper 생성 및 Kafka 연결
                consumer.startConsumer();
                consumerList.add(consumer);
                statusMap.put(input.getInputID(), consumer.isRunning());
            }
        } catch (Exception ex) {
            // 앞서 구동된 컨슈머는 중지한다
            consumerList.forEach(KafkaConsumerWrapper::stopConsumer);
            // Rethrowing keeps the original exception for start's error response. Example: with
            // inputs in1 and in2, if in2's startConsumer throws, in1 is stopped, no consumers are
            // registered, and the exception reaches start's catch.
            throw ex;
        }
        // 구동된 컨슈머 정보를 한곳에 기록해서 관리하기
        RuntimeKafkaClientWrapperRepo.getInstance().addKafkaConsumer(eventHandler.getMetaHandler().getMetaID(), consumerList);
    }

    /**
     * Creates one producer wrapper per Output without starting anything; a null or empty output
     * list only logs a warning and registers nothing.
     */
    private static void startKafkaProducer(EntityEventHandler eventHandler, Map<String, Boolean> statusMap) throws Exception {

        String logPrefix = "[" + eventHandler.getMetaHandler().getMetaID()
                + "::" + eventHandler.getMetaHandler().getEntity().getEntityType()
                + "] ";

        // meta는 여러개의 Output을 가질 수 있으므로 Output 수 만큼 Kafka Producer Wrapper를 생성
        if (eventHandler.getMetaHandler().getEntity().getOutput() == null || eventHandler.getMetaHandler().getEntity().getOutput().isEmpty()) {
            logger.warn(logPrefix + " don't has an ouput. Creating KafkaProducer will be skipped!!");
        } else {
            Map<String, KafkaProducerWrapper> producerMap = new HashMap<String, KafkaProducerWrapper>();
            for( Output output : eventHandler.getMetaHandler().getEntity().getOutput() ) {
                if (logger.isInfoEnabled()) {
                    logger.info(String.format("%s ▶ brokers: %s, outputD: %s, topic: %s, prop: %s",
                            logPrefix,
                            eventHandler.getMetaHandler().getBrokerHostsList(),
                            output.getOutputID(),
                            eventHandler.getMetaHandler().getTopicName(output.getOutputID()),
                            eventHandler.getMetaHandler().getProperties(output.getOutputID())));
                }
                KafkaProducerWrapper producer = new KafkaProducerWrapper(eventHandler, output.getOutputID());     // kafka producer wrapper 생성
                // A repeated outputID replaces the earlier wrapper in the map, so only the last
                // one is registered.
                producerMap.put(output.getOutputID(), producer);
            }
            // Registration happens only after every wrapper was constructed; a constructor failure
            // propagates to start and leaves producerMap unregistered.
            RuntimeKafkaClientWrapperRepo.getInstance().addKafkaProducer(eventHandler.getMetaHandler().getMetaID(), producerMap);
        }
    }

    /**
     * Null and empty lists both count as no consumers, so only a non-empty registration blocks a
     * new start.
     */
    private static void checkAlreadyKafkaConsumer(String metaId) throws Exception {
        List<KafkaConsumerWrapper> consumerList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer(metaId);
        if(consumerList != null && !consumerList.isEmpty()) {
        	 throw new Exception(metaId + " Kafka Consumer aleady exist!");
        }
    }
    /**
     * The same rule holds for producers: a metaID whose map is null or empty may start again.
     */
    private static void checkAlreadyKafkaProducer(String metaId) throws Exception {
    	Map<String, KafkaProducerWrapper> producerMap = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer(metaId);
        if(producerMap != null && !producerMap.isEmpty()) {
        	throw new Exception(metaId + " Kafka Producer aleady exist!");
        }
    }
}
