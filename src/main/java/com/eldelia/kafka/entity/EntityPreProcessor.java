/*
 * Runs process-wide startup and shutdown steps: loading the REST configuration and, when enabled,
 * starting and later stopping an Ignite client.
 */
package com.eldelia.kafka.entity;

import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.kafka.rest.config.RestConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityPreProcessor {
    private static final Logger logger = LoggerFactory.getLogger(EntityPreProcessor.class);
	
    public static void startUp() {
		logger.info("[kafka-client-rest::start] pre-processing starting...");
        // Configuration is loaded first, before the Ignite flag is read.
        RestConfig.initialize();
        if (RestConfig.isStartIgniteClientEnabled()) {
			ObzIgniteInstance.startIgniteClient();
        }
		logger.info("[kafka-client-rest::start] pre-processing finished !");
    }
    
    public static void shutDown() {
		logger.info("[kafka-client-rest::stop] after-processing starting...");
		// Any Throwable from stopping Ignite is logged as a warning and swallowed, so shutDown()
		// itself goes on to log completion instead of throwing.
		try {
			if(ObzIgniteInstance.isActiveIgniteInstance()) {
				ObzIgniteInstance.stopInstance();
			}
		} catch(Throwable th) {
			logger.warn("[kafka-client-rest::stop] after-processing WARN : ", th);
		}
		logger.info("[kafka-client-rest::stop] after-processing finished !");
    }
}
