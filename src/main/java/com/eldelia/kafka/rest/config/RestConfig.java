/*
 * Holds rest.properties in a lazily loaded, process-wide Properties object and exposes it through
 * static getters, with the port and endpoint base also copied into public static fields. Every
 * read goes through getProperties, which loads the file when nothing is loaded yet, and the
 * endPointBase initializer is itself such a read. loadConfig then refreshes listenPort and
 * endPointBase from the file. setValue changes only the in-memory copy, and reloadConfig replaces
 * the whole object, discarding such changes.
 */
package com.eldelia.kafka.rest.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Properties file reader class. This will read only for <b>rest.properties</b>
 *
 */
public class RestConfig {
    private static final Logger logger = LoggerFactory.getLogger(RestConfig.class);
	
    /**
     * This default remains only if loading fails before rest.listen.port is parsed; the
     * endPointBase initializer below normally overwrites it from the file.
     */
    public static int listenPort = 8090;
    public static String endPointBase = getValue("rest.endpoint.base");
    
    /**
     * property file name
     */
    private static final String restPropertyFileName = "rest.properties";
    
    /**
     * property
     */
    private static volatile Properties prop;
    
    public static void initialize() {
    	try {
    		// Loads when nothing is loaded yet or the file had no entries; a load failure here
    		// terminates the JVM with status 1.
    		if(prop == null || prop.isEmpty())
    			loadConfig();
    	}
        catch(Exception ex) {
    		logger.error("[kafka-client-rest] >>>>>>> Main Error (System.exit(1)) : ", ex);
            System.exit(1);
        }
    }
    
    /**
     * Load properties file.
     * 
     * @throws Exception
     */
    private static void loadConfig() throws Exception {
        // Fills a fresh object and publishes it only after load succeeds, so readers of the
        // volatile field see either the old set or the complete new one.
        Properties loaded = new Properties();
        try (InputStream is = RestConfig.class.getClassLoader().getResourceAsStream(restPropertyFileName);) {
            loaded.load(is);
            prop = loaded;
            // Integer.parseInt throws NumberFormatException if the key is missing or not numeric;
            // that is not an IOException, so it propagates to the caller without the log below.
            listenPort = Integer.parseInt(getValue("rest.listen.port"));
            endPointBase = getValue("rest.endpoint.base");
            logger.info("[kafka-client-rest] It has done loading the " + restPropertyFileName);
        }
        catch (IOException ioe) {
        	logger.error("[kafka-client-rest] Error in initializing rest properties", ioe);
        	throw ioe;
        }
    }
    
    /**
     * reload properties file
     * 
     * @throws Exception
     */
    public static void reloadConfig() throws Exception {
        // Always rereads the file, unlike initialize, and replaces values set through setValue.
        loadConfig();
        logger.info("[kafka-client-rest] It has done re-loading a property file. : " + restPropertyFileName);
    }
    
    
    public static boolean isStartIgniteClientEnabled() {
        try {
            logger.info("[kafka-client-rest] rest properties ignite.client.start.enalbe=" + getValue("ignite.client.start.enalbe"));
            // A missing key means enabled; a present value goes through Boolean.parseBoolean, so
            // only 'true' in any letter case gives true, e.g. 'yes' gives false. If the file
            // cannot be read, getValue returns an empty string, which also parses to false.
            if(getValue("ignite.client.start.enalbe") == null) {
                logger.info("[kafka-client-rest] rest properties ignite.client.start.enalbe is NULL, set as 'true'!");
                return true;
            } else {
                return Boolean.parseBoolean(getValue("ignite.client.start.enalbe"));                
            }
        } 
        catch (Exception ex) {
            logger.warn("[kafka-client-rest] Error in initializing rest properties ignite.client.start.enalbe=" + getValue("ignite.client.start.enalbe"), ex);
        }
        return true; // Basically it is 'true'
    }

    /**
     * Get the value which is corresponding to a key.
     * 
     * @param key property key name
     * @return value
     */
    public static String getValue(String key) {
        try {
            // Returns null for an absent key but an empty string when loading fails, so callers
            // testing for null treat a load failure as a present value.
            return getProperties().getProperty(key);
        }
        catch(Exception ex) {
            return "";
        }
    }

	public static String getValue(String key, String defaultValue) {
		String val = getValue(key);
		// Null, empty and whitespace-only values fall back to the default; other values are
		// returned untrimmed, e.g. ' 9000 ' stays ' 9000 '.
		if (val == null || val.trim().equals("")) {
			val = defaultValue;
		}
		return val;
	}
	
	public static void setValue(String key, String value) {
        try {
            // Only the in-memory copy changes; the file is not written, and a later reloadConfig
            // drops the value.
            getProperties().setProperty(key, value);
        }
        catch(Exception ex) {
        	logger.error("[kafka-client-rest] Error in initializing rest setProperties", ex);
        }
    }
	
	/**
     * Get properties.
     * 
     * @return properties
     * @throws Exception
     */
    private static Properties getProperties() throws Exception {
        // Loads only when no object exists; an empty but non-null object is kept as is here,
        // unlike in initialize.
        if(prop == null) {
            loadConfig();
        }

        return prop;
    }
    
    /**
     * Get all keys of properties.
     * 
     * @return property keys
     */
    private Set<Object> getAllKeySet() {
        try {
            // The returned set is a live view of the current properties object; a reload swaps in
            // a new object and leaves this view on the old one.
            return getProperties().keySet();
        }
        catch(Exception ex) {
        	logger.error("[kafka-client-rest] Error in getKeySet", ex);
            return null;
        }
    }
    
    /**
     * Get a key of a properties.
     * 
     * @param keyPattern key pattern
     * @return property key
     */
    private String getKeySetWithPattern(String keyPattern) {
        try {
            Iterator<Object> iter = getProperties().keySet().iterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                // Substring match that returns the first hit in Hashtable iteration order, which
                // is unspecified, so with several matching keys the chosen one can vary; an empty
                // string means no match or a failure.
                if (key.contains(keyPattern)) {
                	return key;
                }
            }
            return "";
        }
        catch(Exception ex) {
        	logger.error("[kafka-client-rest] Error in getKeySet", ex);
            return "";
        }
    }
}
