/*
 * Gives request handlers per-thread timing of a named service call and builds the JSON bodies for
 * deployment status and endpoint info responses. setUp must run on the same thread before
 * tearDown, which logs the elapsed time and clears both thread-local values.
 */
package com.eldelia.kafka.rest.handler;

import com.eldelia.kafka.rest.common.RestThreadLocalContext;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractKafkaHandler {
	private static final Logger logger = LoggerFactory.getLogger(AbstractKafkaHandler.class);
	
	public static void setUp(String serviceName) {
		RestThreadLocalContext.elapsedTime.set(System.currentTimeMillis());
		RestThreadLocalContext.serviceName.set(serviceName);
	}
	
    public static void tearDown() {
    	// If setUp was not called on this thread, elapsedTime.get() is null and unboxing it throws
    	// a NullPointerException.
    	logger.info(new StringBuilder().append("\u25b6 [")               
				.append(RestThreadLocalContext.serviceName.get())
				.append("] Total Elapsed Time : ")
				.append(System.currentTimeMillis() - RestThreadLocalContext.elapsedTime.get())
				.append("ms").toString());
		// Clearing is needed because handler threads are reused across requests and would
		// otherwise carry stale values.
		RestThreadLocalContext.elapsedTime.remove();
		RestThreadLocalContext.serviceName.remove();
    }
    
    public static JsonObject createResponse(final String metaID, final Map<String, Boolean> statusMap) {
        final JsonObject data = new JsonObject();
        data.put("metaID", metaID);

        final JsonArray status = new JsonArray();
        // Example: metaID 'm1' with {in1=true} yields
        // {"metaID":"m1","status":[{"inputID":"in1","isRunning":true}]}; entries follow the map's
        // key order.
        for (String inputID : statusMap.keySet()) {
            JsonObject input = new JsonObject();
            input.put("inputID", inputID);
            input.put("isRunning", statusMap.get(inputID));
            status.add(input);
        }

        data.put("status", status);

        return data;
    }
    
    public static JsonObject createResponseInfo(final String endpoint, final Map<String, String> infoMap) {
        final JsonObject data = new JsonObject();
        data.put("Endpoint", endpoint);

        final JsonArray status = new JsonArray();
        // Each map key becomes a Resource and its value the Method; an empty map yields an empty
        // info array.
        for (String inputID : infoMap.keySet()) {
            JsonObject input = new JsonObject();
            input.put("Resource", inputID);
            input.put("Method", infoMap.get(inputID));
            status.add(input);
        }

        data.put("info", status);

        return data;
    }
}
