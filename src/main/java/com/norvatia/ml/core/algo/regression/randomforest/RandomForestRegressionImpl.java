/*
 * Trains a Spark MLlib random forest regressor from a trainer's data frame and later answers
 * queries with the saved model. createModel turns the data frame into delimited strings, validates
 * them, parses them into labeled points, holds out part of them to measure test RMSE through
 * getError, and saves the model under the model path. runModel loads the model from that same path
 * and builds query rows from a file, a single string or a list. It can drop columns and apply
 * replacements from the dataset properties file, and then predict maps each original query string
 * to its rounded prediction. createModel must have saved a model at the same path before runModel
 * can load it.
 */
package com.norvatia.ml.core.algo.regression.randomforest;

import com.norvatia.ml.algo.regression.randomforest.AlgorithmParameters;
import com.norvatia.ml.algo.regression.randomforest.QueryResult;
import com.norvatia.ml.algo.regression.randomforest.RFRQuery;
import com.norvatia.ml.algo.regression.randomforest.RFRTrainer;
import com.norvatia.ml.algo.regression.randomforest.RandomForestRegression;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Trainer;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.spark.api.java.JavaPairRDD;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.Function2;
import org.apache.spark.api.java.function.PairFunction;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.tree.RandomForest;
import org.apache.spark.mllib.tree.model.RandomForestModel;
import org.apache.spark.sql.DataFrame;

import scala.Tuple2;

/**
 * Serializable because the anonymous Spark functions in getError are inner classes that hold a
 * reference to this instance, and Spark serializes them with each task.
 */
public class RandomForestRegressionImpl implements RandomForestRegression, Serializable {
	
