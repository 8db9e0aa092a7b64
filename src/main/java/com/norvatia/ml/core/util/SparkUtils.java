/*
 * Creates one JavaSparkContext and SQLContext on the first getInstance and hands the same pair to
 * every caller until reinitiateInstance stops them.
 */
package com.norvatia.ml.core.util;

import com.norvatia.ml.util.MLException;

import org.apache.spark.SparkConf;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SQLContext;

/**
 * The one Spark context and SQL context of the application. The master is the system property
 * {@code norvatia.ml.spark.master}, else the environment variable {@code NORVATIA_ML_SPARK_MASTER},
 * else {@code local[2]}; the driver binds to this machine's loopback address unless
 * {@code spark.driver.host} is set.
 */
public class SparkUtils {

	public static final String MASTER_PROPERTY = "norvatia.ml.spark.master";
	public static final String MASTER_VARIABLE = "NORVATIA_ML_SPARK_MASTER";

	/**
	 * Guarded by the SparkUtils.class lock, which getInstance takes as a static synchronized
	 * method and reinitiateInstance takes explicitly.
	 */
	private static SparkUtils instance;

	private final JavaSparkContext sparkContext;
	private final SQLContext sqlContext;

	private SparkUtils() throws MLException {
		String master = System.getProperty(MASTER_PROPERTY);
		if (master == null || master.trim().isEmpty()) {
			master = System.getenv(MASTER_VARIABLE);
		}
		if (master == null || master.trim().isEmpty()) {
			master = "local[2]";
		}
		// The web UI and the console progress bar are turned off, and SQL shuffles use 4
		// partitions.
		SparkConf conf = new SparkConf().setAppName("norvatia-ml").setMaster(master)
				.set("spark.ui.enabled", "false").set("spark.ui.showConsoleProgress", "false")
				.set("spark.driver.host", System.getProperty("spark.driver.host", "127.0.0.1"))
				.set("spark.sql.shuffle.partitions", "4");
		try {
			sparkContext = new JavaSparkContext(conf);
		} catch (RuntimeException e) {
			throw new MLException("Unable to start Spark", e);
		}
		sqlContext = new SQLContext(sparkContext);
	}

	public static synchronized SparkUtils getInstance() throws MLException {
		if (instance == null) {
			instance = new SparkUtils();
		}
		return instance;
	}

	public JavaSparkContext getSparkContext() {
		return sparkContext;
	}

	public SQLContext getSQLContext() {
		return sqlContext;
	}

	/**
	 * Stops the running context; the next getInstance starts a new one.
	 */
	public void reinitiateInstance() throws MLException {
		synchronized (SparkUtils.class) {
			try {
				// Spark allows one running SparkContext per JVM, so the old one must stop before a
				// new instance can start. Callers that still hold this object keep a stopped
				// context.
				sparkContext.stop();
			} catch (RuntimeException e) {
				throw new MLException("Unable to stop the Spark context", e);
			} finally {
				// In finally, so that the next getInstance builds a fresh context even if stop
				// failed.
				instance = null;
			}
		}
	}
}
