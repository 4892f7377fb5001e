/*
 * Abstract base for handlers that consume binary event messages for one meta entry, holding its
 * ZooKeeper hosts and meta handler and offering hooks around processing.
 */
package com.eldelia.kafka.entity;

import com.eldelia.common.event.EventMessage;
import com.eldelia.common.event.ExtEvent;
import com.eldelia.kafka.core.RuntimeKafkaClientWrapperRepo;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.InputField;

import java.util.List;

public abstract class EntityEventHandler {
	
	public EntityEventLogger logger;

	private String zkHosts;
	private MetaHandler metaHandler;
  	
    public EntityEventHandler( String zkHosts, MetaHandler metaHandler ) {
    	// The prefix reads "[metaID::entityType] " and the logger is named after the concrete
    	// subclass, since getClass() is resolved at run time; metaHandler must be non-null here.
    	logger = new EntityEventLogger(this.getClass(), "[" + metaHandler.getMetaID() + "::" + metaHandler.getEntity().getEntityType() + "] ");
    	
        this.zkHosts = zkHosts;
        this.metaHandler = metaHandler;
    }
    
    // 추상 메소드가 아닌 구현 메소드
    public void preProcess(String inputID) throws Exception {
    }
    public void afterProcess() throws Exception {
    	// Stops the Kafka producer wrapper registered under this meta ID in the shared repository.
    	RuntimeKafkaClientWrapperRepo.getInstance().stopKafkaProducerWrapper(metaHandler.getMetaID());
    }
    
    public abstract void processBinaryMessage( final byte[] data, EventMessage<ExtEvent> message, final List<InputField> inputs);


	public MetaHandler getMetaHandler() {
		return metaHandler;
	}
	public String getZkHosts() {
		return zkHosts;
	}
  	
}
