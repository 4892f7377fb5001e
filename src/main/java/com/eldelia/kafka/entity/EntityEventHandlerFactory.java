/*
 * Builds the event handler for one meta ID: it reads the entity definition as JSON from the
 * ZooKeeper path named in the config, deserializes it into a MetaEntity, and picks a handler class
 * from its entity type. The config must carry both zkHosts and zkPath, and a failure at any step
 * leaves no factory.
 */
package com.eldelia.kafka.entity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eldelia.elasticsearch.handler.ElasticSearchEventHandler;
import com.eldelia.elasticsearch.meta.ElasticSearchMetaHandler;
import com.eldelia.ignite.handler.IgniteEventHandler;
import com.eldelia.ignite.handler.StateEventHandler;
import com.eldelia.ignite.meta.IgniteMetaHandler;
import com.eldelia.ignite.meta.StateMetaHandler;
import com.eldelia.kafka.core.meta.MetaEntity;
import com.eldelia.kafka.core.support.EntityType;
import com.eldelia.kafka.core.support.ZooKeeperConnection;

import io.vertx.core.json.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityEventHandlerFactory {
    private static final Logger logger = LoggerFactory.getLogger(EntityEventHandlerFactory.class);

    private String metaID;
    private JsonObject json;
    private MetaEntity entity;
    private EntityEventHandler eventHandler;
    private String logPrefix;

    public EntityEventHandlerFactory(String metaID, JsonObject json) throws Exception {
    	this.metaID = metaID;
    	this.json = json;
    	// The connection lives only for this read and closes when the block exits, even on
    	// failure; the handlers later receive only the host string.
    	try ( ZooKeeperConnection zkConn = new ZooKeeperConnection(json.getString("zkHosts")) ) {
    	    ObjectMapper objectMapper = new ObjectMapper();
    	    entity = objectMapper.readValue(zkConn.getData(json.getString("zkPath"), "UTF-8"), MetaEntity.class);
    	}
    	logPrefix = "[" + metaID + "::" + entity.getEntityType() + "] ";
        logger.info(logPrefix + "▶ Load from zookeeper. " +
                    "zkPath: " +  json.getString("zkPath") + ", zkHosts: " + json.getString("zkHosts"));
        createEntityHandler();
    }
    
    public EntityEventHandler getEventHandler() {
    	return eventHandler;
    }
    
    private void createEntityHandler() throws Exception {
    	// A type string that is not an EntityType constant makes valueOf throw
    	// IllegalArgumentException before the switch, without the log line below.
    	EntityType entityType = EntityType.valueOf(entity.getEntityType());
        switch (entityType) {
	        // MEMORYGRID and CUSTOMLOGIC_IMDG share the Ignite handler; any other known type, such
	        // as CEP or KAFKA, reaches default and fails.
	        case MEMORYGRID:
	        case CUSTOMLOGIC_IMDG:
	      	    eventHandler = new IgniteEventHandler(json.getString("zkHosts"), new IgniteMetaHandler(metaID, entity));
        	    break;
            case ELASTICSEARCH:
          	    eventHandler = new ElasticSearchEventHandler(json.getString("zkHosts"), new ElasticSearchMetaHandler(metaID, entity));
          	    break;
            case STATEFULEVENT:
          	    eventHandler = new StateEventHandler(json.getString("zkHosts"), new StateMetaHandler(metaID, entity));
          	    break;
        	default:
        		logger.error(logPrefix + "▶ [createEntityHandler] Not Found EntityType. metaID=" + metaID);
        		throw new IllegalArgumentException("[createEntityHandler] Not Found EntityType. metaID=" + metaID);
        }
    }
}
