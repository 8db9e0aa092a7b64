/*
 * Trains and runs a binary linear SVM that labels each text record the Preprocessor extracts from
 * an email. Training assembles every frame column into one vector and indexes it with a Spark
 * VectorIndexer. It expands the category indices into 0/1 entries named "column_category", writes
 * those rows to a temporary CSV, reads them back as labeled points and fits SVMWithSGD, with the
 * frame's last column as the class. The category maps and entry layout are saved beside the model
 * so querying can rebuild vectors with the same positions. The function fields share the instance
 * field columnSize, so createModel sets it before any of them runs.
 */
package com.norvatia.ml.core.algo.classification.emailzoner;

import com.norvatia.ml.algo.classification.emailzoner.AlgorithmParameters;
import com.norvatia.ml.algo.classification.emailzoner.EZCQuery;
import com.norvatia.ml.algo.classification.emailzoner.EZCTrainer;
import com.norvatia.ml.algo.classification.emailzoner.EmailZoneClassifier;
import com.norvatia.ml.algo.classification.emailzoner.EmailZonerResult;
import com.norvatia.ml.algo.classification.emailzoner.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.cache.LRUCacheAccessor;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.Preprocessor;
import com.norvatia.ml.core.preprocess.HTMLFinder;
import com.norvatia.ml.core.preprocess.HTMLParser;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.ml.feature.VectorAssembler;
import org.apache.spark.ml.feature.VectorIndexer;
import org.apache.spark.ml.feature.VectorIndexerModel;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.classification.SVMWithSGD;
import org.apache.spark.mllib.linalg.DenseVector;
import org.apache.spark.mllib.linalg.SparseVector;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;

public class EmailZoneClassifierImpl implements EmailZoneClassifier, Serializable{
	/**
	 * Per instance, so models trained at the same time keep their own. createModel sets it, and
	 * aggregateFunctions and transformToBinary read it.
	 */
	public int columnSize = 0;
	
	@Override
	public void createModel(EZCTrainer<?> trainer) throws MLException {
		
		// Missing algorithm parameters fall back to a fresh AlgorithmParameters, whose defaults
		// then decide iterations, regularization, step size and the category limit.
		AlgorithmParameters ezcParams  = trainer.getAlgorithmParams();
		if(ezcParams == null){
			ezcParams = new AlgorithmParameters();
		}
		
		DataFrame dataFrame = (DataFrame) trainer.getTrainerParams().getDataProcessorObject().getDataObject().getDataFrame();
		// Set before the pipeline runs, because aggregateFunctions treats column columnSize-1 as
		// the class and transformToBinary sizes its row arrays with it.
		columnSize = dataFrame.columns().length;
		
		Integer maximumCategory = ezcParams.getMaximumCategory();
		int numIteration = ezcParams.getNumIterations();
		double regParam = ezcParams.getRegParam();
		double stepSize =ezcParams.getStepSize();

		String binaryFeaturePath = trainer.getModelDetails().getModelPath()+File.separator+"binaryFeature.csv";
		// The chain runs in order and fills one details object: indexing builds the category maps
		// and entry layout, the binary step writes the 0/1 CSV, and the last step reads it back as
		// labeled points.
		EmailZoneClassifierDetails  ezcDetails = transformToNominal.apply(binaryFeaturePath,maximumCategory).andThen(transformToBinary).andThen(createTrainerData).apply(dataFrame);
		JavaRDD<LabeledPoint> trainerData = ezcDetails.getTrainerData();
		trainerData.cache();
		
		SVMWithSGD svm = new SVMWithSGD();
		svm.setIntercept(true);
		
		svm.optimizer().
		   setNumIterations(numIteration).
		   setRegParam(regParam).
		   setStepSize(stepSize);

		SVMModel svmModel = svm.run(trainerData.rdd());
		
		String ezDataPath = trainer.getModelDetails().getModelPath()+File.separator+Utils.Filename.ALGORITHM_DETAILS.getName();
		// The maps and entry layout are stored beside the model, since runModel needs them to
		// build query vectors in the same positions.
		CoreUtils.writeObjectIntoDisk(ezcDetails.getEzData(), ezDataPath);
		
		String modelPath = trainer.getModelDetails().getModelPath()+File.separator+Utils.Filename.MODEL_DIR.getName();
		
		// On Windows the model goes to disk through CoreUtils instead of Spark's save format;
		// runModel makes the same choice when loading.
		if(Utils.isWindows())
			CoreUtils.writeObjectIntoDisk(svmModel, modelPath);	
		else
			svmModel.save(SparkUtils.getInstance().getSparkContext().sc(),  modelPath);
		
		String modelId = trainer.getModelDetails().getModelID();
		LRUCacheAccessor.getInstance().put(modelId, svmModel);
		// The CSV is deleted only after svm.run, because the training RDD reads that file lazily.
		Utils.deleteFile(binaryFeaturePath);
	}

