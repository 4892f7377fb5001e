/*
 * Keeps the process-wide registry of Kafka client wrappers, keyed by metaID: each metaID maps to a
 * list of consumer wrappers and to a map from outputID to producer wrapper. The stop methods walk
 * those entries, stop each wrapper and then remove the metaID entry. The All variants repeat this
 * for every registered metaID. The maps are plain HashMaps that the getters return directly, so
 * callers see and can change the live state.
 */
package com.eldelia.kafka.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeKafkaClientWrapperRepo {

    private static final Logger logger = LoggerFactory.getLogger(RuntimeKafkaClientWrapperRepo.class);
    private static RuntimeKafkaClientWrapperRepo instance;

    private Map<String, List<KafkaConsumerWrapper>> consumerMap = new HashMap<>();
    private Map<String, Map<String, KafkaProducerWrapper>> producerMap = new HashMap<>();
    
    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static RuntimeKafkaClientWrapperRepo getInstance() {
        if (instance == null)
            instance = new RuntimeKafkaClientWrapperRepo();
        return instance;
    }
    
    public Map<String, List<KafkaConsumerWrapper>> getKafkaConsumer() {
        return consumerMap;
    }

    public List<KafkaConsumerWrapper> getKafkaConsumer(String metaID) {
        return consumerMap.get(metaID);
    }

    /**
     * Replaces any list already stored for the metaID without stopping its consumers.
     */
    public void addKafkaConsumer(String metaID, List<KafkaConsumerWrapper> consumers) {
        consumerMap.put(metaID, consumers);
    }
    
    public void removeKafkaConsumer(String metaID) {
        consumerMap.remove(metaID);
    }

    public Map<String, Map<String,KafkaProducerWrapper>> getKafkaProducer() {
        return producerMap;
    }

    public Map<String, KafkaProducerWrapper> getKafkaProducer(String metaID) {
        return producerMap.get(metaID);
    }
    
    /**
     * Throws NullPointerException when no producers are registered for the metaID, since the outer
     * lookup then returns null.
     */
    public KafkaProducerWrapper getKafkaProducer(String metaID, String outputID) {
        return producerMap.get(metaID).get(outputID);
    }

    public void addKafkaProducer(String metaID, Map<String, KafkaProducerWrapper> producerMap) {
    	this.producerMap.put(metaID,producerMap);
    }
    
    public void removeKafkaProducer(String metaID) {
    	producerMap.remove(metaID);
    }
    
    public void stopKafkaConsumerWrapper(String metaID) {
    	this.stopKafkaConsumerWrapper(metaID, null);
    }
    
    /**
     * Returns at once for an unknown metaID. When statusMap is given, each consumer's inputID is
     * mapped to its isRunning value read after stopConsumer, which is false at that point.
     */
    public void stopKafkaConsumerWrapper(String metaID, Map<String, Boolean> statusMap) {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder("\u25b6 [stopKafkaConsumerWrapper::")
            		.append(metaID).append("] Stopping KafkaConsumerWrapper has been called... ").toString());
    	
		List<KafkaConsumerWrapper> consumerList = this.getKafkaConsumer(metaID);
		if (consumerList == null) {
			return;
		}
		for (KafkaConsumerWrapper consumer : consumerList) {

			// A consumer that is not running causes all producers of the same metaID to be stopped
			// and unregistered first; later iterations then find no producer map and return early
			// from stopKafkaProducerWrapper.
			if (!consumer.isRunning()) {
				this.stopKafkaProducerWrapper(metaID);
			}
			
			consumer.stopConsumer();
	        if (logger.isInfoEnabled())
	            logger.info(new StringBuilder("\u25b6 [stopKafkaConsumerWrapper::")
	            		.append(metaID)
	            		.append("] Stopping KafkaConsumerWrapper has been completed! InputID=")
	            		.append(consumer.getInputID()).toString());
	        
	        if (statusMap != null) {
	        	statusMap.put(consumer.getInputID(), consumer.isRunning());
	        }
	        
			consumer = null;
		}
		
		this.removeKafkaConsumer(metaID);
    }

    public void stopKafkaProducerWrapper(String metaID) {

        if (logger.isInfoEnabled())
            logger.info(new StringBuilder("\u25b6 [stopKafkaProducerWrapper::")
            		.append(metaID).append("] Stopping KafkaProducerWrapper has been called... ").toString());
        
    	// Returns early for a missing or empty map; an empty map stays registered because the
    	// removal below is then skipped.
    	Map<String, KafkaProducerWrapper> kafkaProducerMap = this.getKafkaProducer(metaID);

    	if (kafkaProducerMap == null || kafkaProducerMap.isEmpty()) {
    		return;
    	}
    	
		KafkaProducerWrapper kafkaProducerWrapper = null;
		for (String producerWrapperID : kafkaProducerMap.keySet()) {
			kafkaProducerWrapper = this.getKafkaProducer(metaID).get(producerWrapperID);
			kafkaProducerWrapper.stopProducer();
			kafkaProducerWrapper = null;
			
	        if (logger.isInfoEnabled())
	            logger.info(new StringBuilder("\u25b6 [stopKafkaProducerWrapper::")
	            		.append(metaID)
	            		.append("] Stopping KafkaProducerWrapper has been completed !")
	            		.append(" OutputID=").append(producerWrapperID).toString());
		}
		
		// The metaID's producer map is unregistered only after stopProducer has been called on
		// each wrapper in it.
		this.removeKafkaProducer(metaID);
    }
    
    /**
     * Stops consumers only; producers are stopped on this path only through the not-running check
     * in stopKafkaConsumerWrapper.
     */
    public void stopKafkaConsumerWrapperAll() {

        if (logger.isInfoEnabled())
            logger.info("\u25b6 [stopKafkaConsumerWrapperAll::all]" 
            		+ " Stopping KafkaProducerWrapper has been called... ");

    	Map<String, List<KafkaConsumerWrapper>> kafkaConsumerMap = this.getKafkaConsumer();
    	
    	if (kafkaConsumerMap == null || kafkaConsumerMap.isEmpty()) {
    		return;
    	}
    	
		// iterate over a copy, stopping removes the entry from the map
		for (String metaID : new ArrayList<>(kafkaConsumerMap.keySet())) {
			
			this.stopKafkaConsumerWrapper(metaID);
		}
        
    }

    public void stopKafkaProducerWrapperAll() {

        if (logger.isInfoEnabled())
            logger.info("\u25b6 [stopKafkaProducerWrapperAll::all]" 
            		+ " Stopping KafkaProducerWrapper has been called... ");
    	
    	Map<String, Map<String,KafkaProducerWrapper>> kafkaProducerMap = this.getKafkaProducer();
    	
    	if (kafkaProducerMap == null || kafkaProducerMap.isEmpty()) {
    		return;
    	}
    	
		// iterate over a copy, stopping removes the entry from the map
		for (String metaID : new ArrayList<>(kafkaProducerMap.keySet())) {
			
			this.stopKafkaProducerWrapper(metaID);

		
		}
    }

}
