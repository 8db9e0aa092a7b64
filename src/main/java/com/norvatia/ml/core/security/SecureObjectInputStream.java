package com.norvatia.ml.core.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * 
 * This class is a secure implementation of the {@code java.io.ObjectInputStream} class that can be
 * used instead of ObjectInputStream when whitelisting of objects is needed.
 * This class is used for strengthening the security of deserialization process.
 * This implementation uses whitelisting of classes based on fully qualified name.
 * Whenever we need to whitelist classes as part of deserialization,
 * we need to add that class entry as string into WHITE_LIST_OBJECTS array.
 * 
 * @see ObjectInputStream
 * @see ObjectStreamClass
 */
public class SecureObjectInputStream 
	extends ObjectInputStream {

	/**
	 * This String array stores the fully qualified names of Java libraries,
	 * User created classes and Classes from external libraries which needs to
	 * be added in order to white list them. 
	 * 
	 * For Implementing whitelisting , class entry as string into 
	 * WHITE_LIST_OBJECTS array is needed.
	 */
	private static final String[] WHITE_LIST_OBJECTS = {
			
			//Java Util classes
			"java.util.Properties",
			"java.util.ArrayList",
			"java.math.BigInteger",
			"java.util.Map",
			"java.util.List",
			"java.util.HashMap",
			"java.util.Hashtable",
			"java.util.LinkedHashMap",
			"java.util.TreeMap",
			"java.util.TreeSet",
								
			//Spark and model classes
			"org.apache.spark.mllib.linalg.Matrix",
			"org.apache.spark.mllib.linalg.DenseMatrix",
			"org.apache.spark.mllib.linalg.DenseVector",
			"org.apache.spark.mllib.classification.NaiveBayesModel",
			"org.apache.spark.mllib.classification.SVMModel",
			"org.apache.spark.mllib.regression.GeneralizedLinearModel",
			"com.norvatia.ml.algo.clustering.lda.topicmodeling.TMModelDetails",
			"com.norvatia.ml.algo.wordprediction.model.currentword.WordFrequencyMap",
			"com.norvatia.ml.algo.wordprediction.model.currentword.CWPModel",
			"com.norvatia.ml.algo.wordprediction.model.currentword.SegmentTree",
			"com.norvatia.ml.algo.wordprediction.model.nextword.SuccinctTrie",
			"com.norvatia.ml.algo.wordprediction.model.nextword.Trie",
			"com.norvatia.ml.algo.wordprediction.model.nextword.WordMap",
			"com.norvatia.ml.algo.wordprediction.model.nextword.TrieNode",
			"com.norvatia.ml.sequencemining.markovchain.model.WordHistogram",
			"com.norvatia.ml.sequencemining.markovchain.model.CorrelationEntry",
			"com.norvatia.ml.sequencemining.markovchain.model.CorrelatedGroups",
			"com.norvatia.ml.sequencemining.markovchain.model.MarkovChainModel",			
			"com.norvatia.ml.core.algo.classification.emailzoner.EmailZonerData",
			"com.norvatia.ml.algo.classification.naivebayes.AlgorithmParameters",
			"com.norvatia.ml.core.algo.classification.doc2vec.Doc2VecModelDetails",
			"com.norvatia.ml.algo.anomalydetection.matrixsketching.SketchMatrix",
			"com.norvatia.ml.algo.anomalydetection.matrixsketching.StreamingAnomalyDetector$MatrixSketchingType",
			"com.norvatia.ml.core.algo.recommendation.agentpredictor.AgentRatingModel",
			"com.norvatia.ml.lime.LimeTabularTrainerObjects",
			
			//Apache Commons, Spark and Scala classes
			"org.apache.commons.math3.linear.RealMatrix",
			"org.apache.commons.math3.linear.Array2DRowRealMatrix",
			"org.apache.spark.api.java.JavaUtils$SerializableMapWrapper",
			"scala.collection.mutable.HashMap",
			"scala.collection.immutable.Map$Map2",
			"scala.collection.immutable.Map$Map4",
			"scala.collection.immutable.Map$Map1",
			"scala.collection.immutable.Map$Map3",
			"scala.collection.immutable.HashMap$SerializationProxy",
			"scala.Option",
			"scala.Some",
			"scala.None$",
			"scala.Tuple2",
			
			
			//Java-Lang classes
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Double",
			"java.lang.Long",
			"java.lang.Enum",
			
			//Arrays
			"[I",
			"[[D",
			"[D",
			"[Ljava.lang.String;",
			"[[Ljava.lang.Double;",
			"[Ljava.lang.Double;"
	};

	/**
	 * -1 turns the count check in resolveClass off. Nothing here sets any other value, so only the
	 * name match decides.
	 */
	private static int maxLinkedObjects = -1;

	/**
	 * This constructor is for subclasses that do their own reading. The JDK permission check in
	 * the superclass constructor can throw SecurityException here.
	 */
	protected SecureObjectInputStream() 
		throws IOException, SecurityException {
	}

	public SecureObjectInputStream(InputStream in) 
		throws IOException {
		super(in);
	}

	/**
	 * 
	 * Overridden resolveClass method on which secure resolution 
	 * of classes will be implemented.
	 * 
	 * This flow controls the deserialization process by checking for validity
	 * of classes which are considered safe and available in {@code WHITE_LIST_OBJECTS} array.
	 * 
	 * If a class is not present in WHITE_LIST_OBJECTS array , a {@code IOException} is thrown.
	 * 
	 * @throws {@code ClassNotFoundException}
	 * @throws {@code IOException} - In case a classed is not present in
	 * {@code WHITE_LIST_OBJECTS} array or if the serialization
	 * related I/O error has occurred.
	 * 
	 * @param desc stream class description of the Object to deserialize.
	 * 
	 * @return {@code Class} object
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) 
		throws IOException, ClassNotFoundException {
		
		// This runs once for each class descriptor in the stream, superclasses included. A listed
		// class whose serializable parent is not listed is still refused, which is why
		// java.lang.Number and java.lang.Enum are listed next to Integer and the enum type.
		String qualifiedClassName = desc.getName();
		boolean isAllowed = false;
		int i = 0;
		
		for (String name : WHITE_LIST_OBJECTS){
			// The match is exact and case-sensitive, with no prefix or package wildcard. Array
			// classes arrive under JVM descriptor names, such as "[[D" for double[][] and
			// "[Ljava.lang.String;" for String[].
			if (name.equals(qualifiedClassName)){
				isAllowed = true;
				break;
			} else if (maxLinkedObjects != -1 && 
					++i > maxLinkedObjects){
				// This is reached only when maxLinkedObjects is not -1. In that case i counts
				// whitelist entries compared without a match.
				throw new IOException("Maximum Linked objects reached");
			}
		}
		if (isAllowed){
			// The class is loaded only after its name has passed, so an unlisted name fails before
			// any lookup by name.
			return super.resolveClass(desc);
		}else{			
			throw new IOException("Deserialization Process restricted on class name :---:" 
					+ qualifiedClassName + ":---:");
		}
	}
}
