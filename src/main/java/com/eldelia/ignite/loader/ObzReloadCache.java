/*
 * Rebuilds one Ignite cache from a CSV file. main takes the cache name as its first argument,
 * destroys that cache if it exists, recreates it with key and value classes found by reflection,
 * then streams the rows of the matching file in CSV_DIR into it. destroyCache sets the absentCache
 * flag that main checks before calling createCache. loadCsvData turns each line into a key object
 * and a value object by passing the leading fields to a constructor of each class, and
 * convertObjectTypes parses the text fields into that constructor's parameter types. The Ignite
 * instance is closed when the load finishes or fails.
 */
package com.eldelia.ignite.loader;

import com.eldelia.ignite.instance.ObzIgniteConfiguration;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.record.ObzIgniteRecord;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteDataStreamer;
import org.apache.ignite.configuration.CacheConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Ignite Cache를 재기동한다.</b>
 * 
 *
 */
public class ObzReloadCache {

  private static final Logger logger = LoggerFactory.getLogger(ObzReloadCache.class);
  /**
   * These settings are read once, when the class loads, and are shared by every loader.
   * POJO_PACKAGE is the package prefix used to find each cache's key and value classes.
   */
  private static final String POJO_PACKAGE = RestConfig.getValue("gen.pojo.cache.package");
  private static final String CSV_DIR = RestConfig.getValue("rest.loader.csv.dir");
  private static final String INIT_CACHES = RestConfig.getValue("eldelia.initial.caches");
  /**
   * String.split treats DELIMITER as a regular expression. CSV_EXT is also inserted into a
   * file-name regular expression.
   */
  private static final String DELIMITER = RestConfig.getValue("rest.loader.csv.delimiter");
  private static final String CSV_EXT = RestConfig.getValue("rest.loader.csv.extension");
  private static final String BASE_CACHES = RestConfig.getValue("eldelia.initial.caches.base");

  /**
   * Tells main whether the cache has to be created before loading. It starts false for each new
   * loader.
   */
  private boolean absentCache = false;

  /**
   * 캐시 데이터 재적재
   * 
   * @param args
   * @throws Throwable
   */
  public static void main(String... args) throws Throwable {
    logger.info(new StringBuilder("start ObzReloadCache args:").append(Arrays.toString(args))
        .toString());

    // The name is used as given, without trimming. An empty args array fails here, before any
    // Ignite instance is obtained.
    String cacheName = args[0];
    Ignite ignite = ObzIgniteInstance.getIgniteInstance();

    try {
      ObzReloadCache loader = new ObzReloadCache();

      // destroy the current cache
      loader.destroyCache(ignite, cacheName);

      // Creates a new cache if it did not exist.
      if (loader.absentCache) {
        loader.createCache(ignite, cacheName);
      }

      // reload data to cache
      loader.loadCsvData(ignite, cacheName);
    } finally {
      // This runs on success and on any exception thrown inside the try, such as a row that fails
      // to parse.
      ignite.close();
    }
  }

  /**
   * Ignite Cache를 삭제한다.
   * 
   * @param ignite
   * @param cacheName
   * @throws ClassNotFoundException
   */
  private void destroyCache(Ignite ignite, String cacheName) throws ClassNotFoundException {
    logger.info(new StringBuilder("start destroyCache...").append(cacheName).toString());

    IgniteCache<?, ?> cache = ignite.cache(cacheName);
    if (cache == null) {
      logger.info(
          new StringBuilder(String.valueOf(cacheName)).append(" is absent. It will be created.").toString());
    } else {
      cache.destroy();
      logger.info(new StringBuilder(String.valueOf(cacheName)).append(" is destroyed.").toString());
    }

    // This is set whether or not the cache existed, because after a destroy it is gone either way.
    // main therefore always calls createCache next.
    absentCache = true;
    logger.info("end destroyCache...");
  }

  /**
   * Ignite 캐시를 클리어한다.
   * 
   * @param ignite
   * @param cacheName
   * @throws ClassNotFoundException
   */
  private void clearCache(Ignite ignite, String cacheName) throws ClassNotFoundException {
    logger.info(new StringBuilder("start clearCache...").append(cacheName).toString());

    IgniteCache<?, ?> cache = ignite.cache(cacheName);
    if (cache == null) {
      // Unlike destroyCache, the flag is set only when no cache exists, because a cleared cache
      // keeps its configuration.
      absentCache = true;
      logger.info(
          new StringBuilder(String.valueOf(cacheName)).append(" is absent. It will be created.").toString());
    } else {
      cache.clearAsync();
      logger.info(new StringBuilder(String.valueOf(cacheName)).append(" is cleared.").toString());
    }

    logger.info("end clearCache...");
  }

