package com.eldelia.ignite.handler;

/**
 * start registers the handler, stop releases what start registered, and schedule may do nothing.
 */
public interface TimeBaseHandler {
	
	/**
	 * Start function 
	 */
	void start();
	
	/**
	 * stop function
	 */
	void stop();
	
	/**
	 * schedule function(if job required)
	 */
	void schedule();

}
