/*
 * Wraps one MetaEntity and derives lookup maps from it, keyed by input or output ID: field lists,
 * key-field lists, topic names and ExtEventMessageSerializer instances. Each map is built lazily
 * on first access and cached in a field, and an empty map counts as not yet built. Serializers are
 * assembled by turning each field's type string into a FieldType, in field order. Static helpers
 * give the matching JDBC type or Java class for the same type strings. Subclasses supply the
 * broker host list and consumer properties per input.
 */
package com.eldelia.kafka.core.meta;

import com.eldelia.common.serializer.FieldType;
import com.eldelia.common.serializer.impl.ExtEventMessageSerializer;
import com.eldelia.kafka.core.meta.entity.ConsumerProperties;
import com.eldelia.kafka.core.meta.entity.Input;
import com.eldelia.kafka.core.meta.entity.InputField;
import com.eldelia.kafka.core.meta.entity.InputObject;
import com.eldelia.kafka.core.meta.entity.Output;
import com.eldelia.kafka.core.meta.entity.OutputObject;

import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MetaHandler {
    private static Logger logger = LoggerFactory.getLogger(MetaHandler.class);

    private String metaID;
    private MetaEntity entity;
    private Map<String, List<InputField>> inFieldMap = new HashMap<>();
    /**
     * This map holds only inputs that have at least one key field, and it maps each one to its
     * whole field list, not just the keys.
     */
    private Map<String, List<InputField>> inKeyFieldMap = new HashMap<>();
    /**
     * Input and output IDs share one key space here.
     */
    private Map<String, String> inOutTopicMap = new HashMap<>();
    private Map<String, ExtEventMessageSerializer> inSerializerMap = new HashMap<>();
    private Map<String, ExtEventMessageSerializer> outSerializerMap = new HashMap<>();
    private String logPrefix;

    public MetaHandler( String metaID, MetaEntity entity ) throws Exception {
        this.metaID = metaID;
        this.entity = entity;
        // The prefix tags each log line with the meta ID and entity type.
        this.logPrefix = "[" + metaID + "::" + entity.getEntityType() + "] ";
        logger.info( logPrefix + "▶ MetaHandler is created..." );
    }

    public abstract List<String> getBrokerHostsList();
    public abstract ConsumerProperties getProperties( String inputID );

    public String getMetaID() {
        return this.metaID;
    }

    /**
     * Only the first InputObject of each input is read, so every input needs at least one object.
     * The key map is built right after, so both maps fill together.
     */
    private void createInputFieldMap() {
        entity.getInput().forEach( in -> {
            inFieldMap.put( in.getInputID(), in.getInputObject().get( 0 ).getInputField() );
        } );
        createInKeyFieldMap();
    }

    /**
     * A list with several key fields is put again under the same ID, which changes nothing because
     * the value is the same list.
     */
    private void createInKeyFieldMap() {
        inFieldMap.forEach( ( k, v ) -> {
            v.forEach( f -> {
                if( f.isKey() ) {
                    inKeyFieldMap.put( k, v );
                }
            } );
        } );
    }

    public List<InputField> getInputFieldList( String inputID ) {
        // When the entity has no inputs the map stays empty, and the build runs again on each
        // call; an unknown ID returns null.
        if( inFieldMap.isEmpty() ) {
            createInputFieldMap();
        }
        return inFieldMap.get( inputID );
    }

    public String getInputKeyFieldName( String inputID ) {
        if( inFieldMap.isEmpty() ) {
            createInputFieldMap();
        }
        // This is null unless the input has a key field, so the ID must name such an input. The
        // affinity field itself need not be the key: for fields [a(key), b(affinity)] the result
        // is "b".
        List<InputField> fields = inKeyFieldMap.get( inputID );
        for( InputField field : fields ) {
            if( field.isAffinityKey() ) {
                return field.getFieldName();
            }
        }
        return null;
    }

    /**
     * Meta에 설정된 Object명을 추출한다.
     * @param outputID
     * @return
     */
    public String getOutputObjectName( String outputID ) {
        Output output = null;
        for( Output o : entity.getOutput() ) {
            if( o.getOutputID().equals( outputID ) ) {
                output = o;
                break;
            }
        }
        // An unknown outputID gives null; a matched output must have at least one OutputObject.
        if( output == null ) {
            return null;
        }

        return output.getOutputObject().get( 0 ).getObjectName();
    }

    /**
     * Broker 호스트/포트리스트를 카프카 Broker 접속용 형식으로 조합한다.
     * @param addressArray
     * @return
     */
    public String concatAddressString( List<String> addressArray) {
        // For ["h1:9092","h2:9092"] the result is "h1:9092,h2:9092", with no trailing comma or
        // spaces; an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < addressArray.size(); i++ ) {
            sb.append( addressArray.get( i ) );
            if( i < addressArray.size() - 1 ) {
                sb.append( ',' );
            }
        }
        return sb.toString();
    }

    /**
     * Input Topic의 ExtEventMessageSerializer 를 리턴한다.
     * @param inputID
     * @return
     */
    public ExtEventMessageSerializer getInSerializer( String inputID ) {
        // All input serializers are built on the first call; an unknown ID gives null.
        return getInSerializerMap().get( inputID );
    }

    public Map<String,ExtEventMessageSerializer> getInSerializerMap() {
        if( inSerializerMap.isEmpty() ) {
            createInSerializerMap();
        }
        return inSerializerMap;
    }

    /**
     * Input Topic 별(Record 별)로 ExtEventMessageSerializer 를 생성한다.
     */
    private void createInSerializerMap() {
        if( logger.isDebugEnabled() ) {
            logger.debug( logPrefix + "create ExtEventMessageSerializer Map..." );
        }
        // There is one serializer per input ID, and an input with a repeated ID replaces the
        // earlier one. Field types are added in the order of the first InputObject's field list.
        for( int i = 0; i < entity.getInput().size(); i++ ) {
            ExtEventMessageSerializer.Builder builder = ExtEventMessageSerializer.builder();
            Input input = entity.getInput().get( i );
            String msgId = input.getInputID();
            InputObject inObj = input.getInputObject().get( 0 );
            inObj.getInputField().forEach( field -> {
                // An unknown type string throws IllegalArgumentException and stops the loop.
                // Inputs already handled stay in the map, and the now non-empty map is not rebuilt
                // later.
                builder.addEventFieldType( getFieldType( field.getFieldType() ) );
            } );
            inSerializerMap.put( msgId, builder.build() );
        }
    }

    public ExtEventMessageSerializer getOutSerializer( String outputID ) {
        return getOutSerializerMap().get( outputID );
    }

    public Map<String,ExtEventMessageSerializer> getOutSerializerMap() {
        if( outSerializerMap.isEmpty() ) {
            createOutSerializerMap();
        }
        return outSerializerMap;
    }

    private void createOutSerializerMap() {
        if( logger.isDebugEnabled() ) {
            logger.debug( logPrefix + "create ExtEventMessageSerializer Map(OUT)..." );
        }
        // This mirrors the input side, using the first OutputObject of each output and keying by
        // output ID.
        for( int i = 0; i < entity.getOutput().size(); i++ ) {
            ExtEventMessageSerializer.Builder builder = ExtEventMessageSerializer.builder();
            Output output = entity.getOutput().get( i );
            String msgId = output.getOutputID();
            OutputObject outObj = output.getOutputObject().get( 0 );
            outObj.getOutputField().forEach( field -> {
                builder.addEventFieldType( getFieldType( field.getFieldType() ) );
            });
            outSerializerMap.put( msgId, builder.build() );
        }
    }

    public Set<String> getInputTopicNameSet() {
        // The set is built fresh on each call; two inputs on one topic count once, and the order
        // is unspecified.
        Set<String> topicSet = new HashSet<>();
        entity.getInput().forEach( input -> {
            topicSet.add( input.getInputTopic() );
        } );
        return topicSet;
    }

    public String getTopicName( String inoutID ) {
        // Accepts either an input ID or an output ID.
        return getInOutTopicMap().get( inoutID );
    }

    public Map<String,String> getInOutTopicMap() {
        if( inOutTopicMap.isEmpty() ) {
            createInOutTopicMap();
        }
        return inOutTopicMap;
    }

    private void createInOutTopicMap() {
        // Inputs go in first and outputs second, so when an output ID equals an input ID the
        // output's topic wins.
        entity.getInput().forEach( input -> {
            inOutTopicMap.put( input.getInputID(), input.getInputTopic() );
        } );

        entity.getOutput().forEach( output -> {
            inOutTopicMap.put( output.getOutputID(), output.getOutputTopic() );
        } );
    }

    public String findInputMsgIdWithObjectName( String objectName ) {
        if( logger.isDebugEnabled() ) {
            logger.info( logPrefix + "entity: " + entity + "objectName: " + objectName );
        }
        // Every InputObject of each input is searched, not only the first. The first matching
        // input's ID is returned, or null when none matches. objectName must not be null.
        for( Input input : entity.getInput() ) {
            for( InputObject obj : input.getInputObject() ) {
                if( objectName.equals( obj.getObjectName() ) ) {
                    return input.getInputID();
                }
            }
        }
        return null;
    }

    public MetaEntity getEntity() {
        return entity;
    }

    private FieldType getFieldType( String fieldType ) throws IllegalArgumentException {
        // Matching ignores case, so "boolean" and "Boolean" both give BOOL; any other name throws.
        switch( fieldType.toUpperCase() ) {
            case "INT":
                return FieldType.INT;
            case "LONG":
                return FieldType.LONG;
            case "FLOAT":
                return FieldType.FLOAT;
            case "DOUBLE":
                return FieldType.DOUBLE;
            case "STRING":
                return FieldType.STRING;
            case "BOOLEAN":
                return FieldType.BOOL;
            default:
                throw new IllegalArgumentException( "Invalid field type: " + fieldType );
        }
    }

    /**
     * Meta 정의와 JDBC 타입을 매핑한다.
     * @throws IllegalArgumentException
     */
    public static int convertFieldType( String fieldType ) {
        // Accepts the same six names as getFieldType, for example "long" gives Types.BIGINT and
        // "boolean" gives Types.BIT.
        switch( fieldType.toUpperCase() ) {
            case "INT":
                return Types.INTEGER;
            case "LONG":
                return Types.BIGINT;
            case "FLOAT":
                return Types.REAL;
            case "DOUBLE":
                return Types.DOUBLE;
            case "STRING":
                return Types.VARCHAR;
            case "BOOLEAN":
                return Types.BIT;
            default:
                throw new IllegalArgumentException( "Invalid field type: " + fieldType );
        }
    }

    /**
     * Meta 필드 타입에 대응하는 Java 클래스를 반환한다.
     * @throws IllegalArgumentException
     */
    public static Class<?> convertFieldTypeToClass( String fieldType ) {
        // Returns wrapper classes, for example "int" gives Integer.class, and accepts the same
        // names as the other two mappings.
        switch( fieldType.toUpperCase() ) {
            case "INT":
                return Integer.class;
            case "LONG":
                return Long.class;
            case "FLOAT":
                return Float.class;
            case "DOUBLE":
                return Double.class;
            case "STRING":
                return String.class;
            case "BOOLEAN":
                return Boolean.class;
            default:
                throw new IllegalArgumentException( "Invalid field type: " + fieldType );
        }
    }
}
