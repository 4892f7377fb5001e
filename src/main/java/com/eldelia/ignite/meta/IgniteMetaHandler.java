/*
 * Wraps a meta entity for an Ignite processing step. The constructor turns the entity's raw deploy
 * and body maps into Deploy and Body objects, and the getters build lookup maps from them on first
 * use. Port properties and cache names are keyed by input ID, and output field lists are keyed by
 * output ID, with key flags set from the body's field-key entries. The class lookups join a
 * configured package with either an object name from the entity or a name built from the deploy
 * ID, entity ID and port ID.
 */
package com.eldelia.ignite.meta;

import com.eldelia.ignite.meta.entity.Body;
import com.eldelia.ignite.meta.entity.Deploy;
import com.eldelia.kafka.core.meta.MetaEntity;
import com.eldelia.kafka.core.meta.MetaHandler;
import com.eldelia.kafka.core.meta.entity.ConsumerProperties;
import com.eldelia.kafka.core.meta.entity.OutputField;
import com.eldelia.kafka.rest.config.RestConfig;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IgniteMetaHandler extends MetaHandler {
    
    private final static Logger logger = LoggerFactory.getLogger(IgniteMetaHandler.class);

    /**
     * Read from RestConfig each time a handler is built: procMainPkg prefixes process class names,
     * and inoutPkg prefixes input and output class names.
     */
    private final String procMainPkg = RestConfig.getValue("proc.process.main.package");
    private final String inoutPkg = RestConfig.getValue("proc.inout.pojo.package");
    
    /**
     * Filled lazily by getOutputFieldList; outKeyFieldMap keeps only those outputs that have at
     * least one field marked as key.
     */
    private Map<String, List<OutputField>> outFieldMap = new HashMap<>();
    private Map<String, List<OutputField>> outKeyFieldMap = new HashMap<>();

    private Map<String, ConsumerProperties> portPropertyMap = new HashMap<>();
    private Map<String, String> cacheNameMap = new HashMap<>();

    private Deploy deploy;
    private Body body;
    
    public IgniteMetaHandler(String metaID, MetaEntity entity) throws Exception {
        super(metaID, entity);
        // The raw deploy value is cast to LinkedHashMap, wrapped in a JsonObject and mapped onto
        // Deploy by Jackson, so a value that is not a map makes the constructor throw.
        deploy = Json.mapper.convertValue(new JsonObject((LinkedHashMap) entity.getDeploy()), Deploy.class);
        body = Json.mapper.convertValue(new JsonObject((LinkedHashMap) entity.getBody()), Body.class);
    }

    public Deploy getDeploy() {
        return deploy;
    }

    public Body getBody() {
        return body;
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
        // The map is rebuilt only while it is empty, so a deploy with no ports rebuilds an empty
        // map on every call.
        if(portPropertyMap.isEmpty()) {
            createPortPropertyMap();
        }
        return portPropertyMap;
    }
    
    private void createPortPropertyMap() {
        deploy.getKafka().getPorts().forEach(port -> {
            portPropertyMap.put(port.getInputID(), port.getProperties());
        });
    }
     
    public String getCacheName(String inputID) {
        return getCacheNameMap().get(inputID);
    }
    
    public Map<String, String> getCacheNameMap() {
        if(cacheNameMap.isEmpty()) {
            createCacheNameMap();
        }
        return cacheNameMap;
    }
    
    // entries have the form "inputID:cacheName"
    private void createCacheNameMap() {
        // For "IN1:cacheA" the key is "IN1" and the value is "cacheA"; indexOf finds the first
        // colon, so any later colons stay in the cache name, and an entry with no colon gives
        // substring(0, -1), which throws StringIndexOutOfBoundsException.
        body.getCacheNames().forEach(s -> {
            cacheNameMap.put(
                    s.substring(0, s.indexOf(':')), 
                    s.substring(s.indexOf(':') + 1, s.length()));
        });
    }
    
    public List<OutputField> getOutputFieldList(String outputID) {
        if(outFieldMap.isEmpty()) {
            createOutputFieldMap();
        }
        return outFieldMap.get(outputID);
    }
    
    private void createOutputFieldMap() {
        getEntity().getOutput().forEach(out -> {
            // Only the first output object of each output supplies the field list.
            outFieldMap.put(out.getOutputID(), 
                    out.getOutputObject().get(0).getOutputField());
        });
        // Key flags must be set before createOutKeyFieldMap reads isKey, or no output would count
        // as keyed.
        setOutKeyFieldsProperties();
        createOutKeyFieldMap();
    }
    
    private void createOutKeyFieldMap() {        
        // An output is put once for each of its key fields, always with the same list, so the
        // repeated puts only overwrite.
        outFieldMap.forEach((k, v) -> v.forEach(f -> {
            if(f.isKey()) {
                outKeyFieldMap.put(k, v);
            }
        }));
    }
    
    // entries have the form "port:fieldNumber,fieldNumber,..."; only output ports are handled here
    private void setOutKeyFieldsProperties() {
        List<String> keys = body.getFieldKeys();
        for(String keyStr: keys) {
            String port = keyStr.substring(0, keyStr.indexOf(':')).trim();
            // Ports that do not start with "OUT" are skipped; for "OUT1:3,5" the fields of OUT1
            // whose number equals "3" or "5" become keys.
            if(port.startsWith("OUT")) {
                String[] keyList = keyStr.substring(keyStr.indexOf(':') + 1, keyStr.length()).split(",", -1);
                
                // Matching is exact string equality with no trimming, and a port missing from
                // outFieldMap gives null here, which throws NullPointerException.
                outFieldMap.get(port).forEach(field -> {
                    for(String key : keyList) {
                        if(key.equals(field.getFieldNumber())) {
                            field.setKey(true);
                        }
                    }
                });
            }
        };
    }
    
    public Class<?> getInClass(String deployID, String inputID) throws ClassNotFoundException {    
        // Takes the object name of the first input object of the first matching input; if no input
        // matches or the name is blank, inputs D1, E2 and IN1 give the name "D1E2IN1".
        String inObjectName = getEntity().getInput().stream().filter(in -> in.getInputID().equals(inputID))
                .map(in -> in.getInputObject().get(0).getObjectName()).findFirst().orElse(null);
        if(inObjectName == null || inObjectName.isEmpty()) {
            inObjectName = deployID + this.getEntity().getEntityID() + inputID;
        }
        if(logger.isInfoEnabled()) {
            logger.info("preProcess! getInClass=" + inoutPkg + "." + inObjectName);
        }
        // Throws ClassNotFoundException when no such class is on the classpath.
        return Class.forName(inoutPkg + "." + inObjectName);        
    }
    
    public Class<?> getOutClass(String deployID, String outputID) throws ClassNotFoundException {
        // Falls back to the same deployID + entityID + outputID name when the output has no object
        // name.
        String outObjectName = getOutputObjectName(outputID);
        if(outObjectName == null || outObjectName.isEmpty()) {
            outObjectName = deployID + this.getEntity().getEntityID() + outputID;
        }        
        if(logger.isInfoEnabled()) {
            logger.info("preProcess! getOutClass=" + inoutPkg + "." + outObjectName);
        }
        return Class.forName(inoutPkg + "." + outObjectName);
    }
    
    public String getProcClassName(String  deployID, String inputID) throws ClassNotFoundException {
        // The default is deployID + entityID + inputID + "Process", replaced by the process flow's
        // object name when one is set; only the qualified name is returned, and no class is
        // loaded.
        String outObjectName = deployID + this.getEntity().getEntityID() + inputID + "Process";
        if(body.getProcessFlow() != null && body.getProcessFlow().getObjectName() != null) {
            outObjectName = body.getProcessFlow().getObjectName();
        }
        if(logger.isInfoEnabled()) {
            logger.info("preProcess! getProcClassName=" + procMainPkg + "." + outObjectName);
        }
        return procMainPkg + "." + outObjectName;
    }
    
}