  /**
   * Ignite Cache를 생성한다.
   * 
   * @param ignite
   * @param cacheName
   * @throws ClassNotFoundException
   */
  private void createCache(Ignite ignite, String cacheName) throws ClassNotFoundException {
    logger.info("start createCache...");

    // split drops trailing empty strings, so the array is empty only when the setting holds
    // nothing but commas, such as ",,". An empty setting gives one empty element and passes the
    // check.
    String[] initCaches = INIT_CACHES.split(",");
    String[] baseCaches = BASE_CACHES.split(",");

    // not exists cache names
    if (initCaches.length == 0) {
      return;
    }

    CacheConfiguration<Object, Object> cacheCfg = ObzIgniteConfiguration.getDefaultCacheConfig();

    if ((cacheName != null) && (!cacheName.equals(""))) {
      // The trimmed name is used only inside this method. loadCsvData still receives the untrimmed
      // name from main.
      cacheName = cacheName.trim();
    }

    Class<?> keyClass;
    try {
      // The key class is looked up as POJO_PACKAGE + "." + cacheName + "Key". For example, package
      // a.b and cache Order give a.b.OrderKey. If that class is not found, keys are Long.
      keyClass =
          Class.forName(new StringBuilder(String.valueOf(POJO_PACKAGE)).append(".").append(cacheName).append("Key")
              .toString());
    } catch (ClassNotFoundException ex) {
      keyClass = Long.class;
    }
    // The value class, a.b.Order in the same example, has no fallback. If it is missing,
    // ClassNotFoundException propagates out of createCache.
    cacheCfg.setIndexedTypes(keyClass,
        Class.forName(new StringBuilder(String.valueOf(POJO_PACKAGE)).append(".").append(cacheName).toString()));
    cacheCfg.setName(cacheName);

    // A trimmed base cache name that matches here only writes a log line. The configuration is
    // left as it is.
    for (String baseCache : baseCaches) {
      if (baseCache.trim().equals(cacheName)) {
        logger.info(String.format("cache(%s) is set by the read only cache", cacheName));
      }
    }
    // If a cache with this name already exists, that cache is used and this configuration is not
    // applied.
    ignite.getOrCreateCache(cacheCfg);

    logger.info("end createCache...");
  }

  /**
   * CSV 데이터를 로드한다.
   * 
   * @param ignite
   * @param cacheName
   * @throws Exception
   */
  private void loadCsvData(Ignite ignite, String cacheName) throws Exception {
    logger.info("start loadCsvData...");

    // The name is compiled as a regular expression that must match the whole file name. The "."
    // therefore matches any single character.
    Pattern pattern = Pattern.compile(new StringBuilder(String.valueOf(cacheName)).append(".").append(CSV_EXT).toString());
    // listFiles returns null when CSV_DIR is not a readable directory. The order of the returned
    // files is not specified.
    File[] files =
        new File(CSV_DIR).listFiles((File candidate) -> pattern.matcher(candidate.getName())
            .matches());

    if (files == null) {
      logger.debug(new StringBuilder("Cannot find CSV files in ").append(CSV_DIR).toString());
    } else {
      logger.debug(String.format(new StringBuilder("%d files are found in ").append(CSV_DIR).toString(), files.length));
    }

    if (files == null || files.length == 0) {
      return;
    }

    // only the first matching file is loaded
    File file = files[0];
    long st = System.currentTimeMillis();
    logger.info(String.format("%s is loading...", file.getName()));
    
    ObzIgniteRecord record = new ObzIgniteRecord(cacheName);

    // Create a cache if not exist
    IgniteCache<?, ?> cache = ignite.cache(cacheName);
    // In main, createCache has already run, so this branch is taken only if no cache with this
    // name exists at this point.
    if (cache == null) {
      logger.info(String.format("cache(%s) is to be created...", cacheName));

      CacheConfiguration<Object, Object> cacheCfg =
          ObzIgniteConfiguration.getDefaultCacheConfig();
      cacheCfg.setIndexedTypes(record.getKeyClass(), record.getDataClass());
      cacheCfg.setName(cacheName);
      ignite.createCache(cacheCfg);
    }

    // The streamer buffers the entries and writes them to the cache in batches, so added rows may
    // not be visible until flush or close.
    IgniteDataStreamer<Object, Object> stmr = ignite.dataStreamer(cacheName);
    int i = 0;
    try ( BufferedReader reader = new BufferedReader(new FileReader(file))) {
      String line;
      // Both constructors are resolved once per file and reused for every line.
      Constructor<?> keyCons = getConstructorWithParameters(record.getKeyClass());
      Constructor<?> dataCons = getConstructorWithParameters(record.getDataClass());

      while ((line = reader.readLine()) != null) {
        // A limit of -1 keeps trailing empty fields, so "1,abc," yields three fields instead of
        // two.
        String[] data = line.split(DELIMITER, -1);

        Object[] dataArr = convertObjectTypes(data, dataCons.getParameterTypes());
        // An empty array means the line had fewer fields than the constructor has parameters. The
        // line is skipped and is not counted. A field that fails to parse throws instead, and the
        // load ends through the catch below.
        if (dataArr.length == 0) {
          logger.warn(String.format("wrong parsed data! line:%s, data:%s", line,
              Arrays.toString(data)));
          continue;
        }

        Object dataObj = dataCons.newInstance(dataArr);

        Object[] keyArr = convertObjectTypes(data, keyCons.getParameterTypes());
        if (keyArr.length == 0) {
          logger.warn(String.format("wrong parsed keys! line:%s, data:%s", line,
              Arrays.toString(data)));
          continue;
        }

        Object keyObj = keyCons.newInstance(keyArr);

        stmr.addData(keyObj, dataObj);

        i++;
        // Progress is logged once per million rows, for example at 1,000,000 and 2,000,000.
        if (i % 1000000 == 0)
          logger.info(String.format("%,10d data are loaded.", i));
      }

      // Wait for everything to finish.
      if (stmr != null) {
        // flush pushes the buffered entries to the cache before the streamer is released.
        stmr.flush();
        stmr.close();
      }

      logger.info(String.format("Done. record count: %d, elapsed: %,d ms", i,
          (System.currentTimeMillis() - st)));
    } catch (Exception e) {
      stmr.close();   // close() flushes the rows added so far
      // The exception is rethrown, so main's finally block still closes Ignite.
      throw e;
    }

    logger.info("end loadCsvData...");
  }

