/*
 * Indexes Kafka entity events into Elasticsearch, one document per event, in an index named by the
 * base name plus today's date. preProcess must run first: it builds the client wrapper from the
 * meta handler, which must be an ElasticSearchMetaHandler. processBinaryMessage converts each
 * message to JSON strings and queues them on the wrapper's bulk processor, which sends them later
 * in batches. afterProcess closes the wrapper and drops the reference.
 */
package com.eldelia.elasticsearch.handler;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.elasticsearch.meta.ElasticSearchMetaHandler;
import com.eldelia.elasticsearch.record.DataConverter;
import com.eldelia.elasticsearch.wrapper.RestHighLevelClientWrapper;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.entity.EntityEventHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.common.xcontent.XContentType;

public class ElasticSearchEventHandler extends EntityEventHandler {

	private RestHighLevelClientWrapper restClient;
	/**
	 * The leading hyphen lets the date suffix join straight onto the base index name.
	 */
	private final static DateTimeFormatter formatter = DateTimeFormatter.ofPattern("-yyyy.MM.dd");
	private List<String> data;
	private String indexName;

	public ElasticSearchEventHandler(String zkHosts, MetaHandler metaHandler) {
		super(zkHosts, metaHandler);
	}

	@Override
	public void preProcess(String inputID) throws Exception {
		super.preProcess(inputID);

		// The cast throws ClassCastException if the meta handler is any other MetaHandler type.
		restClient = new RestHighLevelClientWrapper((ElasticSearchMetaHandler)getMetaHandler());

		if(logger.isInfoEnabled()) logger.info("preProcess completed !");
	}

	@Override
	public void afterProcess() throws Exception{
		super.afterProcess();
		try{
			restClient.close();
		}catch(Exception ex){
			logger.warn("afterProcess() warn:", ex);

		}finally{
			// Cleared even when close throws, so preProcess must run again before any further
			// message is processed.
			restClient = null;
		}
	}

	@Override
	public void processBinaryMessage(byte[] key, EventMessage<ExtEvent> eventMessage, List<InputField> inputFields){

		long s = System.nanoTime();
		if(logger.isTraceEnabled()) logger.trace(new StringBuilder("processBinaryMessage, key:").append(key).toString());

		try{
			data = DataConverter.convertEventMessageToJson(eventMessage, inputFields);
			// Recomputed for every message, so messages arriving after midnight go into the next
			// day's index.
			indexName = createIndexName(restClient.getBaseIndexName());

			for(String json : data){
				// add only queues the request; send failures are logged later by the wrapper's
				// bulk listener, not caught here.
				restClient.getBulkProcessor().add(new IndexRequest(indexName, "doc").source(json, 
						XContentType.JSON));
			}

			if(logger.isTraceEnabled() && !data.isEmpty()) logger.trace(new StringBuilder("index: ").append(indexName)
					.append(", first data: ").append(data.get(0).toString()).toString());	

			if(logger.isDebugEnabled()) logger.debug(new StringBuilder("processBinaryMessage, size: ")
					.append(data.size()).append(", elapsed: ")
					.append((System.nanoTime() - s)/1000000.0).append(" ms").toString());

		} catch (IOException e) {
			logger.error("IOException in processBinaryMessage", e);
		}catch(Throwable e){
			// Any other error is also logged and swallowed, so one bad message does not stop the
			// handler, but none of its events are indexed.
			logger.error("Error in processBinaryMessage", e);
		}
	}

	/**
	 * Elasticsearch needs lowercase index names, so base "Orders" becomes "orders-" followed by
	 * today's date as yyyy.MM.dd, in the system default time zone.
	 */
	private static String createIndexName(String baseIndexName){
		LocalDate date = LocalDate.now();
		return new StringBuilder(baseIndexName.toLowerCase()).append(date.format(formatter)).toString();
	}
}
