package com.eldelia.ignite.manage;

import com.eldelia.ignite.instance.ObzIgniteConfiguration;
import com.eldelia.kafka.rest.config.RestConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.ignite.Ignite;
import org.apache.ignite.configuration.CacheConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Ignite {@link Ignite} Cache와 관련된 처리를 수행한다.</b>
 * 
 *
 */
public class CacheHandler {

  private final static Logger logger = LoggerFactory.getLogger(CacheHandler.class);

  private static final String POJO_PACKAGE = RestConfig.getValue("gen.pojo.cache.package");
  private final static String BASE_CACHES = RestConfig.getValue("eldelia.initial.caches.base");
  /**
   * Names are split once, when the class loads, and each name is trimmed only when compared.
   */
  private final static String[] baseCaches = BASE_CACHES.split(",");

  /**
   * 캐시가 존재하는지 여부
   * 
   * @param ignite
   * @param cacheName
   * @return
   */
  public static boolean containCache(Ignite ignite, String cacheName) {
    // cacheName must not be null, or equals throws NullPointerException.
    Collection<String> cacheNames = ignite.cacheNames();

    boolean rs = false;

    for (String name : cacheNames) {
      if (cacheName.equals(name)) rs = true;
    }

    return rs;
  }

  /**
   * 캐시 리스트를 반환한다.
   * 
   * @param ignite
   * @return
   */
  public static Collection<String> getCacheList(Ignite ignite) {
    List<String> cacheNames = new ArrayList<String>();

    for (String cacheName : ignite.cacheNames()) {
      // A null cache name, or the literal "null", is reported as "default", so the returned names
      // may differ from the real ones.
      if (cacheName == null || cacheName.equals("null")) cacheName = "default";

      cacheNames.add(cacheName);
    }

    return cacheNames;
  }

  /**
   * Ignite 캐시를 생성한다. 존재한다면 기존의 캐시를 사용한다.
   * 
   * @param ignite
   * @param cacheName
   * @throws ClassNotFoundException
   */
  public static void createCache(Ignite ignite, String cacheName) throws ClassNotFoundException {
    if (logger.isInfoEnabled()) logger.info(new StringBuilder("start createCache. cacheName: ").append(cacheName).toString());

    // cache configuration
    CacheConfiguration<Object, Object> cacheCfg = ObzIgniteConfiguration.getDefaultCacheConfig();

    // A null cacheName is not trimmed; StringBuilder then appends it as the text "null".
    if ((cacheName != null) && (!cacheName.equals(""))) cacheName = cacheName.trim();

    // set indexed types of cache
    Class<?> keyClass;
    try {
      keyClass = Class.forName(new StringBuilder(String.valueOf(POJO_PACKAGE)).append(".").append(cacheName).append("Key")
          .toString());
    } catch (ClassNotFoundException ex) {
      keyClass = Long.class;
    }
    cacheCfg.setIndexedTypes(keyClass,
        Class.forName(new StringBuilder(String.valueOf(POJO_PACKAGE)).append(".").append(cacheName).toString()));
    cacheCfg.setName(cacheName);

    // set the cache for read only
    for (String baseCache : baseCaches) {
      if (baseCache.trim().equals(cacheName)) {
        // With copy-on-read off, values read from on-heap storage are returned without copying, so
        // callers must not mutate them.
        cacheCfg.setCopyOnRead(false);
        logger.info(String.format("cache(%s) is set by the read only cache", cacheName));
      }
    }

    // create the cache with configuration
    ignite.getOrCreateCache(cacheCfg);

    if (logger.isInfoEnabled()) logger.info(new StringBuilder("end createCache. cacheName: ").append(cacheName).toString());
  }

  /**
   * Ignite 캐쉬의 데이터를 모두 삭제한다.
   * 
   * @param ignite
   * @param cacheName
   */
  public static void clearCache(Ignite ignite, String cacheName) {
    // A missing cache is created here with the default configuration and no indexed types, then
    // cleared.
    ignite.getOrCreateCache(cacheName).clear();
  }

  /**
   * Ignite 캐시를 destroy 한다.
   * 
   * @param ignite
   * @param cacheName
   */
  public static void destroyCache(Ignite ignite, String cacheName) {
    long st = System.currentTimeMillis();

    ignite.destroyCache(cacheName);

    if (logger.isInfoEnabled()) logger.info(String.format("%s is destroyed. elapsed: %,d ms", cacheName, (System.currentTimeMillis() - st)));
  }

  /**
   * Ignite 캐시를 삭제한다.
   * 
   * @param ignite
   * @param cacheName
   */
  public static void deleteCache(Ignite ignite, String cacheName) {
    // A missing cache is created only to be destroyed.
    ignite.getOrCreateCache(cacheName).destroy();
  }

}
