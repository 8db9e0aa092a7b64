/*
 * Prepares text for Spark MLlib LDA, and either trains a topic model or builds document vectors
 * for an existing one. preprocess makes a one-column frame from the rows, then tokenizes,
 * lemmatizes, removes stop words, optionally forms bigrams, and adds term-count and IDF columns.
 * trainLDA feeds the IDF vectors to an online LDA optimizer. runLDA instead takes the term counts
 * and remaps their indices into the training vocabulary held in stringToLongMap. Each entry point
 * sets the static isTrain flag before calling preprocess, because the flag changes both lemma
 * filtering and the vectorizer arguments.
 */
package com.norvatia.ml.core.algo.clustering.lda;

import com.norvatia.ml.core.preprocess.Lemmatizer;
import com.norvatia.ml.core.preprocess.Preprocessor;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.mllib.clustering.LDA;
import org.apache.spark.mllib.clustering.LocalLDAModel;
import org.apache.spark.mllib.clustering.OnlineLDAOptimizer;
import org.apache.spark.mllib.linalg.SparseVector;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.Metadata;
import org.apache.spark.sql.types.StructField;
import org.apache.spark.sql.types.StructType;

import scala.Tuple2;

public class LDACore {

	/**
	 * Static, so it is shared by every instance and read by the row function inside preprocess.
	 */
	static boolean isTrain=true;
	/**
	 * Training term to index map; runLDA needs an entry for every current vocabulary term and
	 * sizes its vectors by this map's size.
	 */
	protected static Map<String,Long> stringToLongMap;
	protected int topicCount;
	protected int maxIterations;
	protected List<String> includeStopwords;
	protected List<String> excludeStopwords;
	protected boolean bigram =false;
	protected Preprocessor preprocessor;

	/**
	 * @param corpus rows holding the documents to train on
	 * @return LDAModel containing topics and terms
	 * @throws MLException 
	 */
	protected LocalLDAModel trainLDA(JavaRDD<Row> corpus) throws MLException {
		isTrain=true;

		DataFrame input = preprocess(corpus);

		JavaRDD<Vector> tfVec = input.select("idf",new String[]{}).toJavaRDD().map((Function<Row, Vector> & Serializable) row -> (Vector)row.get(0));
		// zipWithIndex yields (vector, position) pairs; swapping them gives the (document id,
		// vector) form that LDA.run takes.
		JavaPairRDD<Long, Vector> documents = JavaPairRDD.fromJavaRDD(tfVec.zipWithIndex().map((Function<Tuple2<Vector, Long>, Tuple2<Long, Vector>> & Serializable) pair -> pair.swap()));

		// For example, 20 iterations over 100 documents give 0.1 + 0.01 = 0.11, while a single
		// document gives 1.1, which the min caps at 1.0.
		double mbf = 2.0 / maxIterations + 1.0 / documents.count();
		OnlineLDAOptimizer onlineOptimizer = new OnlineLDAOptimizer().setMiniBatchFraction(Math.min(1.0, mbf));
		LDA local = new LDA().setOptimizer(onlineOptimizer)
				.setK(topicCount)
				.setMaxIterations(maxIterations)
				.setDocConcentration(-1)
				.setTopicConcentration(-1);
		return (LocalLDAModel) local.run(documents);

	}

