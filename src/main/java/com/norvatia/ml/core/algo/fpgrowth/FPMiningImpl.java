/*
 * Mines frequent itemsets and association rules from an FPQuery's transactions with Spark MLlib's
 * FPGrowth, and stores the outcome back on that query. createModel reads lines from the query's
 * in-memory input, or from a text file when that input is null, and turns each line into a list of
 * distinct items. It then derives a minimum support and runs the model. Every frequent itemset,
 * and every rule that meets the minimum confidence, is collected to the driver in a QueryResult
 * set on the query.
 */
package com.norvatia.ml.core.algo.fpgrowth;

import com.norvatia.ml.algo.fpgrowth.AlgorithmParameters;
import com.norvatia.ml.algo.fpgrowth.FPMining;
import com.norvatia.ml.algo.fpgrowth.FPQuery;
import com.norvatia.ml.algo.fpgrowth.QueryResult;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Logger;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.fpm.AssociationRules;
import org.apache.spark.mllib.fpm.FPGrowth;
import org.apache.spark.mllib.fpm.FPGrowthModel;

/**
 * Must be Serializable because the anonymous Function in createModel holds a reference to this
 * instance, which Spark ships to executors with the task.
 */
public class FPMiningImpl implements FPMining, Serializable {

	private static final long serialVersionUID = 1L;
	static final Logger LOGGER = Logger.getLogger(FPMiningImpl.class.toString());

	@Override
	public void createModel(FPQuery query) throws MLException {

		AlgorithmParameters fpMiningParams = query.getAlgorithmParams();
		if (fpMiningParams == null) {
			// Missing parameters fall back to the defaults of a new AlgorithmParameters.
			fpMiningParams = new AlgorithmParameters();
		}
		QueryResult fpMiningResults = new QueryResult();

		String localTrainingDataPath = query.getTrainerParams().getTrainingDataPath();
		List<String> input = query.getTrainerParams().getInput();

		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();
		LOGGER.info("Loading the training data..");
		JavaRDD<String> data = jsc.parallelize(input);
		if (input == null) {
			data = jsc.textFile(localTrainingDataPath);
		}

		// Declared final so the anonymous Function can capture it.
		final String delimiter = query.getTrainerParams().getDataProcessorObject().getDelimiter();

		LOGGER.info("Preprocessing the training data..");
		JavaRDD<List<String>> transactions = data.map(new Function<String, List<String>>() {

			@Override
			public List<String> call(final String data) {
				// split treats the delimiter as a regex and drops trailing empty fields. A repeated
				// item is kept once, as FPGrowth rejects a transaction that repeats one.
				return new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(data.split(delimiter))));
			}
		});

		LOGGER.info("Loading algorithm parameters..");
		Double minConfidence = fpMiningParams.getMinConfidence();
		Integer minFrequency = fpMiningParams.getMinFrequency();
		Double minSupport;
		// A nonzero frequency overrides the given support as a fraction of input lines, e.g. 5 of
		// 200 lines gives 0.025; count() runs a separate Spark job.
		if (minFrequency == 0) {
			minSupport = fpMiningParams.getMinSupport();
		} else {
			minSupport = (double) minFrequency / data.count();
		}

		LOGGER.info("Algorithm started..");
		FPGrowth fpg = new FPGrowth().setMinSupport(minSupport);
		FPGrowthModel<String> model = fpg.run(transactions);

		LOGGER.info("Setting the results..");
		LinkedHashMap<String, Double> freqItemMap = new LinkedHashMap<String, Double>();
		for (FPGrowth.FreqItemset<String> itemset : model.freqItemsets().toJavaRDD().collect()) {
			// Keys are the item list's toString, such as "[a, b]", with the count stored as a
			// double.
			freqItemMap.put(itemset.javaItems().toString(), (double) itemset.freq());
		}
		fpMiningResults.setFreqItemMap(freqItemMap);

		LinkedHashMap<String, Double> associationRules = new LinkedHashMap<String, Double>();
		for (AssociationRules.Rule<String> rule : model.generateAssociationRules(minConfidence).toJavaRDD()
				.collect()) {
			// Keys read like "[a] => [b]" and map to that rule's confidence.
			associationRules.put(rule.javaAntecedent() + " => " + rule.javaConsequent(), rule.confidence());
		}
		fpMiningResults.setAssociationRules(associationRules);

		query.setQueryResult(fpMiningResults);

		LOGGER.info("Algorithm completed..\n");
	}
}
