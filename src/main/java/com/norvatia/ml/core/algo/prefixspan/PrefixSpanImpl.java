/*
 * Mines frequent sequential patterns with Spark MLlib's PrefixSpan. createModel takes lines from
 * an in-memory list or, when that list is null, from a text file. It parses each line into an
 * ordered list of itemsets and runs PrefixSpan with the configured minimum support and maximum
 * pattern length. Every frequent sequence and its frequency is then collected into the query
 * result.
 */
package com.norvatia.ml.core.algo.prefixspan;

import com.norvatia.ml.algo.prefixspan.AlgorithmParameters;
import com.norvatia.ml.algo.prefixspan.PrefixSpanAlgo;
import com.norvatia.ml.algo.prefixspan.PrefixSpanQuery;
import com.norvatia.ml.algo.prefixspan.QueryResult;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.fpm.PrefixSpan;
import org.apache.spark.mllib.fpm.PrefixSpanModel;

/**
 * Serializable is needed because the anonymous Function in createModel holds a reference to this
 * instance, and Spark serializes that function when it ships the map task to executors.
 */
public class PrefixSpanImpl implements PrefixSpanAlgo, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public void createModel(PrefixSpanQuery query) throws MLException {

        AlgorithmParameters prefixSpanParams = query.getAlgorithmParams();
        if (prefixSpanParams == null) {
            prefixSpanParams = new AlgorithmParameters();
        }

        QueryResult prefixSpanResult = new QueryResult();

        String localTrainingDataPath = query.getTrainerParams().getTrainingDataPath();
        List<String> input = query.getTrainerParams().getInput();
        // read training data and create model
        JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

        JavaRDD<String> data = jsc.parallelize(input);
        // When no in-memory input is given, the lines come from the training data path instead.
        if (input == null) {
            data = jsc.textFile(localTrainingDataPath);
        }

        // The delimiter is final so the anonymous function can capture it; it is passed to
        // String.split, so it is read as a regular expression.
        final String delimiter = query.getTrainerParams().getDataProcessorObject().getDelimiter();
        JavaRDD<List<List<String>>> sequences = data.map(
                new Function<String, List<List<String>>>() {
                    @Override
                    public List<List<String>> call(String data) {
                        List<List<String>> sequence = new ArrayList<List<String>>();
                        // Parentheses mark itemsets: with delimiter "," the line "(a,b)(c)" splits
                        // into "", "a,b", "", "c", the empty pieces are skipped, and the sequence
                        // becomes [[a, b], [c]].
                        for (String val : data.split("[\\(\\)]")) {
                            List<String> itemset = new ArrayList<String>();
                            if (!val.isEmpty()) {
                                for (String str : val.split(delimiter)) {
                                    itemset.add(str);
                                }
                                sequence.add(itemset);
                            }

                        }
                        return sequence;
                    }
                }
        );

        Double minSupport = prefixSpanParams.getMinSupport();
        Integer maxPatternLength = prefixSpanParams.getMaxPatternLength();

        PrefixSpan prefixSpan = new PrefixSpan().setMinSupport(minSupport).setMaxPatternLength(maxPatternLength);
        PrefixSpanModel<String> model = prefixSpan.run(sequences);

        LinkedHashMap<List<List<String>>, Long> freqSequenceMap = new LinkedHashMap<List<List<String>>, Long>();
        // collect brings every frequent sequence to the driver; each sequence of itemsets is a map
        // key, and the map keeps the order in which they were collected.
        for (PrefixSpan.FreqSequence<String> freqSeq : model.freqSequences().toJavaRDD().collect()) {
            freqSequenceMap.put(freqSeq.javaSequence(), freqSeq.freq());
        }

        prefixSpanResult.setFreqSequenceMap(freqSequenceMap);
        query.setQueryResult(prefixSpanResult);
    }

}