	protected JavaPairRDD<Long, Vector> runLDA(JavaRDD<Row> corpus) throws MLException {
		isTrain=false;
		DataFrame input = preprocess(corpus);
		// maps the index in the current vocabulary to the index used at training time
		Map<Integer,Integer> properIndexMap=new HashMap<>();
		int vocabPos=0;
		// A vocabulary term missing from stringToLongMap makes get return null, so intValue
		// throws.
		for(String vocab: preprocessor.getVocabulary())
		{
			Integer previous=0;
			previous = stringToLongMap.get(vocab).intValue();
			properIndexMap.put(vocabPos++,previous);
		}

		List<Vector> termVectors=new ArrayList<>();
		for(Row v : input.select("tf", new String[]{}).collect())
		{
			SparseVector vector=(SparseVector) v.get(0);
			int[] indices=vector.indices();
			double[] values=vector.values();
			for(int ij=0;ij<values.length;ij++)
			{
				// Each local index becomes its training index; if local term 0 had training index
				// 37, its count moves to position 37.
				indices[ij]=properIndexMap.get(indices[ij]);
			}
			// Sizing by the training vocabulary makes every document vector match the dimension of
			// the trained model.
			Vector sv=Vectors.sparse(stringToLongMap.size(), indices, values);
			termVectors.add(sv);
		}

		JavaSparkContext jsc=SparkUtils.getInstance().getSparkContext();
		JavaRDD<Vector> tfVec =jsc.parallelize(termVectors);              

		JavaPairRDD<Long, Vector> documents = JavaPairRDD.fromJavaRDD(tfVec.zipWithIndex().map((Function<Tuple2<Vector, Long>, Tuple2<Long, Vector>> & Serializable) pair -> pair.swap()));

		return documents;
	}

	private DataFrame preprocess(JavaRDD<Row> corpus) throws MLException{
		DataFrame tfidf;
		SQLContext sqlContext = SparkUtils.getInstance().getSQLContext();

		StructType dataSchema = new StructType(new StructField[] {
				new StructField("data", DataTypes.StringType, false, Metadata.empty())});

		DataFrame sentenceDataFrame =  sqlContext.createDataFrame(corpus, dataSchema);
		DataFrame tokenizedDF =  preprocessor.setInputCol("data").tokenize("tokens", 4).doProcess(sentenceDataFrame);
		StructType lemmaSchema = new StructType(new StructField[] {
				new StructField("lemma", DataTypes.createArrayType(DataTypes.StringType), false, Metadata.empty())});

		DataFrame lemmaDF = sqlContext.createDataFrame(tokenizedDF.select("tokens", new String[] {})
				.toJavaRDD().map(new Function<Row, Row>() {

					@Override
					public Row call(Row r) {
								List<String> tokens=r.getList(0);
								return RowFactory.create(doLemma(tokens));
					}
					  /**
					  * 
					  * @param tokens the tokens of one document
					  * @return the lemmas of the tokens, skipping short ones and, outside training, unknown ones
					  */
					private Object doLemma(List<String> tokens) {
						List<String> lemmaTokens=new ArrayList<>();
						for (String token : tokens) {
							String lemma=Lemmatizer.getInstance().getLemma(token);
							// Lemmas under four characters are always dropped, and outside
							// training any lemma not in the training vocabulary is dropped as
							// well.
							if((!isTrain && !stringToLongMap.containsKey(lemma)) || lemma.length()<4)
								continue;
							lemmaTokens.add(lemma);
						}
						return lemmaTokens;
					}

				}), lemmaSchema);

		DataFrame tokens=  preprocessor.setInputCol("lemma").removeStopWord("filtered", includeStopwords, excludeStopwords).doProcess(lemmaDF);
		DataFrame features;
		StructType featuresSchema = new StructType(new StructField[] {
				new StructField("features", DataTypes.createArrayType(DataTypes.StringType), false, Metadata.empty())});
		if(bigram)
		{
			DataFrame ngramDF= preprocessor.setInputCol("filtered").ngramTransformer("bigram").doProcess(tokens);
			features =sqlContext.createDataFrame(ngramDF.select("bigram", new String[] {}).javaRDD(), featuresSchema);
		}
		else
		{
			features =sqlContext.createDataFrame(tokens.select("filtered", new String[] {}).javaRDD(), featuresSchema);
		}

		// The two branches differ only in the extra arguments passed to countVectorize during
		// training.
		if(isTrain)
			tfidf= preprocessor.setInputCol("features").countVectorize("tf", features, 5, 1).idf("idf").doProcess(features);
		else
			tfidf= preprocessor.setInputCol("features").countVectorize("tf", features).idf("idf").doProcess(features); 

		return tfidf; 
	}
}
