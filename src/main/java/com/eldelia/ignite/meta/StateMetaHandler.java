/*
 * Prepares everything a stateful event step needs while the handler is being built. The
 * constructor maps the deploy and body, creates one criteria object for each event ID found in the
 * scenarios, and loads the state event class named from the meta ID. It then caches reflective
 * setters for the state store columns and getters for the first output's fields. The set and get
 * method maps depend on the loaded class, so the construction order matters, and any missing class
 * or accessor makes the constructor throw. Port properties are still built lazily on first
 * request.
 */
package com.eldelia.ignite.meta;

import com.eldelia.ignite.meta.entity.Deploy;
import com.eldelia.ignite.meta.state.Body;
import com.eldelia.ignite.meta.state.Column;
import com.eldelia.ignite.meta.state.Criteria;
import com.eldelia.ignite.meta.state.Scenario;
import com.eldelia.ignite.meta.state.StatefulEvent;
import com.eldelia.ignite.state.criteria.StateCriteria;
import com.eldelia.ignite.state.event.StateEventBase;
import com.eldelia.kafka.core.meta.MetaConverter;
import com.eldelia.kafka.core.meta.MetaEntity;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.ConsumerProperties;
import com.eldelia.kafka.core.meta.entity.OutputField;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateMetaHandler extends MetaHandler {

	private final static Logger logger = LoggerFactory.getLogger(StateMetaHandler.class);

	/**
	 * Each package name falls back to the given default when the config key is absent.
	 */
	private static final String crtPkg = RestConfig.getValue("state.criteria.package", "com.eldelia.ignite.state.criteria");
    private static final String ioPkg = RestConfig.getValue("state.inout.package", "com.eldelia.ignite.state.event");
    
    private static final String STATE_CLASS_PREFIX = "StateEvent";
    
    private Deploy deploy;
	private Map<String, ConsumerProperties> portPropertyMap = new HashMap<>();
    
    private Class<? extends StateEventBase> stateEventClass;
    private Map<String, List<OutputField>> outFieldMap = new HashMap<>();

    private StatefulEvent statefulEvent;
    private List<StateCriteria> criteriaList = new ArrayList<>();
    
    private Map<String, Method> setMethodMap = new HashMap<>();
    private Map<String, Method> getMethodMap = new HashMap<>();
    
    private String cacheName;
    private String outputID;
	
    public StateMetaHandler(String metaID, MetaEntity entity) throws Exception {
        super(metaID, entity);
        deploy = Json.mapper.convertValue(new JsonObject((LinkedHashMap) entity.getDeploy()), Deploy.class);
        Body body = Json.mapper.convertValue(new JsonObject((LinkedHashMap) entity.getBody()), Body.class);
        statefulEvent = body.getStatefulEvent();
        // Only the first output's ID is kept, and the getter map is built from that output's
        // fields alone.
        outputID = entity.getOutput().get(0).getOutputID();
        
        createCriteriaList();
        // Must run before the method maps are created, since both call getMethod on
        // stateEventClass.
        createStateEventClass();
        createSetMethodMap();
        createGetMethodMap();

        cacheName = statefulEvent.getStateStore().getStoreName();
    }

    @Override
    public List<String> getBrokerHostsList() {
        return deploy.getKafka().getBrokers();
    }

    @Override
    public ConsumerProperties getProperties(String inputID) {
    	return getPortPropertyMap().get(inputID);
    }
    
	public Map<String, ConsumerProperties> getPortPropertyMap() {
        if(portPropertyMap.isEmpty()) {
            createPortPropertyMap();
        }
        return portPropertyMap;
    }
    
    public String getOutputID() {
    	return outputID;
    }
    
    public Map<String, Method> getGetMethodMap() {
    	return getMethodMap;
    }
    
    private void createSetMethodMap() throws NoSuchMethodException {
    	List<Column> columns = statefulEvent.getStateStore().getColumns();
    	for(Column column: columns) {
    		String javaFieldName = MetaConverter.toJavaFieldName(column.getFieldName());
    		// For the Java field name "amount" this finds the public method "setAmount" whose
    		// parameter is the class mapped from the column's field type; a missing setter throws
    		// NoSuchMethodException.
    		setMethodMap.put(javaFieldName, 
    				stateEventClass.getMethod(
    						setMethodName(javaFieldName), convertFieldTypeToClass(column.getFieldType())));
    	}
    }
    
    private void createGetMethodMap() throws NoSuchMethodException {
    	List<OutputField> outFields = getOutputFieldList(outputID);
    	for(OutputField field: outFields) {
    		// Getters take no arguments, so "amount" maps to getAmount(); getMethod finds only
    		// public methods, inherited ones included.
    		getMethodMap.put(field.getJavaFieldName(),
    				stateEventClass.getMethod(getMethodName(field.getJavaFieldName())));
    	}
    }
    
    // class name is built from the first two parts of the meta ID
    private void createStateEventClass() throws ClassNotFoundException {
    	// Meta ID "A-B-C" gives ioPkg + ".StateEventAB"; an ID with fewer than two parts throws
    	// ArrayIndexOutOfBoundsException.
    	String[] ids = getMetaID().split("-");
    	String className = ioPkg + "." + STATE_CLASS_PREFIX + ids[0] + ids[1];
    	if(logger.isInfoEnabled()) {
    		logger.info("createStateEventClass, className=" + className);
    	}
    	// asSubclass throws ClassCastException if the loaded class does not extend StateEventBase.
    	stateEventClass = Class.forName(className).asSubclass(StateEventBase.class);
    }
    
    private void createPortPropertyMap() {
        deploy.getKafka().getPorts().forEach(port -> {
        	portPropertyMap.put(port.getInputID(), port.getProperties());
        });
    }
    
    public Class<? extends StateEventBase> getStateEventClass() {
    	return stateEventClass;
    }
    
    public List<StateCriteria> getCriteriaList() {
    	return criteriaList;
    }

    public Map<String, Method> getSetMethodMap() {
    	return setMethodMap;
    }
    
    public String getCacheName() {
    	return cacheName;
    }
    
    public List<OutputField> getOutputFieldList(String outputID) {
        if(outFieldMap.isEmpty()) {
        	// The map is filled only while empty, and only the first output object of each output
        	// supplies the field list.
        	getEntity().getOutput().forEach(out -> {
        		outFieldMap.put(out.getOutputID(), 
        				out.getOutputObject().get(0).getOutputField());
        	});
        }
        return outFieldMap.get(outputID);
    }
    
    private void createCriteriaList() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    	List<String> eventIDs = new ArrayList<>();
    	// The in, out and complete criteria trees of every scenario are searched; duplicates are
    	// kept, so a repeated event ID yields more than one criteria instance.
    	for(Scenario scenario: statefulEvent.getScenarios()) {
    		findEventIDs(scenario.getInState().getCriteria(), eventIDs);
    		findEventIDs(scenario.getOutState().getCriteria(), eventIDs);
    		findEventIDs(scenario.getCompleteState().getCriteria(), eventIDs);
    	}
    	
    	for(String eventID: eventIDs) {
    		// newInstance needs an accessible no-argument constructor, and the cast fails with
    		// ClassCastException if the class does not implement StateCriteria.
    		Class criteriaClass = Class.forName(getCriteriaClassName(eventID));
    		criteriaList.add((StateCriteria)criteriaClass.newInstance());
    	}
    }

    // collects event IDs from the criteria tree, depth first
    private void findEventIDs(Criteria criteria, List<String> events) {
    	// A node's own event ID is added before those of its children, so the list follows
    	// pre-order.
    	String evtid = criteria.getEventID();
    	if(!isEmpty(evtid)) {
    		events.add(evtid);
    	}
    	
    	List<Criteria> subCriteria = criteria.getSubCriteria();
    	if(subCriteria != null) {
    		for(Criteria criterion : subCriteria) {
        		findEventIDs(criterion, events);
        	}
    	}
    }
    
    private boolean isEmpty(String s) {
    	// A string made only of whitespace also counts as empty.
    	if(s == null || s.trim().equals("")) {
    		return true;
    	}
    	return false;
    }
    
    private String getMethodName(String fieldName) {
    	// "amount" becomes "getAmount"; an empty name makes substring(0, 1) throw.
    	return "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }
    
    private String setMethodName(String fieldName) {
    	return "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
    }
    
    private String getCriteriaClassName(String eventID) {
    	// replaceAll removes every hyphen, so event ID "EV-01" maps to crtPkg + ".CriteriaEV01".
    	return crtPkg + ".Criteria" + eventID.replaceAll("-","");
    }
}
