/*
 * Handles a configuration route that, depending on the "operation" path parameter, either reloads
 * or overrides REST settings held in RestConfig, or reloads or overrides the log4j 1.x
 * configuration. An empty body or "reloadAll": true triggers a full reload, otherwise each
 * "key=value" string of the "resetParameters" array is applied. Each branch builds a message
 * listing what was done and sends it with sendSuccess; failures are logged and sent with
 * sendError.
 */
package com.eldelia.kafka.rest.handler;

import com.eldelia.kafka.rest.config.RestConfig;
import com.eldelia.kafka.rest.response.ResponseBuilder;

import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigManagementHandler extends AbstractKafkaHandler {

	private static final Logger logger = LoggerFactory.getLogger(ConfigManagementHandler.class);


	
	/**
	 * Matching is case-insensitive, so "ConfigRest" selects the REST branch; unknown operations
	 * get a 404. Errors are caught inside the two branch methods, and tearDown runs in every case.
	 */
	public static void changeConfiguration(RoutingContext context){
		setUp("changeConfiguration");
		try{
		  String operation = context.request().getParam("operation");
		  logger.info("changeConfiguration, operation: " + operation );
		  switch( operation.toLowerCase() ){
		    case "configrest": changeRestParameters(context); break;
		    case "configlog4j": changeLog4jParameters(context); break;
		    default: 
		    	ResponseBuilder.sendError(404, context.response(), operation +" is invalid operation!");
		  } 
		}finally{
			tearDown();
		}
	}
	
	
	private static void changeRestParameters(RoutingContext context){
		String inputBodyAsString = context.getBodyAsString();
		if( logger.isInfoEnabled() ) logger.info("start changeRestParameters...");
		if( logger.isInfoEnabled() ) logger.info("input: " + inputBodyAsString);
		try{
			StringBuilder sb = new StringBuilder();
			if( inputBodyAsString == null || inputBodyAsString.isEmpty() ){
				sb.append("reload all rest configuration from rest.properties");
				RestConfig.reloadConfig();
			}else{
				// The body is parsed as JSON only when it is non-empty.
				final JsonObject json = context.getBodyAsJson();
				if( !json.getBoolean("reloadAll", false) ){
					@SuppressWarnings("unchecked")
					List<String> paramList = json.getJsonArray("resetParameters").getList();
					sb.append("set rest parameter: ");
					// The first parameter gets no separator, and ", " is placed before every later
					// one.
					String prefix = "";
					for( String param :  paramList ){
						sb.append(prefix);
						sb.append(param);
						prefix = ", ";
						// Split on "=": "port=8080" sets key "port" to "8080", while "a=b=c" sets
						// "a" to "b" only; an entry with no "=" throws, which is caught, after the
						// earlier entries have already been applied.
						RestConfig.setValue(param.split("=")[0].trim(), param.split("=")[1].trim());
					}
				}else{
					sb.append("reload all rest configuration from rest.properties");
					RestConfig.reloadConfig();
				}
			}

			String message = sb.toString();
			logger.info(message);
			ResponseBuilder.sendSuccess(message, context.response());
		}catch( Throwable th ){
			logger.warn("[changeLog4jParameters] failed !", th);
			ResponseBuilder.sendError(200, context.response(), th);
		}
		// Reached after both success and error, since the catch does not rethrow.
		if( logger.isDebugEnabled() ) logger.debug("end changeRestParameters");
	}
	

	private static void changeLog4jParameters(RoutingContext context){
		
        String inputBodyAsString = context.getBodyAsString();
		if( logger.isInfoEnabled() ) logger.info("start changeLog4jParameters...");
		if( logger.isInfoEnabled() ) logger.info("input: " + inputBodyAsString);
		try{
			StringBuilder sb = new StringBuilder();
			Properties props;
			if( inputBodyAsString == null || inputBodyAsString.isEmpty() ){
				props = loadLog4jProperties();
				// Resetting before configure drops loggers and appenders that the file no longer
				// defines.
				LogManager.resetConfiguration();
				PropertyConfigurator.configure( props );
				sb.append("All log4j configurations are reloaded!");
			}else{
				final JsonObject json = context.getBodyAsJson();
				if( !json.getBoolean("reloadAll", false) ){
					@SuppressWarnings("unchecked")
					List<String> paramList = json.getJsonArray("resetParameters").getList();
					// Holds only the listed keys; configure is called without a reset, so they are
					// applied on top of the current log4j setup.
					props = new Properties();
					sb.append("set log4j parameters: ");
					for( String param :  paramList ){
						sb.append(param);
						sb.append(", ");
						props.setProperty( param.split("=")[0].trim(), param.split("=")[1].trim() );
					}
					// drop the trailing ", "
					if( sb.length() > 2) sb.setLength( sb.length() - 2 );
					PropertyConfigurator.configure( props );
				}else{
					props = loadLog4jProperties();
					LogManager.resetConfiguration();
					PropertyConfigurator.configure( props );
					sb.append("All log4j configurations are reloaded!");
				}
			}

			String message = sb.toString();
			logger.info(message);
			ResponseBuilder.sendSuccess(message, context.response());
		}catch( Throwable th ){
			logger.warn("[changeLog4jParameters] failed !", th);
			ResponseBuilder.sendError(200, context.response(), th);
		}
		if( logger.isInfoEnabled() ) logger.info("end changeLog4jParameters");
		
	}	
	
	
	private static Properties loadLog4jProperties() throws IOException{
		if( logger.isInfoEnabled() ) logger.info("start loadLog4jProperties...");
		Properties props = new Properties();
		// The file is read from the system class path; if it is missing, the stream is null, load
		// fails, and the caller's catch sends an error response.
		try( InputStream is = ClassLoader.getSystemResourceAsStream("log4j.properties") ){
			props.load( is );
		}
		if( logger.isInfoEnabled() ) logger.info("end loadLog4jProperties...");
		return props;
	}
	
}
