/*
 * Boots a Vert.x HTTP server that exposes Kafka deployment, common status, configuration and
 * data-load endpoints under a configured base path. main calls process, which hands the class to
 * the Vert.x Launcher; the Launcher creates its own instance and calls start. start builds one
 * Router, attaches each handler group and binds the listener. The port and base path are read from
 * RestConfig static fields, so their values are fixed when the routes are registered. stop shuts
 * down EntityPreProcessor, which process starts after the launcher call.
 */
package com.eldelia.kafka.rest;

import com.eldelia.ignite.manage.DataLoadHandler;
import com.eldelia.kafka.entity.EntityPreProcessor;
import com.eldelia.kafka.rest.config.RestConfig;
import com.eldelia.kafka.rest.handler.CommonHandler;
import com.eldelia.kafka.rest.handler.ConfigManagementHandler;
import com.eldelia.kafka.rest.handler.KafkaHandler;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Launcher;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaRest extends AbstractVerticle {
	
	private static final Logger logger = LoggerFactory.getLogger(KafkaRest.class);
	
	public static void main(String... args) {
		new KafkaRest().process();
	}
	
	public void process() {
		// The run command has Vert.x create and deploy its own KafkaRest instance;
		// EntityPreProcessor starts only after this call returns.
		Launcher.main(new String[] { "run", KafkaRest.class.getName() });
		EntityPreProcessor.startUp();
	}
	
	@Override
    public void start(Future<Void> startFuture) throws Exception {
        final Router router = Router.router(vertx);
        // Registered first on every path so request bodies are read before the endpoint handlers
        // below run.
        router.route().handler(BodyHandler.create());
        
        routeKafkaClientHandler(router);
        routeConfigManagementHandler(router);
        routeCommonHandler(router);
        routeIgniteHandler(router);
        
        vertx.createHttpServer()
        .requestHandler((HttpServerRequest request) -> router.accept(request))
        .listen(RestConfig.listenPort, (AsyncResult<HttpServer> result) -> {
            if (result.succeeded()) {
                logger.info("[kafka-client-rest::start] Startup tasks are now complete, Verticle is now started!");
                startFuture.complete();
            } else {
                startFuture.fail(result.cause());
            }
        });

        // Runs right after listen is requested, before the bind result arrives, so it is logged
        // even when binding later fails.
        logger.info("[kafka-client-rest::start] started with port : " + RestConfig.listenPort);
    }
    
    private void routeKafkaClientHandler(final Router router) {
        router.get(RestConfig.endPointBase + "/deployment/:metaID").handler(KafkaHandler::status);
        router.post(RestConfig.endPointBase + "/deployment/:metaID").handler(KafkaHandler::start);
        router.delete(RestConfig.endPointBase + "/deployment/:metaID").handler(KafkaHandler::stop);
    }
    
    private void routeCommonHandler(final Router router) {
        // Registered ahead of the :deployID pattern, which would also match 'all'; routes are
        // tried in registration order.
        router.get(RestConfig.endPointBase + "/common/status/all").handler(CommonHandler::statusAll);
        router.get(RestConfig.endPointBase + "/common/status/:deployID").handler(CommonHandler::statusByDeployID);
        router.put(RestConfig.endPointBase + "/common/force/stop/:deployID").handler(CommonHandler::stopForceByDeployID); 
        router.get(RestConfig.endPointBase + "/common/info").handler(CommonHandler::info);
        router.put(RestConfig.endPointBase + "/common/stop/igniteclient").handler(CommonHandler::stopIgniteClient);
        router.put(RestConfig.endPointBase + "/common/start/igniteclient").handler(CommonHandler::startIgniteClient);
    }
    
    private void routeConfigManagementHandler(final Router router) {
        router.post(RestConfig.endPointBase + "/config/:operation").handler(ConfigManagementHandler::changeConfiguration);
    }
    
    private void routeIgniteHandler(final Router router) {
        router.get(RestConfig.endPointBase + "/load").handler(DataLoadHandler::listDataFiles);
        router.post(RestConfig.endPointBase + "/load").handler(DataLoadHandler::loadDataFiles);
        router.post(RestConfig.endPointBase + "/unload").handler(DataLoadHandler::unloadDataFiles);
    }
    
    @Override
    public void stop(Future<Void> stopFuture) throws Exception {
        logger.info("[kafka-client-rest::stop] Vertx Http server stopping...");
        EntityPreProcessor.shutDown();
        super.stop(stopFuture);
        logger.info("[kafka-client-rest::stop] Vertx Http server is now stopped!");
    }
}