	@Override
	public void runModel(EZCQuery query) throws MLException {

		QueryParameters queryParams = query.getQueryParams();
		
		String modelPath = query.getModelDetails().getModelPath()+File.separator+Utils.Filename.MODEL_DIR.getName();
		JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();

		String ezDataPath = query.getModelDetails().getModelPath()+File.separator+Utils.Filename.ALGORITHM_DETAILS.getName();
		EmailZonerData ezData = (EmailZonerData) CoreUtils.readObjectFromDisk(ezDataPath);
		
		JavaRDD<String> corpus = null;
		// Each query type yields lines of subject, delimiter, then body; an unknown type returns
		// without setting any result.
		if(queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()){
			List<String> queries = Arrays.asList(queryParams.getQueryString());
			corpus = jsc.parallelize(queries);
		}else if(queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()){
			corpus = jsc.parallelize(queryParams.getQueryList());
		}else if(queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()){			
			corpus = jsc.textFile(queryParams.getQueryFilePath());
		}else {
			return;
		}
		
		LRUCacheAccessor lruCache = LRUCacheAccessor.getInstance(); 
		String modelID = query.getModelDetails().getModelID();
		
		// On a cache miss the model is loaded in the same format createModel saved it in, then
		// cached for later queries.
		SVMModel loadModel = (SVMModel) lruCache.get(modelID);
		if(loadModel == null){
			if(Utils.isWindows())
				loadModel = (SVMModel) CoreUtils.readObjectFromDisk(modelPath);
			else
				loadModel = SVMModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
			lruCache.put(modelID, loadModel);
		}
		
		QueryResult ezcResults = new QueryResult();
		
		LinkedHashMap<Integer, String> dataMap = new LinkedHashMap<Integer, String>();
		LinkedHashMap<Integer, List<EmailZonerResult>> predictionMap = new LinkedHashMap<Integer, List<EmailZonerResult>>();
		
		int index = 0;
		
		boolean removeHTML = queryParams.isRemoveHTML();
		String delimiter = query.getModelDetails().getDelimiter();
		// All lines are collected to the driver and predicted one at a time; index keys dataMap
		// and predictionMap in the same order.
		for(String data : corpus.collect()){
			// split reads the delimiter as a regular expression, and the body starts one character
			// after the subject, so each line must hold the delimiter after the subject; with ","
			// the line "Hi,Thanks" gives subject "Hi" and body "Thanks".
			String[] dataSplit = data.split(delimiter);
			String subject = dataSplit[0];
			data = data.substring(subject.length()+1);
			boolean isHTML = HTMLFinder.isHTML(data, 1);
			// Bodies detected as HTML go through HTMLParser, and removeHTML sends every body
			// through it.
			if(removeHTML ||  isHTML){
				data = HTMLParser.parseHTML(data);
			}
			dataMap.put(index, data);
			predictionMap.put(index++, doPrediction(subject, data, loadModel,ezData));
		}
		ezcResults.setDataMap(dataMap);
		ezcResults.setPredictionMap(predictionMap);
		
		query.setQueryResult(ezcResults);
	}

	/**
	 * Builds one vector per record the Preprocessor produces and pairs each predicted label with
	 * that record's "TEXT" feature, so the i-th record and the i-th graphic feature must describe
	 * the same text.
	 */
	public static List<EmailZonerResult> doPrediction(String subject, String data, SVMModel loadModel, EmailZonerData ezData){
		Preprocessor process =  new Preprocessor(false);
		Context context = new Context();
		process.prepareFeatureList.apply(context);
		context = process.processRecord(subject,data, context);
		ArrayList<ArrayList<Object>> recordList =context.getRecordList();
		List<Vector> queryData = constructQueryData(recordList, ezData);
		ArrayList<HashMap<String ,Object>> features = context.getGraphicFeatures();
		
		List<EmailZonerResult> resultData = new ArrayList<EmailZonerResult>();
		for(int i = 0; i < queryData.size(); i++){
			double label = loadModel.predict(queryData.get(i));
			String content = (String) features.get(i).get("TEXT");
			resultData.add(new EmailZonerResult(label, content));
		}
		return resultData;
	}
	
