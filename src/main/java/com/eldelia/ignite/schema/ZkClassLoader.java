/*
 * Fetches class bytes stored in ZooKeeper under baseNode/deployID/entityID, writes each to a
 * .class file below classDir and has the system class loader load it. loadClassesFromZooKeeper
 * builds the node path and treats each name that listZkNodes returns as a fully qualified class
 * name. It reads that name's bytes with getBinData and writes them to the path getFilePath
 * derives. baseNode and classDir are read from RestConfig once, at class initialization, and are
 * shared by all instances.
 */
package com.eldelia.ignite.schema;

import com.eldelia.ignite.record.ProcessRecordHandler;
import com.eldelia.kafka.core.support.ZooKeeperConnection;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZkClassLoader {
	private final static Logger logger = LoggerFactory.getLogger(ProcessRecordHandler.class);
	private final static String baseNode = RestConfig.getValue("rest.zk.meorygrid.node");
	private final static String classDir = RestConfig.getValue("rest.zk.classes.dir");
	
	private String zkHosts;
	private String deployID;
	private String entityID;
	
	public ZkClassLoader(String zkHosts, String deployID, String entityID) {
		this.zkHosts = zkHosts;
		this.deployID = deployID;
		this.entityID = entityID;
	}
	
	public void loadClassesFromZooKeeper() throws Exception, KeeperException, ClassNotFoundException {		
		// With baseNode /m, deployID d1 and entityID e1, the node is /m/d1/e1.
		String node = new StringBuilder(String.valueOf(baseNode)).append("/").append(deployID).append("/").append(entityID).toString();
		
		if(logger.isInfoEnabled())
			logger.info("Loading classes from ZooKeeper start. zkHosts:{}, node:{}", zkHosts, node);
		
		// Write each class file below classDir, then load it through the system class loader
		try(ZooKeeperConnection zkconn = new ZooKeeperConnection(zkHosts)){
			for(String className : zkconn.listZkNodes(node)) {
				byte[] bin = zkconn.getBinData(node+"/"+className);
				
				Files.write(getFilePath(className), bin);
				// The file must be written before this call, because the system class loader can
				// find it only if classDir is on its class path. A class it has already loaded is
				// returned without the file being reread.
				ClassLoader.getSystemClassLoader().loadClass(className);
				
				if(logger.isInfoEnabled())
					logger.info("'{}' is loaded.", Class.forName(className));
			}
		}
	}
	
	/**
	 * For x.y.Z, pos is 3, which gives directory classDir/x/y and file Z.class. A name with no dot
	 * makes pos -1, and substring throws.
	 */
	private Path getFilePath(String className) throws IOException {
		int pos = className.lastIndexOf('.');
		String pkg = className.substring(0, pos).replace('.', File.separatorChar);
		String file = className.substring(pos + 1) + ".class";
		
		Path p = Paths.get(classDir + File.separator + pkg);
		if(Files.notExists(p)) {
			Files.createDirectories(p);
		}
		
		return Paths.get(classDir + File.separator + pkg + File.separator + file);
	}
}
