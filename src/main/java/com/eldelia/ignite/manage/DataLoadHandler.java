/*
 * Vert.x request handlers that list the CSV data files, load requested files into Ignite caches,
 * and write requested caches out to CSV files. Each handler reads its JSON body where needed and
 * delegates the file or cache work to BulkDataLoader. It answers through ResponseBuilder, and any
 * Throwable becomes an error response with status 200. Listing reads DATA_DIR. Loading reads
 * UNLOAD_DIR. Unloading writes to UNLOAD_DIR for named caches and to DATA_DIR when all caches are
 * requested. File lookups go through getDataFileList, which creates a missing folder and keeps
 * only names ending in the configured extension.
 */
package com.eldelia.ignite.manage;

import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.loader.BulkDataLoader;
import com.eldelia.kafka.rest.config.RestConfig;
import com.eldelia.kafka.rest.response.ResponseBuilder;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.core.logging.Logger;
import io.vertx.core.logging.LoggerFactory;
import io.vertx.ext.web.RoutingContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.ignite.Ignite;

/**
 * <b>데이터의 적재 및 파일 리스트 기능을 수행한다.</b>
 * 
 *
 */
public class DataLoadHandler {

  private static final Logger logger = LoggerFactory.getLogger(DataLoadHandler.class);
  private static final String DEFAULT_CHARSET = "UTF-8";

  /**
   * DATA_DIR is both the folder that is listed and the target of an unload of all caches.
   * UNLOAD_DIR is the folder files are loaded from and the target of a named unload.
   */
  private static final String DATA_DIR = RestConfig.getValue("rest.loader.csv.dir");
  private static final String DATA_EXT = RestConfig.getValue("rest.loader.csv.extension");
  private static final String UNLOAD_DIR = RestConfig.getValue("rest.loader.unload.dir");

  /**
   * Gets the list of CSV file for loading data to cache.
   * 
   * @param context
   */
  public static void listDataFiles(RoutingContext context) {
    if (logger.isDebugEnabled()) logger.debug("start getDataFileList...");

    // prepare the response
    HttpServerResponse response = context.response();

    try {
      // Only the file names are returned to the client, not their paths.
      File[] fileList = getDataFileList();
      List<String> fileNameList = new ArrayList<String>();
      for (int i = 0; i < fileList.length; i++) {
        fileNameList.add(fileList[i].getName());
      }

      ResponseBuilder.sendSuccess("success to getProperties data file list", context.response(), new JsonArray(fileNameList));
    } catch (Throwable th) {
      // Failures are also answered with HTTP status 200, so the client has to tell success from
      // error by the response body.
      ResponseBuilder.sendError(200, response, th);
    }

    if (logger.isDebugEnabled()) logger.debug("end getDataFileList");
  }

  /**
   * 요청받은 CSV 파일 리스트를 대상으로 Ignite 캐시에 적재한다.
   * 
   * @param context
   */
  public static void loadDataFiles(RoutingContext context) {
    if (logger.isInfoEnabled()) {
      logger.info("start loadDataFiles...");
      logger.info(new StringBuilder("body: ").append(context.getBodyAsString()).toString());
    }

    // prepare the response
    HttpServerResponse response = context.response();

    try {
      List<String> exeFileList = new ArrayList<String>();
      List<String> ignrFileList = new ArrayList<String>();
      // Files to load come from UNLOAD_DIR, not from DATA_DIR, which is the folder listDataFiles
      // reports.
      File[] fileList = getDataFileList(UNLOAD_DIR);

      if (logger.isInfoEnabled()) logger.info(new StringBuilder("load files: ").append(Arrays.asList(fileList)).toString());

      JsonObject jsonobj = context.getBodyAsJson();

      // loadAll must be present as a boolean. A missing key makes the unboxing cast fail, and the
      // request ends in the error response.
      if ((Boolean) jsonobj.getValue("loadAll")) {
        logger.info(String.format("All files with %s extension in %s are to be loading...", DATA_EXT, UNLOAD_DIR));
        // Every matching file in UNLOAD_DIR is passed in a single call.
        BulkDataLoader.loadDataFiles(fileList);
        
        for (int i = 0; i < fileList.length; i++) {
          String fileName = fileList[i].getName();
          exeFileList.add(fileName);
        }
      } else {

        // parse the given cache names
        List<String> reqCaches = ((JsonArray) jsonobj.getValue("cacheNames")).getList();

        for (String cacheName : reqCaches) {
          boolean contained = false;
          // The expected file name is the cache name plus the extension. For example, cache Order
          // with extension csv gives Order.csv.
          String dataFileName = new StringBuilder(String.valueOf(cacheName)).append(".").append(DATA_EXT).toString();

          for (int i = 0; i < fileList.length; i++) {
            String fileName = fileList[i].getName();

            // The match is an exact, case-sensitive comparison of the file name.
            if (fileName.equals(dataFileName)) {
              contained = true;
              break;
            }
          }

          // cache names for file list
          if (contained)
            exeFileList.add(dataFileName);
          else
            ignrFileList.add(dataFileName);
        }

        // load data to caches
        for (String fileName : exeFileList) {
          // Files are loaded one after another. If one throws, the rest are skipped and the client
          // receives the error response instead of a success list.
          BulkDataLoader.loadDataFile(new File(new StringBuilder(String.valueOf(UNLOAD_DIR)).append("/").append(fileName).toString()));
        }
      }

      // The ignored part of the message is added only when at least one requested cache had no
      // file.
      ResponseBuilder.sendSuccess(new StringBuilder("success to load files: ").append(exeFileList.toString())
          .append((ignrFileList.size() > 0) ? new StringBuilder(", ignored(no files): ").append(ignrFileList.toString()).toString() : "")
          .toString(), context.response());
    } catch (Throwable th) {
      ResponseBuilder.sendError(200, response, th);
    }

    if (logger.isInfoEnabled()) logger.info("end loadDataFiles...");
  }