	/**
	 * Rebuilds the training vector layout for each query record: raw values map to their trained
	 * category, expand into one 0/1 entry per "column_category" name, and class entries are
	 * dropped.
	 */
	private static List<Vector> constructQueryData(ArrayList<ArrayList<Object>> recordList, EmailZonerData ezData){
		
		scala.collection.immutable.Map immutablefeatureMap = ezData.getImmutablefeatureMap();
		
		List<String> featureList = ezData.getFeatureList();
		List<Integer> classIndex = ezData.getClassificationLabelIndex();
		int featureListLength = featureList.size();
		int consoledatedFeatureList = featureListLength - classIndex.size();
		// Every position 0..n-1 is listed, so the sparse vector stores all entries, zeros
		// included, as the training vectors do.
		int[] finalFeatureList = IntStream.range(0, consoledatedFeatureList).toArray(); 
		return recordList.stream().map(record -> {
			 			
			 // map each raw record value to its category index from the trained indexer
			 String[] tranformedValue = new String[record.size()];
			 for(int featureIndex = 0; featureIndex < tranformedValue.length; featureIndex++){
				 // Each value must print as an integer, and the record needs a value for every
				 // column index named in featureList, including the class column.
				 int testValue = Integer.parseInt(record.get(featureIndex)+"");
				 scala.collection.immutable.Map labelMap = immutablefeatureMap.contains(featureIndex)
						 ? (scala.collection.immutable.Map) immutablefeatureMap.apply(featureIndex) : null;
				// A raw value unseen during training, or in a column with no category map, becomes
				// null, so every one-hot bit for that column stays 0.
				if(labelMap != null && labelMap.contains(testValue))
					tranformedValue[featureIndex] = labelMap.apply(testValue).toString();
				else
					tranformedValue[featureIndex] = null;
			 }

			 double[] binaryLabel = new double[featureList.size()];
				
				// Example: names ["0_0","0_1","2_1"] with transformed values ["1", null, "1"] give
				// [0, 1, 1].
				for(int index = 0; index < featureList.size(); index++){
					String featureLabel = featureList.get(index);
					String[] splits = featureLabel.split("_");
					int feature = Integer.parseInt(splits[0]);
					int label = Integer.parseInt(splits[1]);

					if(tranformedValue[feature] != null){
						int originalLabel = Integer.parseInt(tranformedValue[feature]);
						if(originalLabel == label)
							binaryLabel[index] = 1;
						else
							binaryLabel[index] = 0;
					}else{
						binaryLabel[index] = 0;
					}
				}
				double[] testfeatureValues = new double[consoledatedFeatureList];
				 double testlabel = 0;
				 double testnumberofClassIndex = 0;
				 int featureIndex = 0;
				 // Class entries are skipped so the vector keeps the training length,
				 // featureList.size() minus the class entries.
				 for(int index = 0; index < featureListLength; index++){
					 if(!classIndex.contains(index)){
						 testfeatureValues[featureIndex] = binaryLabel[index];
						 featureIndex++;
					 }else{
						 double classIndexValue = binaryLabel[index];
						 if(testnumberofClassIndex == 1 && classIndexValue == 1)
							 testlabel = 1;
						 testnumberofClassIndex++;
					}
				 }
				 
				 return Vectors.sparse(consoledatedFeatureList, finalFeatureList, testfeatureValues); 
			})
			.collect(Collectors.toList());
	}
	
	/**
	 * Curried so createModel can fix the CSV path and category limit before passing the frame.
	 * VectorIndexer marks a column categorical only when it has at most maximumCategory distinct
	 * values; other columns get no category map, so aggregateFunctions gives them no entries and
	 * they take no part in training.
	 */
	public BiFunction<String, Integer, java.util.function.Function<DataFrame, EmailZoneClassifierDetails>> transformToNominal = (binaryFeaturePath, maximumCategory) -> frame -> {
		
		// Every column, the class column included, goes into one vector so a single indexer covers
		// them all.
		VectorAssembler assembler = new VectorAssembler()
			  .setInputCols(frame.columns())
			  .setOutputCol("features");
		
		DataFrame assembledFrame = assembler.transform(frame);						
		
		VectorIndexerModel featureIndexer = new VectorIndexer()
			  .setInputCol("features")
			  .setOutputCol("indexedFeatures")
			  .setMaxCategories(maximumCategory)
			  .fit(assembledFrame);
		DataFrame nominalFrame = featureIndexer.transform(assembledFrame);
		Map<Integer, Map<Double, Integer>> categoryMap = featureIndexer.javaCategoryMaps();
		scala.collection.immutable.Map immutablefeatureMap = featureIndexer.categoryMaps();
		// Prints sample rows of the indexed frame to standard output.
		nominalFrame.show();	
		
		EmailZonerData ezData = this.aggregateFunctions.apply(categoryMap);
		// The Scala form of the same maps is kept for constructQueryData, which looks categories
		// up by column index.
		ezData.setImmutablefeatureMap(immutablefeatureMap);
		EmailZoneClassifierDetails ezcDetails = new EmailZoneClassifierDetails();
		ezcDetails.setNominalFrame(nominalFrame);
		ezcDetails.setEzData(ezData);
		
		ezcDetails.setBinaryFeaturePath(binaryFeaturePath);
		return ezcDetails;
	};
	
