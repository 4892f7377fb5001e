/*
 * Moves rows between delimited text files and Ignite caches, using reflection on the record
 * classes that ObzIgniteRecord resolves from a cache name. Loading takes each file's base name as
 * the cache name and creates that cache if it is missing, with the record's key and data classes
 * as indexed types. Each line then becomes a key object and a data object, built by passing
 * type-converted columns by position to public constructors, and the pairs are streamed through an
 * IgniteDataStreamer. Unloading walks a cache and writes the declared fields of each value as one
 * delimited line. convertObjectTypes and convertObjectToString convert single columns in each
 * direction for String, Integer, Long, Double and Boolean.
 */
package com.eldelia.ignite.loader;

import com.eldelia.ignite.instance.ObzIgniteConfiguration;
import com.eldelia.ignite.instance.ObzIgniteInstance;
import com.eldelia.ignite.record.ObzIgniteRecord;
import com.eldelia.kafka.rest.config.RestConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;

import javax.cache.Cache;

import org.apache.ignite.Ignite;
import org.apache.ignite.IgniteCache;
import org.apache.ignite.IgniteDataStreamer;
import org.apache.ignite.configuration.CacheConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkDataLoader {
    private static final Logger logger = LoggerFactory.getLogger(BulkDataLoader.class);

    /**
     * Read once from configuration when the class loads; String.split treats it as a regular
     * expression, while StringJoiner in createDataString inserts it literally.
     */
    private static final String DELIMITER = RestConfig.getValue("rest.loader.csv.delimiter");

    /**
     * load data from csv files to ignite caches
     *
     * @param dataFileList
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    public static void loadDataFiles(File[] dataFileList)
            throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, InvocationTargetException {

        // Files load one at a time in array order, and the first exception ends the loop, so later
        // files are not loaded.
        for (File file : dataFileList) {
            // load data file to ignite cache
            if (logger.isInfoEnabled())
                logger.info("load data file. " + file);

            loadDataFile(file);
        }
    }

    /**
     * load data from csv file
     * @param file
     * @throws ClassNotFoundException
     * @throws IOException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    public static void loadDataFile(File file)
            throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, InvocationTargetException {
        long s = System.currentTimeMillis();

        Ignite ignite = ObzIgniteInstance.getIgniteInstance();
        String fileName = file.getName();
        // Strips the last extension: "Orders.csv" gives cache "Orders"; a name with no dot makes
        // lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
        String cacheName = fileName.substring( 0, fileName.lastIndexOf('.') );     // cacheName == file name

        ObzIgniteRecord record = new ObzIgniteRecord(cacheName);       // cacheName == recordName

        // create cache if not exist
        IgniteCache<Object, Object> cache = ignite.<Object, Object>cache(cacheName);
        // Ignite.cache returns null when no cache of that name exists, and only then is the cache
        // created from the default configuration, with the record's key and data classes
        // registered as indexed types.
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
            // Chosen lazily from the first row: the first public constructor with at least as many
            // parameters as that row has columns. It is then reused for every later row, so each
            // row needs at least as many columns as that constructor has parameters, or
            // convertObjectTypes indexes past the array.
            Constructor dataCons = null;
            // The first public constructor with at least one parameter, filled from the leading
            // columns of the same row; for a key class taking (Integer) and the row "7,abc,3.5",
            // the key is built from 7.
            Constructor keyCons = getConstructorWithParameters(record.getKeyClass());

            while ((line = reader.readLine()) != null) {
                // The limit of -1 keeps trailing empty fields, so "a,b,," yields four columns
                // rather than two, and column positions stay aligned with constructor parameters.
                String[] data = line.split(DELIMITER, -1);      //with trailing empty strings

                // get data constructor
                if (dataCons == null)
                    dataCons = getConstructorWithParameters(record.getDataClass(), data.length);

                // create data
                Object dataObj = dataCons.newInstance(convertObjectTypes(data, dataCons.getParameterTypes()));

                // create key
                Object keyObj = keyCons.newInstance(convertObjectTypes(data, keyCons.getParameterTypes()));
                // addData buffers the pair and entries reach the cache in batches; the flush and
                // close below push out the last partial batch.
                stmr.addData(keyObj, dataObj);
                count++;
            }
        } catch (Exception e) {
            stmr.close();   // close() flushes the rows added so far
            throw e;
        }

        logger.info(String.format("Data loading is completed in %s, count: %d, elapsed: %,d ms", cacheName, count, (System.currentTimeMillis() - s)));

        if (stmr != null) {
            // Pushes any still-buffered rows into the cache before close releases the streamer.
            stmr.flush();
            stmr.close();
        }
    }

    /**
     * unload data from cache to csv file
     *
     * @param cacheName
     * @param filename
     */
    public static void unloadCacheData(String cacheName, String filename) throws ClassNotFoundException, IOException {
        if (logger.isDebugEnabled())
            logger.debug("start unloadCacheData...");

        long st = System.currentTimeMillis();
        IgniteCache<Object, Object> cache = ObzIgniteInstance.getIgniteCache(cacheName);
        ObzIgniteRecord record = new ObzIgniteRecord(cacheName);

        // Making the path absolute keeps getParent non-null even for a bare name such as
        // "out.csv", and missing directories are created before the writer opens.
        Path path = Paths.get(filename).toAbsolutePath();
        if (Files.notExists(path.getParent()))
            Files.createDirectories(path.getParent());
        // With no open options, newBufferedWriter creates the file or truncates an existing one.
        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            Iterator<Cache.Entry<Object, Object>> iterator = cache.iterator();
            Cache.Entry<Object, Object> entry;
            while (iterator.hasNext()) {
                entry = iterator.next();
                // Only values are written, never keys, so a reload has to rebuild each key from
                // the leading columns of the value's line.
                writer.write(createDataString(entry.getValue(), record.getDataClass()));

                // A newline goes only between rows, so the file has no trailing line break, and an
                // empty cache yields an empty file.
                if (iterator.hasNext())
                    writer.newLine();
            }
        } catch (IOException e) {
            logger.error("error in unload cache data. cache: " + cacheName, e);
            throw e;
        }

        if (logger.isInfoEnabled())
            logger.info(String.format("end unloadCacheData. file: %s, elapsed: %,d ms", filename, System.currentTimeMillis() - st));
    }

    /**
     * create data string from data object
     *
     * @param data
     * @return
     */
    public static String createDataString(Object data, Class clazz) {
        // Fields come from the runtime class of the value, in the order getDeclaredFields returns
        // them, which the platform does not specify; setAccessible lets private fields be read.
        Field[] fields = data.getClass().getDeclaredFields();

        StringJoiner joiner = new StringJoiner( DELIMITER );

        for (Field f : fields) {
            f.setAccessible(true);
            if (f.getName().equals("serialVersionUID"))
                continue;

            try {
                joiner.add(convertObjectToString(f.get(data)));
            } catch (IllegalAccessException e) {
                // An unreadable field still fills its slot with an empty column, so later columns
                // keep their positions. An IllegalArgumentException from convertObjectToString is
                // not caught here and propagates.
                joiner.add("");
                logger.error("error in createDataString::joiner.add(convertObjectToString(f.get(data)))  : ", e);
            }
        }

        return joiner.toString();
    }

    private static Constructor getConstructorWithParameters(Class clazz) {
        return getConstructorWithParameters(clazz, 1);
    }

    /**
     * Returns the first public constructor with at least param_count parameters, in the order
     * getConstructors returns them (an order the platform does not specify), or null if none
     * qualifies.
     */
    private static Constructor getConstructorWithParameters(Class clazz, int param_count) {
        Constructor constructor = null;
        for( Constructor con : clazz.getConstructors() )
            if( con.getParameterTypes().length >= param_count ) {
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
            // Converts column i to parameter type i by simple class name: for types (Integer,
            // String, Double) and columns ["7","abc","3.5"] the result is [7, "abc", 3.5]. Extra
            // columns are ignored. Empty or non-numeric text throws NumberFormatException for the
            // numeric types, Boolean gives true only for "true" in any case, and primitive types
            // such as int fall to the default branch and throw.
            List<Object> objList = new ArrayList<>();

            String data;
            Class clazz;
            for (int i = 0; i < typeClasses.length; i++) {
                clazz = typeClasses[i];
                data = dataList[i];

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
            return objList.toArray();
        }

        /**
         * convert generic Object to String
         *
         * @param o
         * @return
         */
        public static String convertObjectToString(Object o) {
            // The reverse of convertObjectTypes for the same five types: null becomes an empty
            // column, and any other type throws.
            if (o == null)
                return "";

            if (o instanceof String)
                return (String) o;

            if (o instanceof Integer)
                return String.valueOf(o);

            if (o instanceof Double)
                return String.valueOf(o);

            if (o instanceof Long)
                return String.valueOf(o);

            if (o instanceof Boolean)
                return String.valueOf(o);

            throw new IllegalArgumentException("Unsupported object type: " + o.toString());
        }

    }