  /**
   * 요청한 Ignite cache 데이터를 CSV 파일로 저장한다.
   * 
   * @param context
   */
  public static void unloadDataFiles(RoutingContext context) {
    if (logger.isInfoEnabled()) {
      logger.info("start unloadDataFiles...");
      logger.info(new StringBuilder("body: ").append(context.getBodyAsString()).toString());
    }

    long st = System.currentTimeMillis();

    // prepare the response
    HttpServerResponse response = context.response();

    try {
      List<String> execCacheList = new ArrayList<String>();
      List<String> ignrCacheList = new ArrayList<String>();
      Ignite ignite = ObzIgniteInstance.getIgniteInstance();
      // CacheHandler.getCacheList reports a cache with a null or "null" name as "default".
      List<String> exstCacheList = new ArrayList<String>(CacheHandler.getCacheList(ignite));

      JsonObject jsonobj = context.getBodyAsJson();

      // unloadAll must be present as a boolean. The negation sends requests for named caches into
      // this branch.
      if (!(Boolean) jsonobj.getValue("unloadAll")) {

        // parse the given cache names
        List<String> reqCaches = ((JsonArray) jsonobj.getValue("cacheNames")).getList();

        for (String cacheName : reqCaches) {
          boolean contained = false;

          for (String exstCacheName : exstCacheList) {
            // Existing names are trimmed before the comparison, but requested names are not. A
            // requested " Order" is therefore reported as ignored.
            if (exstCacheName.trim().equals(cacheName)) {
              contained = true;
              break;
            }
          }

          // cache names for file list
          if (contained)
            execCacheList.add(cacheName);
          else
            ignrCacheList.add(cacheName);
        }

        // unload cache data to files
        for (String cacheName : execCacheList) {
          // A named cache is written to UNLOAD_DIR/<name>.<extension>, for example
          // UNLOAD_DIR/Order.csv.
          BulkDataLoader.unloadCacheData(cacheName,
              new StringBuilder(String.valueOf(UNLOAD_DIR)).append("/").append(cacheName).append(".").append(DATA_EXT).toString());
        }

      } else {
        logger.info(String.format("All caches in ignite are going to unload into %s directory...", DATA_DIR));
        // The whole cache list is reused, so every existing cache, including "default", is written
        // to DATA_DIR.
        execCacheList = exstCacheList;
        for (String cacheName : execCacheList) {
          BulkDataLoader.unloadCacheData(cacheName,
              new StringBuilder(String.valueOf(DATA_DIR)).append("/").append(cacheName).append(".").append(DATA_EXT).toString());
        }
      }

      ResponseBuilder.sendSuccess(new StringBuilder("success to load files: ").append(execCacheList.toString())
          .append((ignrCacheList.size() > 0) ? new StringBuilder(", ignored(no files): ").append(ignrCacheList.toString()).toString() : "")
          .toString(), context.response());
    } catch (Throwable th) {
      ResponseBuilder.sendError(200, response, th);
    }

    if (logger.isInfoEnabled()) logger.info(String.format("end loadDataFiles... elapsed: %,d ms", (System.currentTimeMillis() - st)));
  }

  /**
   * CSV 파일 리스트를 반환한다.
   * 
   * @return {@link File} array
   */
  public static File[] getDataFileList() {
    return getDataFileList(DATA_DIR);
  }

  /**
   * 지정한 디렉토리 내의 CSV 파일 리스트를 반환한다.
   * 
   * @param path
   * @return
   */
  public static File[] getDataFileList(String path) {
    // The pattern needs at least one character before the dot. With extension csv, Order.csv
    // matches but .csv and Order.csv.bak do not.
    Pattern pattern = Pattern.compile(new StringBuilder(".+\\.").append(DATA_EXT).toString());

    File folder = new File(path);
    if (!folder.exists()) {
      // mkdir creates only the last folder of the path. If a parent is missing, listFiles below
      // returns null.
      folder.mkdir();
    }

    return folder.listFiles((File file) -> pattern.matcher(file.getName())
        .matches());
  }

}