	public void createModel(RFRTrainer rfrTrainer) throws MLException{
		AlgorithmParameters rfrParams=rfrTrainer.getAlgorithmParams();
		
		// With no parameters from the trainer, a default AlgorithmParameters supplies every
		// training setting read below.
		if(rfrParams==null){
			rfrParams=new AlgorithmParameters();
		}
	    
	    // The map built from the dataset properties file is passed to trainRegressor as
	    // categoricalFeaturesInfo, which MLlib reads as feature index to number of categories.
	    String dataSetPropPath=rfrTrainer.getTrainerParams().getDataProcessorObject().getModelDetails().getModelPath()+File.separator+Utils.Filename.DATASET_PROP_FILE.getName();
	    Map<Integer, Integer> categoricalFeaturesInfo =rfrTrainer.getTrainerParams().getDataProcessorObject().getDataObject().constructCategorialFeaturesHashMap(dataSetPropPath);		    
	    DataFrame dataFrame=(DataFrame) rfrTrainer.getTrainerParams().getDataProcessorObject().getDataObject().getDataFrame();
	    JavaRDD<String> inputDataSet=CoreUtils.convertDFtoJavaRDDString(dataFrame,rfrTrainer.getTrainerParams().getDataProcessorObject().getDelimiterString());	
	    
	    inputDataSet = CoreUtils.preProcess(inputDataSet, rfrTrainer.getModelDetails().getColumnNameSpecified());
	    
	    // A true result from validateData means the data is rejected, so training stops before any
	    // line is parsed.
	    if(CoreUtils.validateData(inputDataSet, rfrTrainer.getTrainerParams().getDataProcessorObject().getDelimiter())){
			throw new MLException(RandomForestRegressionImpl.class+" Input data is not in expected format");
		}
	    
		JavaRDD<LabeledPoint> inputData = CoreUtils.convertRDDStringToLabeledPoint(inputDataSet,rfrTrainer.getTrainerParams().getDataProcessorObject().getDelimiter());
		
		// Splits 70/30 with the fixed seed 11, so the same input gives the same partition on every
		// run; sizes are approximate, e.g. 1,000 rows give roughly 700 training and 300 test rows.
		JavaRDD<LabeledPoint>[] splits = inputData.randomSplit(new double[] { 0.7, 0.3 }, 11L);
		
		JavaRDD<LabeledPoint> trainingData = splits[0];
		JavaRDD<LabeledPoint> testData = splits[1];
		
		// Train a RandomForest model.
		//  Empty categoricalFeaturesInfo indicates all features are continuous.		
		String impurity = rfrParams.getImpurity();
	    // These boxed values are unboxed for trainRegressor's int parameters, so a null from a
	    // getter would throw NullPointerException at that call.
	    Integer maxDepth=rfrParams.getMaxDepth();
	    Integer maxBins=rfrParams.getMaxBins();
	    Integer numTrees=rfrParams.getNumTrees();
	    Integer seed=rfrParams.getSeed();
	    String featureSubsetStrategy=rfrParams.getFeatureSubsetStrategy();
	    
	    RandomForestModel model = RandomForest.trainRegressor(trainingData,
	    		  categoricalFeaturesInfo, numTrees, featureSubsetStrategy, impurity, maxDepth, maxBins,seed );
	    
	    // The RMSE is measured only on the 30% held-out split and is recorded in the model
	    // details.
	    Double RMSETest=getError(model,testData );
	    rfrTrainer.getModelDetails().setRMSETest(RMSETest);
	    
	    // Save model
	    String modelPath=rfrTrainer.getModelDetails().getModelPath()+File.separator+Utils.Filename.MODEL_DIR.getName();
	    
	    // The Windows branch writes a serialized Java object and the other branch uses MLlib's
	    // directory format; runModel picks its reader with the same test, so both must stay in
	    // step.
	    if(Utils.isWindows()){
	    	CoreUtils.writeObjectIntoDisk(model, modelPath);
	    }else{
	    	model.save(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
	    }
	}
	
	/**
	 * Pairs each prediction with its label, squares the differences, sums them with reduce,
	 * divides by the row count and takes the square root. Example: predictions 3 and 5 against
	 * labels 2 and 5 give 1 + 0 = 1, then 1 / 2 = 0.5, so the RMSE is about 0.707. An empty test
	 * split makes reduce throw.
	 */
	private double  getError(final RandomForestModel model, JavaRDD<LabeledPoint> testData){
		
		// Evaluate model on test instances and compute test error
	    JavaPairRDD<Double, Double> predictionAndLabel =
	      testData.mapToPair(new PairFunction<LabeledPoint, Double, Double>() {
	        @Override
			public Tuple2<Double, Double> call(LabeledPoint p) {
	          // model must be final so the anonymous class can capture it; it travels to the
	          // executors inside the function.
	          return new Tuple2<Double, Double>(model.predict(p.features()), p.label());
	        }
	      });
	    Double meanSquaredError = predictionAndLabel.map(new Function<Tuple2<Double, Double>, Double>() {
	      @Override
		public Double call(Tuple2<Double, Double> pl) {
	        Double diff = pl._1() - pl._2();
	        return diff * diff;
	      }
	    }).reduce(new Function2<Double, Double, Double>() {
	      @Override
		public Double call(Double a, Double b) {
	        return a + b;
	      }
	    }) / testData.count();
	    
	    return Math.sqrt(meanSquaredError);
	    
	}
	
	  @SuppressWarnings({ "unchecked", "resource" })
	  public void runModel(RFRQuery rfrQuery) throws MLException {
		 
		  // Load dataset properties, if present
		  String dataSetPropFilePath=rfrQuery.getModelDetails().getModelPath()+File.separator+Utils.Filename.DATASET_PROP_FILE.getName();
		  // Starts empty so dataSetProp is never null, and is filled only when the properties file
		  // exists.
		  Properties dataSetProp=new Properties();		  
		  File propFile=new File(dataSetPropFilePath);
		  
		  if(propFile.exists()){
			  dataSetProp=Utils.loadProperties(dataSetPropFilePath);
		  }
		  
		  QueryParameters queryParams=rfrQuery.getQueryParams();
		 
		  String modelPath=rfrQuery.getModelDetails().getModelPath()+File.separator+Utils.Filename.MODEL_DIR.getName();
		  
		  RandomForestModel loadModel=null;
		  
		  // Must mirror the save branch in createModel, or the stored format will not match the
		  // reader.
		  if(Utils.isWindows()){
			  loadModel=(RandomForestModel) CoreUtils.readObjectFromDisk(modelPath);
		  }else{		  
			  loadModel = RandomForestModel.load(SparkUtils.getInstance().getSparkContext().sc(), modelPath);
		  }
		
		  QueryResult rfrResults=new QueryResult();
		  
		  List<String> columnDropList=queryParams.getColumnDropList();			
		  LinkedHashMap<String,Double> predictionMap =new LinkedHashMap<String,Double>(); 
		  
		    DataFrame queryAsDF=null;
		  
		    List<String> queryAsList = new ArrayList<String>();
			// For file queries, a DataFrame is built through spark-csv only when there are columns
			// to drop; the raw lines are read separately and remain the keys of the result map.
			if(queryParams.getQueryType()==QueryParameters.QueryType.FILE.getTypeID()){//check for csv
				 
				 //Convert File to DataFrame
				if(columnDropList!=null){
					queryAsDF = SparkUtils.getInstance().getSQLContext().read().format("com.databricks.spark.csv")
					.option("inferSchema", "true").option("header", String.valueOf(false))
					.option("delimiter", rfrQuery.getModelDetails().getDelimiterString())		
					.load(queryParams.getQueryFilePath());
				}
				queryAsList=Utils.convertFileToList(queryParams.getQueryFilePath());
				 
			 }else{//check if its input String or List
				 
				 // A string query becomes a one-element list. Any query type other than string or
				 // list leaves the list empty.
				 if(queryParams.getQueryType()==QueryParameters.QueryType.STRING.getTypeID()){
					 queryAsList.add(queryParams.getQueryString());
	             }else if(queryParams.getQueryType()==QueryParameters.QueryType.LIST.getTypeID()){
	            	 queryAsList= queryParams.getQueryList();
	             }			 
	                
				 //Convert RDD to DataFrame
				 if(columnDropList!=null){
					 JavaRDD<String>  queryAsRDD=SparkUtils.getInstance().getSparkContext().parallelize(queryAsList);				 
		    		 queryAsDF=CoreUtils.createDFFromJavaRDDString(queryAsRDD, rfrQuery.getModelDetails().getDelimiter());	    		
				 }
			 }
			
			if(columnDropList!=null){
				String listAsString=columnDropList.toString();
				String pca=Trainer.PropertyFields.PCA.getPropertyName();
				String correlation=Trainer.PropertyFields.CORRELATION.getPropertyName();
				// The drop list is tested by substring on its toString, so a column name that
				// merely contains the PCA or correlation property name also counts. Without either
				// name, replacements run before the columns are dropped.
				if(propFile.exists() && !listAsString.contains(pca) && !listAsString.contains(correlation)){
	 				queryAsDF=CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
				}
			
				queryAsDF=CoreUtils.dropColumns(queryAsDF, columnDropList, rfrQuery.getModelDetails().getDelimiter(), rfrQuery.getModelDetails().getDelimiterString());
			
				// With PCA or correlation named, replacements run only after the columns are
				// dropped.
				if(listAsString.contains(pca) || listAsString.contains(correlation)){
					queryAsDF=CoreUtils.findAndReplaceInQuery(queryAsDF, dataSetProp);
				}
			}else{
			
				// With no drop list and no properties file, queryAsDF stays null and predict
				// parses the raw query strings directly.
				if(propFile.exists())
					queryAsDF=CoreUtils.findAndReplaceInQuery(CoreUtils.createDFFromJavaRDDString(SparkUtils.getInstance().getSparkContext().parallelize(queryAsList), rfrQuery.getModelDetails().getDelimiter()), dataSetProp);	
			}	
			predictionMap =predict(loadModel, queryAsDF,queryAsList, dataSetProp, propFile, rfrQuery.getModelDetails().getDelimiter(), rfrQuery.getModelDetails().getDelimiterString());
			
			rfrResults.setPredictionMap(predictionMap);
			rfrQuery.setQueryResult(rfrResults);
	  }
	  
	  private LinkedHashMap<String,Double> predict(RandomForestModel loadModel,DataFrame queryAfterTransform,
			  List<String> listQueryWithoutTransform,Properties dataSetProp,File propFile,
			  String delimiter,String delimiterString)
			  throws MLException{
		
		List<String> listQuery=new ArrayList<String>();
		
		LinkedHashMap<String,Double> predictionMap =new LinkedHashMap<String,Double>();
		
		// Collects the transformed rows to the driver. Row i of this list is keyed by row i of the
		// untransformed list, so both must have the same length and order.
		if(queryAfterTransform!=null){
			listQuery=CoreUtils.convertDFtoJavaRDDString(queryAfterTransform,delimiterString).collect();
		}else{
			listQuery=listQueryWithoutTransform;
		}
		
		for(int row=0;row<listQuery.size();row++){			
			String queryData = listQuery.get(row);
			// String.split treats the delimiter as a regular expression and removes trailing empty
			// fields, so only interior empty values reach the check below.
			String[] splitter = queryData.split(delimiter);
			
			double[] features=new double[splitter.length];
			for(int i=0;i<splitter.length;i++){				
				splitter[i] = splitter[i].trim();
				// One empty value aborts the whole query, and the message names the column index
				// and the original row. Non-numeric text makes parseDouble throw
				// NumberFormatException.
				if(splitter[i].isEmpty()){
					throw new MLException(this.getClass()+" : Value missing in "+ i+" column in the given query \""+listQueryWithoutTransform.get(row)+"\"");
				}
				features[i]=Double.parseDouble(splitter[i].trim());
			}
			// Predict
			Vector featureVector = Vectors.dense(features);
			// The prediction goes through the two-decimal formatter and is parsed back to a
			// Double. A repeated query string keeps its first position in the LinkedHashMap, but
			// its value is overwritten by the later prediction.
			predictionMap.put(listQueryWithoutTransform.get(row),Double.valueOf(CoreUtils.getTwoDecimalFormat().format(loadModel.predict(featureVector))));
		}		
		
		return predictionMap;
	  }
}