	/**
	 * Turns the vector in a row's first field into a plain array: a sparse vector is scattered
	 * into featuresLength slots, so size 4 with indices [1,3] and values [2,1] gives [0,2,0,1],
	 * while a dense vector is copied at its own length.
	 */
	public static java.util.function.Function<Integer, java.util.function.Function<Row, double[]>> aggregateLabels = featuresLength -> row -> {
		double[] labels = new double[featuresLength];
		
		if(row.get(0) instanceof  SparseVector){  		 
    		SparseVector vector = (SparseVector) row.get(0);
    		int[] indices = vector.indices();
    		double[] values = vector.values();
    		
    		for(int i = 0; i<indices.length; i++){
    			int val = indices[i];
    			labels[val] = values[i];
    		}
    	}else{ 
    		DenseVector vector = (DenseVector) row.get(0);       		
    		labels = vector.toArray(); 
    	}
		
		return labels;
	};
	
	/**
	 * Splits entries as createTrainerData does, but puts the label in an extra last slot; four
	 * entries with class positions [2,3] and labels [1,0,0,1] give [1,0,1].
	 */
	public static BiFunction<List<String>, List<Integer>, java.util.function.Function<List<Double>, double[]>> aggregateFeatureLabels = (featureList, classificationLabelIndex) -> labels -> {

		int featureListLength = featureList.size();				
		int consoledatedFeatureList = featureListLength - classificationLabelIndex.size() ;
		double[] features = new double[consoledatedFeatureList+1];
		double numberofClassIndex = 0;
		int size = featureList.size();
		
		int featureIndex = 0;
		for(int index = 0; index < size; index++){
			if(!classificationLabelIndex.contains(index)){
				features[featureIndex] =  labels.get(index);
				featureIndex++;
			}else{
				 double classIndexValue = labels.get(index);
				 if(numberofClassIndex == 1 && classIndexValue == 1)
					 features[consoledatedFeatureList] = 1D;
				 numberofClassIndex++;
			}
		}
		return features;
	};
	
	
	/**
	 * Expands one row of category indices into the entry layout, 1 where that column holds that
	 * category; names ["0_0","0_1","2_1"] with labels [1,5,1] give [0,1,1].
	 */
	public static java.util.function.Function<List<String>, java.util.function.Function<double[], List<Integer>>> convertLabelsToBinary = (featureList ) -> ( labels) -> {

		List<Integer> binaryLabel = new ArrayList<>();
		for(int index = 0; index < featureList.size(); index++){
			String featureLabel = featureList.get(index);
			String[] splits = featureLabel.split("_");
			int feature = Integer.parseInt(splits[0]);
			int label = Integer.parseInt(splits[1]);

			double originalLabel = labels[feature];
			if(originalLabel == label){
				binaryLabel.add(1);
			}else{
				binaryLabel.add(0);
			}
		}
		return binaryLabel;
	};
	
