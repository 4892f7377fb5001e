/*
 * Owns one Elasticsearch high-level REST client and a BulkProcessor that batches index requests
 * through it. The constructor reads the base index name from the meta body, builds the client from
 * the deploy's server list, then builds the processor; this order matters because the processor's
 * send lambda reads the client field on every flush. Callers add requests through
 * getBulkProcessor, and the listener logs running totals and per-item or whole-batch failures,
 * since add itself reports none. close flushes pending requests for up to five seconds and then
 * shuts the client.
 */
package com.eldelia.elasticsearch.wrapper;

import com.eldelia.elasticsearch.meta.ElasticSearchMetaHandler;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkProcessor;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.ByteSizeUnit;
import org.elasticsearch.common.unit.ByteSizeValue;
import org.elasticsearch.common.unit.TimeValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHighLevelClientWrapper{
	
	private static final Logger logger = LoggerFactory.getLogger(RestHighLevelClientWrapper.class);
	/**
	 * Read once at class load; a missing or non-numeric value fails class initialization, so no
	 * wrapper can be created.
	 */
	private static final int esPort = Integer.parseInt(RestConfig.getValue("es.server.port"));

	private RestHighLevelClient client;
	private BulkProcessor processor;
	private String baseIndexName;

	public RestHighLevelClientWrapper(ElasticSearchMetaHandler metaHandler){
		this.baseIndexName = metaHandler.getBody().getIndexname();
		createRestHighLevelClient(metaHandler);
		createBulkProcessor();
	}

	public void close(){
		if(client != null){
			try {
				// awaitClose flushes the remaining queued requests and waits up to five seconds;
				// false means some were still in flight.
				boolean terminated = processor.awaitClose(5, TimeUnit.SECONDS);
				if(!terminated){
					logger.warn("Waited 5 seconds for closing bulk processor,But not terminated. Some requests have not been processed");
				}
				client.close();
			}catch (IOException e) {
				client = null;
				logger.error("Error in closing high level ES client!", e);
			} catch (InterruptedException e) {
				// Restores the interrupt status, then still closes the client so its connections
				// are released.
				Thread.currentThread().interrupt();
				try {
					client.close();
				} catch (IOException ex) {
					logger.error("Error in closing high level ES client!", ex);
				}
				client = null;
				logger.error("Error in closing bulk processor!", e);
			}
		}
	}

	public RestHighLevelClient getRestClient(){
		return client;
	}

	public BulkProcessor getBulkProcessor(){
		return this.processor;
	}

	public String getBaseIndexName(){
		return this.baseIndexName;
	}

	private void createBulkProcessor(){

		if(logger.isInfoEnabled()) logger.info("createBulkProcessor start. baseIndexName:{}",baseIndexName);

		BulkProcessor.Listener listener = createListener();

		// A batch is sent when 50000 actions or 10 MB are queued, or 3 seconds after the last
		// flush, whichever comes first; the empty Header array adds no extra request headers.
		processor = BulkProcessor.builder(
				(request, bulkListener)
				->   client.bulkAsync(request, bulkListener, new Header[0]),
				listener)
				.setBulkActions(50000)
				.setBulkSize(new ByteSizeValue(10, ByteSizeUnit.MB))
				.setFlushInterval(TimeValue.timeValueSeconds(3))
				.build();

		if(logger.isInfoEnabled()) logger.info("createBulkProcessor end. baseIndexName:{}",baseIndexName);
	}

	private void createRestHighLevelClient(ElasticSearchMetaHandler metaHandler){

		if(logger.isInfoEnabled()) logger.info("createRestHighLevelClient start. baseIndexName:{}",baseIndexName);

		List<String> esHosts = metaHandler.getDeploy().getElasticsearch().getServers();

		// The configured port is dropped; every host uses the es.server.port setting
		HttpHost[] esHttpHosts = new HttpHost[esHosts.size()];
		for(int i = 0 ; i < esHttpHosts.length ; i++){
			String host = esHosts.get(i);
			// "es1:9200" gives host "es1" on esPort over http; an entry with no colon makes
			// lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
			esHttpHosts[i] = new HttpHost(host.substring(0, host.lastIndexOf(":")),
					esPort, "http");
		}

		client = new RestHighLevelClient(RestClient.builder(esHttpHosts));

		if(logger.isInfoEnabled()) logger.info("createRestHighLevelClient start. baseIndexName:{}, esHosts:{}",
				baseIndexName, esHosts.toString());
	}

	private BulkProcessor.Listener createListener(){

		return new BulkProcessor.Listener() {

			// Running total of actions across all batches, counted before sending, so failed items
			// are included. Flushes of 50000 and then 1200 log "Uploaded 50,000 records, total
			// 50,000" and then "Uploaded  1,200 records, total   51,200".
			int count = 0;

			@Override
			public void beforeBulk(long executionId, BulkRequest request) {

				int exec = request.numberOfActions();
				count += exec;

				if(logger.isDebugEnabled()) logger.debug(String.format("Uploaded %,6d records, total %,8d records so far",exec,count));
			}

			@Override
			public void afterBulk(long executionId, BulkRequest request, BulkResponse response) {

				// Only failed items are logged; the successful items of the same batch stay
				// indexed.
				if (response.hasFailures()) {
					for(BulkItemResponse bulkItemResponse : response) {
						if (bulkItemResponse.isFailed()) {
							BulkItemResponse.Failure failure = bulkItemResponse.getFailure();
							logger.error(new StringBuilder("Error ").append(failure.toString()).toString());
						}
					}
				}
			}

			@Override
			public void afterBulk(long executionId, BulkRequest request, Throwable failure) {
				// Called when the bulk call itself failed, so none of the request's items are
				// known to have been indexed.
				logger.error("Execution failed!. execution id:{}, request:{}",executionId, request.toString(),failure);
			}
		};
	}
}