  /**
   * 생성자의 파라미터가 있는 생성자 들 중에 하나의 생성자를 반환한다.
   * 
   * @param clazz
   * @return
   */
  private static Constructor<?> getConstructorWithParameters(Class<?> clazz) {
    // Takes the first public constructor with at least one parameter, in the order returned by
    // getConstructors, which is not specified. Returns null if the class has no such constructor.
    Constructor<?> constructor = null;
    for (Constructor<?> con : clazz.getConstructors()) {
      if (con.getParameterTypes().length > 0) {
        constructor = con;
        break;
      }
    }
    return constructor;
  }

  /**
   * 생성자의 파라미터의 타입과 CSV 데이터가 일치하는 데이터를 얻어낸다.
   * 
   * @param dataList
   * @param typeClasses
   * @return
   */
  public static Object[] convertObjectTypes(String[] dataList, Class<?>[] typeClasses) {

    List<Object> objList = new ArrayList<Object>();

    // Fields beyond the parameter count are ignored. Too few fields logs an error and returns an
    // empty array, which the caller treats as a rejected line.
    if (dataList.length >= typeClasses.length) {
      for (int i = 0; i < typeClasses.length; i++) {
        Class<?> clazz = typeClasses[i];
        String data = dataList[i];

        // Only a leading quote triggers stripping. "abc" and "abc both become abc, while abc" is
        // left unchanged. Quotes do not protect a delimiter, because the line is split before this
        // step.
        if (data.startsWith("\"")) {
          data = data.substring(1);

          if (data.endsWith("\"")) {
            data = data.substring(0, data.length() - 1);
          }
        }

        // Types are matched by simple name, so only these boxed types are accepted. A primitive
        // parameter such as int has the simple name "int" and is rejected with
        // IllegalArgumentException. parseBoolean returns false for anything other than "true",
        // ignoring case.
        switch (clazz.getSimpleName()) {
          case "String":
            objList.add(data);
            break;
          case "Boolean":
            objList.add(Boolean.parseBoolean(data));
            break;
          case "Integer":
            objList.add(Integer.parseInt(data));
            break;
          case "Double":
            objList.add(Double.parseDouble(data));
            break;
          case "Long":
            objList.add(Long.parseLong(data));
            break;
          default:
            throw new IllegalArgumentException("Invalid argument type: " + clazz.getSimpleName());
        }
      }
    } else {
      logger.error(String.format(
          "Wrong data size, data size: %d, constructor params: %d, data: %s", dataList.length,
          typeClasses.length, Arrays.toString(dataList)));
    }

    return objList.toArray();
  }

}
