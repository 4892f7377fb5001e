/*
 * Runs the first load of Ignite caches from configured settings. main gets the Ignite instance and
 * first creates every cache named in the initial-caches setting. It then loads each CSV file from
 * the configured directory into the cache named by the file's base name, and closes the instance
 * in a finally block even if either step fails. Each line is parsed into key and data objects
 * through public constructors of the record classes and streamed in; a row with too few columns is
 * logged and skipped instead of failing the load. All settings are read once from RestConfig when
 * the class loads.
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

public class ObzInitialLoader {
    private static final Logger logger = LoggerFactory.getLogger(ObzInitialLoader.class);

    private static final  String POJO_PACKAGE   = RestConfig.getValue("gen.pojo.cache.package");
    private static final  String CSV_DIR      	= RestConfig.getValue("rest.loader.csv.dir");
    private static final  String INIT_CACHES    = RestConfig.getValue("eldelia.initial.caches");
    private static final  String DELIMITER      = RestConfig.getValue("rest.loader.csv.delimiter");
    private static final  String CSV_EXT        = RestConfig.getValue("rest.loader.csv.extension");

    /**
     * Comma-separated cache names that createCache only reports in the log as read-only; nothing
     * else in this class uses them.
     */
    private static final  String BASE_CACHES    = RestConfig.getValue("eldelia.initial.caches.base");


    public static void main( String ... args ) throws Throwable {
        logger.info("start initial loading...");

        Ignite ignite = ObzIgniteInstance.getIgniteInstance();

        try {
            ObzInitialLoader loader = new ObzInitialLoader();
            loader.createCache(ignite);

            loader.loadCsvData(ignite);
        } finally {
            ignite.close();
        }
    }

    /**
     * create caches listed in 'eldelia.initial.caches'
     *
     * @param ignite
     * @throws ClassNotFoundException
     */
    private void createCache( Ignite ignite ) throws ClassNotFoundException {
        logger.debug("start createCache...");

        String[] initCaches = INIT_CACHES.split(",");
        String[] baseCaches = BASE_CACHES.split(",");
        // An empty setting splits into one empty string rather than an empty array, so the isEmpty
        // test is what detects that no caches are configured.
        if( initCaches.length == 0 || initCaches[0].isEmpty() )   return;

        Class keyClass;

        // One configuration object is created once, and its name and indexed types are overwritten
        // on each pass before getOrCreateCache.
        CacheConfiguration<Object, Object> cacheCfg = ObzIgniteConfiguration.getDefaultCacheConfig();

        for( String cacheName : initCaches ) {
            // Trimming lets entries carry spaces, so "A, B" still gives "B" for the second name.
            if( cacheName != null && !cacheName.equals("") )
                cacheName = cacheName.trim();

            // fall back to a Long key when no key POJO class exists
            try {
                // The key class is POJO_PACKAGE.<name>Key when that class exists, otherwise Long.
                // The data class POJO_PACKAGE.<name> has no fallback, so if it is missing,
                // ClassNotFoundException stops the remaining caches.
                keyClass = Class.forName(POJO_PACKAGE + "." + cacheName + "Key");
            } catch (ClassNotFoundException ex) {
                keyClass = Long.class;
            }

            cacheCfg.setIndexedTypes( keyClass, Class.forName(POJO_PACKAGE + "." + cacheName) );
            cacheCfg.setName(cacheName);
            // report caches listed as base (read only) caches
            for( String baseCache : baseCaches ) {
                if( baseCache.trim().equals(cacheName) )
                    logger.info(String.format("cache(%s) is set by the read only cache", cacheName));
            }

            // getOrCreateCache leaves an existing cache in place, so a rerun does not fail on
            // caches that are already there.
            IgniteCache cache = ignite.getOrCreateCache(cacheCfg);
            logger.info("cacheName: " + cache.getName() );
        }

        logger.debug("end createCache...");
    }

    /**
     * Public entry for callers that hold no Ignite reference; unlike main, it neither creates the
     * configured caches first nor closes the instance.
     */
    public void loadCsvData() throws Exception {
        Ignite ignite = ObzIgniteInstance.getIgniteInstance();

        loadCsvData(ignite);
    }

    /**
     * loading CSV data to ignite cache
     *
     * @throws Exception
     */
    private void loadCsvData(Ignite ignite) throws Exception {
        logger.info("start loadCsvData...");

        // Only names with at least one character, a dot and then the configured extension match:
        // with extension "csv", "a.csv" matches, but ".csv" and "a.csv.bak" do not. The extension
        // is inserted as regular expression text.
        Pattern pattern = Pattern.compile(".+\\." + CSV_EXT);
        // listFiles returns null when the directory does not exist or cannot be read; the else
        // branch reports that case.
        File[] files = new File(CSV_DIR).listFiles(file -> pattern.matcher(file.getName()).matches());
        if (files != null) {
            logger.debug(String.format("%d files are found in " + CSV_DIR, files.length));

            for ( File file : files ) {
                long st = System.currentTimeMillis();

                logger.info(String.format("%s is loading...", file.getName()));
                String cacheName = file.getName().substring(0, file.getName().lastIndexOf('.'));

                ObzIgniteRecord record = new ObzIgniteRecord(cacheName);

                // create cache if not exist
                IgniteCache<Object, Object> cache = ignite.<Object, Object>cache(cacheName);
                if (cache == null) {
                    logger.info(String.format("cache(%s) is to be created...", cacheName));

                    CacheConfiguration<Object, Object> cacheCfg = ObzIgniteConfiguration.getDefaultCacheConfig();

                    cacheCfg.setIndexedTypes(record.getKeyClass(), record.getDataClass());
                    cacheCfg.setName(cacheName);
                    ignite.createCache(cacheCfg);
                }

                IgniteDataStreamer<Object, Object> stmr = ignite.dataStreamer(cacheName);

                String line;
                int count = 0;
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    Constructor dataCons = null;
                    // Both constructors are the first public constructors with at least one
                    // parameter; unlike BulkDataLoader, the data constructor is not chosen by the
                    // row's column count.
                    Constructor keyCons = getConstructorWithParameters(record.getKeyClass());

                    while ((line = reader.readLine()) != null) {
                        String[] data = line.split(DELIMITER, -1);      //with trailing empty strings

                        // get data constructor
                        if (dataCons == null)
                            dataCons = getConstructorWithParameters(record.getDataClass());

                        // create data
                        Object[] data_params = convertObjectTypes(data, dataCons.getParameterTypes());
                        // convertObjectTypes returns an empty array when the row has fewer columns
                        // than the constructor has parameters, so the row is logged and skipped;
                        // the key check below does the same for the key constructor.
                        if (data_params.length == 0) {
                            logger.warn(String.format("wrong parsed data! line:%s, data:%s", line, Arrays.toString(data)));
                            continue;
                        }
                        Object dataObj = dataCons.newInstance( data_params );
                        // create key
                        Object[] key_params = convertObjectTypes(data, keyCons.getParameterTypes());
                        if (key_params.length == 0) {
                            logger.warn(String.format("wrong parsed keys! line:%s, data:%s", line, Arrays.toString(data)));
                            continue;
                        }
                        Object keyObj = keyCons.newInstance( key_params );

                        if( logger.isDebugEnabled() )
                            logger.debug(String.format("key:%s, data:%s", keyObj.toString(), dataObj.toString()));

                        stmr.addData(keyObj, dataObj);
                        count++;
                        // Logs progress every 100,000 rows added, e.g. at 100,000 and 200,000.
                        if( count % 100000 == 0 ) {
                            logger.info(String.format("%,10d data are loaded...", count));
                        }

                    }
                } catch (Exception e) {
                    stmr.close();   // close() flushes the rows added so far
                    // Rethrowing stops the remaining files; when called from main, its finally
                    // still closes the instance.
                    throw e;
                }

                Thread.sleep(15000);

                if (stmr != null) {
                    stmr.flush();
                    stmr.close();
                }

                logger.info(String.format("Done. record count: %d, elapsed: %,d ms", count, System.currentTimeMillis() - st));
            }
        } else {
            logger.warn("Cannot find CSV files in " + CSV_DIR);
        }
        logger.debug("end loadCsvData...");
}

    /**
     * Returns null when the class has only a no-argument public constructor or no public
     * constructor at all.
     */
    private static Constructor getConstructorWithParameters(Class clazz) {
        Constructor constructor = null;
        for( Constructor con : clazz.getConstructors() )
            if( con.getParameterTypes().length > 0 ) {
                constructor = con;
                break;
            }

        return constructor;
    }


    /**
     * convert string array values to object array by class type
     *
     * @param dataList
     * @param typeClasses
     * @return
     */
    public static Object[] convertObjectTypes(String[] dataList, Class[] typeClasses) {
        List<Object> objList = new ArrayList<>();

        // A short row yields an empty array instead of an exception, which the caller treats as a
        // skip signal; columns beyond the parameter count are ignored.
        if (dataList.length >= typeClasses.length) {
            String data;
            Class clazz;
            for (int i = 0; i < typeClasses.length; i++) {
                clazz = typeClasses[i];
                data = dataList[i];

                // strip surrounding quotes from quoted values
                if( data.startsWith("\"") ) {
                    // The leading quote mark is removed, then a trailing one if present: "abc"
                    // with its surrounding quote marks becomes abc, and "abc with only a leading
                    // quote also becomes abc.
                    data = data.substring(1);
                    if( data.endsWith("\"") )
                        data = data.substring(0, data.length()-1);
                }

                // Dispatch is by simple class name, so primitive parameters such as int throw in
                // the default branch. The numeric parses throw NumberFormatException on empty or
                // malformed text; nothing here catches it, so the load of the current file ends.
                switch (clazz.getSimpleName()) {
                    case "String":
                        objList.add(data);
                        break;
                    case "Integer":
                        objList.add(Integer.parseInt(data));
                        break;
                    case "Long":
                        objList.add(Long.parseLong(data));
                        break;
                    case "Double":
                        objList.add(Double.parseDouble(data));
                        break;
                    case "Boolean":
                        objList.add(Boolean.parseBoolean(data));
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid argument type: " + clazz.getSimpleName());
                }
            }
        } else {
            logger.error(String.format("Wrong data size, data size: %d, constructor params: %d, data: %s", dataList.length, typeClasses.length, Arrays.toString(dataList)));
        }
        return objList.toArray();
    }
}
