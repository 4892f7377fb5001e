/*
 * Serves REST routes that start and stop a client instance, list the service's endpoints, report
 * the running state of Kafka consumer wrappers and force-stop consumer and producer wrappers. All
 * wrappers are read from the RuntimeKafkaClientWrapperRepo singleton, grouped by a metaID key.
 * Each public handler brackets its work with setUp(label) and a tearDown() in finally, catches any
 * Throwable, logs it and replies through ResponseBuilder.sendError. Status handlers fill one
 * shared map in which consumer entries are keyed "metaID::inputID" and map to isRunning, while
 * producer checks only log. A deployID selects every metaID that starts with it.
 */
package com.eldelia.kafka.rest.handler;

import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.kafka.core.KafkaConsumerWrapper;
import com.eldelia.kafka.core.KafkaProducerWrapper;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.rest.config.RestConfig;
import com.eldelia.kafka.rest.response.ResponseBuilder;

import io.vertx.ext.web.RoutingContext;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonHandler extends AbstractKafkaHandler {

	private static final Logger logger = LoggerFactory.getLogger(CommonHandler.class);

	
	
	public static void stopIgniteClient(RoutingContext context){
		setUp("stopIgniteClient");
		try{
			logger.info("▶ [stopIgniteClient] ObzIgniteInstance.stopInstance() called....  >>>>>>>>>>>>>>>>>>>>");
			// The stop runs only while an instance is active, so repeated calls still reply with
			// success.
			if( ObzIgniteInstance.isActiveIgniteInstance() ){
				ObzIgniteInstance.stopInstance();
			}
			
			ResponseBuilder.sendSuccess("succeed in stopping IgniteClient. ", context.response());
		}catch( Throwable th ){ 
			logger.warn("▶ ["+"stopIgniteClient"+"] " + "Error ", th);
			ResponseBuilder.sendError(200, context.response(), th);
		}finally{
			tearDown();
		}	
	}
	

	
	public static void startIgniteClient(RoutingContext context){
		setUp("startIgniteClient");
		try{
			logger.info("▶ [startIgniteClient] ObzIgniteInstance.startIgniteClient() called....  >>>>>>>>>>>>>>>>>>>>");
			// Starts a client only when none is active, so a second call leaves the running
			// instance alone and still replies with success.
			if( !ObzIgniteInstance.isActiveIgniteInstance() ){
				ObzIgniteInstance.startIgniteClient();
			}
			ResponseBuilder.sendSuccess("succeed in starting IgniteClient.", context.response());
		}catch( Throwable th ){ 
			logger.warn("▶ ["+"startIgniteClient"+"] " + "Error ", th);
			ResponseBuilder.sendError(200, context.response(), th);
		}finally{
			tearDown();
		}	
	}
	
	/**
	 * Replies with a map from route path to method hint, under a base URL built from this host's
	 * local address and the configured listen port; a failure to resolve the local host falls into
	 * the catch.
	 */
	public static void info(RoutingContext context){
		setUp("Restful-Info");
		try{
			Map<String,String> infoMap = new HashMap<>();
			infoMap.put(RestConfig.endPointBase+"/common/status/all"           , "GET");
			infoMap.put(RestConfig.endPointBase+"/common/status/:deployID"     , "GET [ex:DE155926791]");
			infoMap.put(RestConfig.endPointBase+"/common/force/stop/:deployID" , "PUT [ex:DE155926791]");
			infoMap.put(RestConfig.endPointBase+"/config/:operation" , "POST [configlog4j | configrest]");

			ResponseBuilder.sendSuccess("RESTful Service Information : ", 
					                    context.response(), 
					                    createResponseInfo("http://"+InetAddress.getLocalHost().getHostAddress()+":"+RestConfig.listenPort , infoMap));	
		}catch( Throwable th ){ 
			logger.warn("▶ ["+"Restful-Info"+"] " + "Error ", th);
			ResponseBuilder.sendError(200, context.response(), th);
		}
		finally{
			tearDown();
		}
	}
	
	
	/**
	 * Consumer entries are collected first, then producers are checked; producers add no entries,
	 * so the reply holds consumer state only, or a single "All-Consumers"=false entry when no
	 * consumers are registered.
	 */
	public static void statusAll(RoutingContext context){
		
		setUp("statusAll");
		try{
			Map<String, Boolean> statusMap = new HashMap<>();
			checkKafkaConsumerAllStatus(statusMap);
			checkKafkaProducerAllStatus(statusMap);
			
			ResponseBuilder.sendSuccess("status of consumers are returned. statusAll: ", context.response(), createResponse("statusAll",statusMap));
		} catch( Throwable th ){ 
			logger.warn("▶ ["+"statusAll"+"] " + "Error in status consumer(s). statusAll: ", th);
			ResponseBuilder.sendError(200, context.response(), th);
		} finally{
			tearDown();
		}
	}
	
	public static void statusByDeployID(RoutingContext context){
		String deployID = context.request().getParam("deployID");
		if( logger.isInfoEnabled() ) logger.info("▶ [" + deployID + "::statusByDeployID] called...");
		setUp(deployID + "::status");
		try{
			Map<String, Boolean> statusMap = new HashMap<>();
			Map<String, List<KafkaConsumerWrapper>> allConsumers = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer();
			if( allConsumers != null && !allConsumers.isEmpty() ){
			  // Iterates a snapshot of the keys, so changes the repo makes to its map during the
			  // loop do not disturb the iteration.
			  Set<String> metaIDs = new HashSet<>(allConsumers.keySet());
			  for (String metaID : metaIDs) {
				// Prefix match: deployID "DE1" selects both "DE1-a" and "DE12-b".
				if( metaID.startsWith(deployID) )  {
				  checkKafkaConsumerStatus(metaID,statusMap);
				  // Producers are looked up only for metaIDs found among the consumers, and their
				  // check writes nothing to statusMap.
				  checkKafkaProducerStatus(metaID,statusMap);
				}
			  }
			}else{
				  if( logger.isInfoEnabled() ) logger.info("▶ ["+deployID+"::status" + "] checkKafkaConsumerStatus... " + "consumerAllList is NULL or Empty!");
			}
			
			ResponseBuilder.sendSuccess("status of consumers are returned. statusByDeployID: ", context.response(), createResponse(deployID + "::status",statusMap));
		} catch( Throwable th ){ 
			logger.warn("▶ [" + deployID + "::status] Error in status consumer(s). statusByDeployID: ", th);
			ResponseBuilder.sendError(200, context.response(), th);
		} finally{
			tearDown();
		}
	}
	
	
	public static void stopForceByDeployID(RoutingContext context){
		String deployID = context.request().getParam("deployID");
		if( logger.isInfoEnabled() ) logger.info("▶ [" + deployID + "::stopForce] called...");
		setUp(deployID + "::stopForce");
		try{
			// The literal "all" stops every consumer and producer wrapper instead of matching by
			// prefix.
			if( deployID.equals("all") ){
				if( logger.isInfoEnabled() ) logger.info("▶ ["+deployID+"::stopForce::all] Stopping All Wrapper has been called... ");
				RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaConsumerWrapperAll();
				
				
				RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaProducerWrapperAll();
			}else{
				
				
				Map<String, List<KafkaConsumerWrapper>> allConsumers = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer();
				if( allConsumers != null && !allConsumers.isEmpty() ){
					// Snapshot of the keys, so stopping wrappers inside the loop does not iterate
					// a map that is being changed.
					Set<String> metaIDs = new HashSet<>(allConsumers.keySet());
					for (String metaID : metaIDs) {
					  if( metaID.startsWith(deployID) )  {
						RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaConsumerWrapper(metaID);
					  }
					}
				}else{
					if( logger.isInfoEnabled() ) logger.info("▶ ["+deployID+"::stopForce] checkKafkaConsumerAllStatus... " + "consumerAllList is NULL or Empty!");
				}
				// Producers are matched against their own map's keys, so a deployID that has
				// producers but no consumers is still stopped.
				Map<String, Map<String, KafkaProducerWrapper>> kafkaProducerMap = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer();
				if( kafkaProducerMap != null && !kafkaProducerMap.isEmpty() ){
					// iterate over a copy, stopping removes the entry from the map
					for( String metaID : new HashSet<>(kafkaProducerMap.keySet()) ){
						if( metaID.startsWith(deployID) )  {
							RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaProducerWrapper(metaID);
						}
					}
				}
				
			}
			
			// Success is sent whether or not any metaID matched.
			ResponseBuilder.sendSuccess("succeed in force-stopping consumer(s). ", context.response());
		} catch( Throwable th ){ 
			logger.warn("▶ ["+deployID+"::stopForce] " + "Error in stop consumer(s).", th);
			ResponseBuilder.sendError(200, context.response(), th);
		} finally{
			tearDown();
		}
	}
	
	
	
	
	/**
	 * Writes into and returns the caller's map; each metaID's consumers are added by
	 * checkKafkaConsumerStatus.
	 */
	private static Map<String, Boolean> checkKafkaConsumerAllStatus(Map<String, Boolean> statusMap){
		logger.info("▶ ["+"statusAll"+"] " + "checkKafkaConsumerAllStatus checking....  >>>>>>>>>>>>>>>>>>>>");
		Map<String, List<KafkaConsumerWrapper>> consumerAllList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer();
		
		
		if( consumerAllList != null && !consumerAllList.isEmpty() ){
			
			for( String metaID : consumerAllList.keySet() ){
				checkKafkaConsumerStatus(metaID,statusMap);
			}
		}else{
			if( logger.isInfoEnabled() ) logger.info("▶ ["+"statusAll"+"] " + "checkKafkaConsumerAllStatus... " + "consumerAllList is NULL or Empty!");
			// Marker entry telling the caller that the repo held no consumers at all.
			statusMap.put("All-Consumers", false);
		}
		
		
		if( logger.isInfoEnabled() ) logger.info("▶ ["+"statusAll"+"] " + "checkKafkaConsumerAllStatus checking.... completed !");
		return statusMap;
	}
	
	
	
	private static void checkKafkaProducerAllStatus(Map<String, Boolean> statusMap){
		logger.info("▶ ["+"statusAll"+"] " + "checkKafkaProducerAllStatus checking.... >>>>>>>>>>>>>>>>>>>>");
		Map<String, Map<String,KafkaProducerWrapper>> producerAllList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer();
		
		
		if( producerAllList != null && !producerAllList.isEmpty() ){
			
			for( String metaID : producerAllList.keySet() ){
				checkKafkaProducerStatus(metaID, statusMap);
			}
		}else{
			if( logger.isInfoEnabled() ) logger.info("▶ ["+"statusAll"+"] " + "checkKafkaProducerAllStatus... " + "producerAllList is NULL or Empty!");
		}
		
		
		if( logger.isInfoEnabled() ) logger.info("▶ ["+"statusAll"+"] " + "checkKafkaProducerAllStatus checking.... completed !");
	}
	
	
	
	
	/**
	 * Adds one entry per consumer, for example metaID "M1" with running input "in2" gives
	 * "M1::in2"=true; consumers sharing an inputID overwrite each other, and a metaID with no
	 * consumers gets "M1"=false.
	 */
	private static void checkKafkaConsumerStatus(String metaID,Map<String, Boolean> statusMap){
		List<KafkaConsumerWrapper> consumerList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaConsumer(metaID);

		if( consumerList != null && !consumerList.isEmpty() ){
			for( KafkaConsumerWrapper consumer : consumerList ){
				statusMap.put(metaID + "::" + consumer.getInputID(), consumer.isRunning());
				if( logger.isInfoEnabled() ) logger.info("▶ [" + metaID + "::status] checkKafkaConsumerStatus... " + "metaID=" + metaID +", InputID=" + consumer.getInputID()+", isRunning="+consumer.isRunning() );
			}
		}else{
			statusMap.put(metaID, false);
			if( logger.isInfoEnabled() ) logger.info("▶ [" + metaID + "::status] checkKafkaConsumerStatus... " + "metaID=" + metaID +",InputID is NULL or Empty!");
		}
		
	}
	
	
	/**
	 * Only logs each output ID of the metaID; statusMap is never written here.
	 */
	private static void checkKafkaProducerStatus(String metaID, Map<String, Boolean> statusMap){
		Map<String,KafkaProducerWrapper> producerList = RuntimeKafkaClientWrapperRepo.getInstance().getKafkaProducer(metaID);
		if( producerList != null && !producerList.isEmpty() ){
			for( String outputID : producerList.keySet() ){
				if( logger.isInfoEnabled() ) logger.info("▶ [" + metaID + "::status] checkKafkaProducerStatus... " + "metaID=" + metaID +", OutputID=" + outputID );
			}
		}else{
			if( logger.isInfoEnabled() ) logger.info("▶ [" + metaID + "::status] checkKafkaProducerStatus... " + "metaID=" + metaID +", OutputID is NULL or Empty!");
		}
		
	}
	
	
}
