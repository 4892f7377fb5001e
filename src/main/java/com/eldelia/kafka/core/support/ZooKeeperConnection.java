/*
 * Wraps one ZooKeeper client session: the constructor connects, then probes the root znode until
 * the session answers, and the read, list and path-creation methods all use that session. A
 * one-shot latch shared with the default watcher is released on SyncConnected. close() nulls the
 * session, so one object serves one session, as in try-with-resources.
 */
package com.eldelia.kafka.core.support;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZooKeeperConnection implements AutoCloseable {
	private static final Logger logger = LoggerFactory.getLogger(ZooKeeperConnection.class);
	private ZooKeeper zoo;
	private static final Charset ENCODING = StandardCharsets.UTF_8;
	final CountDownLatch connectedSignal = new CountDownLatch(1);
	
    public ZooKeeperConnection(String zkHost) throws Exception {
    	
    	if(null == zkHost || zkHost.isEmpty()){
    		throw new IllegalArgumentException("[ZooKeeperAdapterAbstract(String zkHost)] zkHost is NULL. zkHost="+zkHost);
    	}
    	
    	zoo = connect(zkHost);
    	
    	boolean isStatsOK = false;
    	int maxRetryCount = 3;
    	int retryCount = 1;
    	// Probes "/" with no pause between tries: a ConnectionLossException is retried while
    	// retryCount is at most maxRetryCount, so with 3 the fourth loss closes the session and
    	// rethrows; any other exception closes and rethrows at once.
    	while(!isStatsOK) {
    		try {
    			getZNodeStats("/");
    			isStatsOK = true;
    		}catch (KeeperException.ConnectionLossException ex) {
				logger.warn("Zookeeper Connection Stats is NOT OK, so It will retry to reconnect to zk. retryCount : "+retryCount+" / "+maxRetryCount+", detailMessage :"+ex.getMessage());
    			if(!isStatsOK && retryCount > maxRetryCount) {
        			logger.error("Retrying to check the Stats of the Zookeeper Connection has exceeded the maxRetryCount. ", ex);
    				close();
    				throw ex;
    			}
    		}catch (Exception ex) {
    			logger.warn("Zookeeper Connection critical Error : " + ex.toString());
    			close();
    			throw ex;
    		}
    		retryCount++;
    	}
    }
 
    /**
     * Connection to the zookeeper
     * @param zkHost - Host in the format hostIP:port
     * @return ZooKeeper
     * @exception IOException, InterruptedException
     */
    private ZooKeeper connect(String zkHost) throws IOException,InterruptedException {
        // Session timeout is 2000 ms; the default watcher passed here counts down the latch on
        // SyncConnected and ignores every other state.
        zoo = new ZooKeeper(zkHost, 2000, new Watcher() {
            public void process(WatchedEvent we) {
                if (we.getState() == Event.KeeperState.SyncConnected) {
                    connectedSignal.countDown();
                }
            }
        });     
        // Waiting for the connection to zookeeper to establish
        connectedSignal.await(500, TimeUnit.MILLISECONDS);
        // The wait above is bounded to 500 ms and its boolean result is not consulted, so a slow
        // connect returns a client that may not be connected yet, which the constructor's root
        // probe then detects.
        return zoo;
    }
 
    /**
     * Close the connection 
     */
    public void close() {
        try {
        	// Null-checked and then nulled in finally, so a second close() does nothing; an
        	// interrupt during close is logged, not rethrown.
        	if(null != zoo) {
        		zoo.close();
        	}
		} catch (InterruptedException e) {
			logger.warn(">>> [close] zoo.close() InterruptedException : "+e.toString());
		}
        finally{
        	zoo = null;
        }
    }
    
    /**
     * Decodes with the named charset, where an unknown name raises UnsupportedEncodingException,
     * an IOException; a missing node is logged and reported as NoNodeException carrying the path.
     */
    public String getData(String path, String encoding) throws IOException, InterruptedException, KeeperException{
    	if(logger.isDebugEnabled()){	
	        logger.debug("▶ ZooKeeperConnection.getData, path:" + path );
    	}

        Stat stat = zoo.exists(path, true);
 
		if (stat != null) {
            byte[] bin = zoo.getData(path, false, null);
            String data = new String(bin, encoding);
            
            if(logger.isDebugEnabled()){
	            logger.debug("schema:" + data);
            }
            
            connectedSignal.countDown();
            return data;
		} else {
		    logger.error("Node does not exists");
		    throw new KeeperException.NoNodeException(path);
		}
    }
    
    public byte[] getBinData(String path) throws IOException, InterruptedException, KeeperException{
    	if(logger.isDebugEnabled()){
    		logger.debug("▶ ZooKeeperConnection.getData, path:" + path );
    	}

        Stat stat = zoo.exists(path, true);
 
		if (stat != null) {
            byte[] bin = zoo.getData(path, false, null);

            connectedSignal.countDown();
            return bin;
		} else {
			logger.error("Node does not exists");
		    throw new KeeperException.NoNodeException(path);
		}
    }
 
    /**
     * Children come back as bare names, without the parent path, and no watch is set.
     */
    public List<String> listZkNodes(String path) 
    		 throws IOException,InterruptedException, KeeperException{
    	return zoo.getChildren(path, false);
    }
    
    /* Zookeeper Path(/) checkAndCreate
    *  Creates every parent path up to the last '/'
    */
    public void checkBasePathAndCreate(String path) throws KeeperException, InterruptedException {
    	// Starting at index 1 skips the root; each later '/' marks a prefix to ensure, so "/a/b/c"
    	// creates "/a" and "/a/b" but never "/a/b/c" itself.
    	for(int i=1; i<path.length(); i++) {
        	char ch = path.charAt(i);
    		if(ch == '/') {
               	String increment = path.substring(0, i);
               	// checkIncrementPath
               	createPath(increment);
    		}
    	}
    }
    
    /**
     * Creates a missing node as persistent, with no data and an open ACL; an existing node is left
     * as is.
     */
    private void createPath(String increment) throws KeeperException, InterruptedException {
        Stat st = zoo.exists(increment, false);
        if (st == null) {
            zoo.create(increment, null, ZooDefs.Ids.OPEN_ACL_UNSAFE,CreateMode.PERSISTENT); 
        }
    }
    
    /**
     * Returns null instead of throwing when the node is absent; the constructor uses it only to
     * see whether the session answers.
     */
    private Stat getZNodeStats(String path) throws KeeperException, InterruptedException {
        return zoo.exists(path, false);
    }
    
}
