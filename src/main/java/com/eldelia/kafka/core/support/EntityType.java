/*
 * Lists the kinds of entity the program can handle, each carrying a name identical to its
 * constant, and maps most of them to a short hyphenated description.
 */
package com.eldelia.kafka.core.support;

public enum EntityType {
	SP("SP")
 ,CEP("CEP")
 ,MEMORYGRID("MEMORYGRID")
 ,CUSTOMLOGIC_IMDG("CUSTOMLOGIC_IMDG") // 고객사 커스터마이징 로직
 ,HDFS("HDFS")
 ,KAFKA("KAFKA")
 ,ZOOKEEPER("ZOOKEEPER")
 ,IMSCHEDULER("IMSCHEDULER")           // Ignite-Module Scheduler
 ,INHUB("INHUB")
 ,OUTHUB("OUTHUB")
 ,ELASTICSEARCH("ELASTICSEARCH")
 ,RESOURCEMANAGER("RESOURCEMANAGER")
 ,STATEFULEVENT("STATEFULEVENT")
 ,NONE("NONE")
 ;
	
	/**
	 * Always equals the constant's own identifier, so getName() and name() give the same text.
	 */
	private String name;
	// Constructors
	EntityType(String name) {
		this.name = name;
	}
	public String getName() {
		return this.name;
	}
	/**
	 * Returns a fixed lowercase description per constant; KAFKA, ZOOKEEPER, RESOURCEMANAGER and
	 * NONE have no case of their own and fall to the default, so each yields "none".
	 */
	public String getDesc() {
		String desc = "";
		switch( this ) {
		  case SP:
			desc = "streaming-processing";
			break;
		  case CEP:
			desc = "complex-event-processing";
			break;
		  case MEMORYGRID:
			desc = "in-memory-grid";
			break;
		  case CUSTOMLOGIC_IMDG:
	        desc = "custome-logic-in-memory-grid";
	        break;
		  case HDFS:
			desc = "hadoop-file-system";
			break;
		  case IMSCHEDULER:
		    desc = "scheduler-for-in-memory-grid";
		    break;
		  case INHUB:
		    desc = "inbound-hub";
		    break;
		  case OUTHUB:
		    desc = "outbound-hub";
		    break;
		  case ELASTICSEARCH:
		    desc = "elasticsearch";
		    break;
		  case STATEFULEVENT:
		    desc = "stateful-event-in-memory-grid";
		    break;
		  default:
			desc = "none";  
		}
		return desc;
	}
}