	/**
	 * Collects the indexed column to the driver and writes one CSV line of 0/1 values per row in
	 * featureList order, which createTrainerData reads back; it depends on columnSize already
	 * being set.
	 */
	public java.util.function.Function<EmailZoneClassifierDetails, EmailZoneClassifierDetails> transformToBinary = ezcDetails -> {
		DataFrame frame  = ezcDetails.getNominalFrame();
		EmailZonerData ezData = ezcDetails.getEzData();
		List<String> featureList = ezData.getFeatureList();
		  
		
			// Getting the values from RDD. The writer is closed on every path, and a failed write
			// stops the training.
			try(FileWriter featureWritter = new FileWriter(ezcDetails.getBinaryFeaturePath())){
				CSVFormat csvFileFormat = CSVFormat.RFC4180.withRecordSeparator("\n");
				final CSVPrinter featureCSVFilePrinter = new CSVPrinter(featureWritter, csvFileFormat);
				frame.select("indexedFeatures")
					.toJavaRDD()
					.collect()
					.forEach(row -> {
					java.util.function.Function<Row, double[]> aggregateLabelParApplied = aggregateLabels.apply(columnSize);
					java.util.function.Function<double[], List<Integer>> convertLabelsToBinaryParApplied = convertLabelsToBinary.apply(featureList);
					List<Integer> features = convertLabelsToBinaryParApplied.compose(aggregateLabelParApplied).apply(row);
					try{
						featureCSVFilePrinter.printRecord(features);
					}catch(IOException e1){
						// forEach cannot pass on the checked exception, so it is rethrown
						// unchecked and ends training.
						throw new UncheckedIOException(e1);
					}
				});
				featureCSVFilePrinter.flush();
				featureCSVFilePrinter.close();		    
			}catch(IOException e){
				throw new UncheckedIOException(e);
			}
		return ezcDetails;
	};
		
	/**
	 * Turns each CSV line into a LabeledPoint: non-class entries become features in order, and the
	 * label is 1 only when the second class entry in featureList order is 1. Entries
	 * ["0_0","0_1","2_0","2_1"], class positions [2,3] and line "1,0,0,1" give label 1 and
	 * features [1,0].
	 */
	public java.util.function.Function<EmailZoneClassifierDetails, EmailZoneClassifierDetails> createTrainerData = ezcDetails -> {

			EmailZonerData ezData = ezcDetails.getEzData();
			List<String> featureList = ezData.getFeatureList();
			List<Integer> classificationLabelIndex = ezData.getClassificationLabelIndex();

			
			int featureListLength = featureList.size();		
			int consoledatedFeatureList = featureListLength - classificationLabelIndex.size() ;
			int[] finalFeatureList = IntStream.range(0, consoledatedFeatureList).toArray(); 
			JavaRDD<LabeledPoint> trainerData = null;
			try {
				// The intersection cast makes the lambda serializable so Spark can ship it to
				// executors; it captures only local lists and counts.
				trainerData = SparkUtils.getInstance().getSparkContext().textFile(ezcDetails.getBinaryFeaturePath()).cache().map((Function<String, LabeledPoint> & Serializable) 
				line -> 	{
						String[] features = line.split(",");
						double[] featureValues = new double[consoledatedFeatureList];
						double label = 0;
						double numberofClassIndex = 0;
						int featureIndex = 0;
						for(int index = 0; index < featureListLength; index++){
							 if(!classificationLabelIndex.contains(index)){
								 featureValues[featureIndex] = Integer.parseInt(features[index]);
								 featureIndex++;
							 }else{
								 // the label is positive when the second class column is set
								 double classIndexValue = Integer.parseInt(features[index]);
								 if(numberofClassIndex == 1 && classIndexValue == 1)
									 label = 1;
								 numberofClassIndex++;
							 }
						 }
						 return new LabeledPoint(label,Vectors.sparse(consoledatedFeatureList, finalFeatureList, featureValues));
					}
				);
			} catch (MLException e) {
				// The checked MLException cannot leave a java.util.function.Function, so it is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
			trainerData.cache();
			ezcDetails.setTrainerData(trainerData);
			return ezcDetails;
		};
			
		/**
		 * Names each category index of each indexed column "column_category" and records the list
		 * positions of names from column columnSize-1 as class entries. With columnSize 3 and maps
		 * {0: {1.0→0, 3.0→1}, 2: {0.0→0, 1.0→1}} this gives ["0_0","0_1","2_0","2_1"] and class
		 * positions [2,3], in map iteration order.
		 */
		public java.util.function.Function<Map<Integer, Map<Double, Integer>>, EmailZonerData> aggregateFunctions = feature -> {
		
			List<String> featureList = new ArrayList<>();
			List<Integer> classificationLabelIndex = new ArrayList<>();
			
			feature.entrySet().stream().forEach(k ->{
				int key = k.getKey();
				Map<Double, Integer> map = k.getValue();
				map.entrySet().stream().forEach(v -> {
					int label = v.getValue();
					if(key == columnSize-1)
						classificationLabelIndex.add(featureList.size());
					featureList.add(key +"_"+label);
				});
			});
			
			EmailZonerData ezcData = new EmailZonerData();
			ezcData.setFeatureList(featureList);
			ezcData.setClassificationLabelIndex(classificationLabelIndex);
			return ezcData;

		};
}
