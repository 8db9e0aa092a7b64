package com.norvatia.ml.core.statistics.KDE;

import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.statistics.KDE.KernelDensityEstimation;
import com.norvatia.ml.statistics.KDE.KernelDensityQuery;
import com.norvatia.ml.statistics.KDE.QueryResult;
import com.norvatia.ml.util.MLException;

import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.stat.KernelDensity;

/** 
*The class is used to implement the Kernel Density Estimation
*/
public class KernelDensityEstimationImpl implements KernelDensityEstimation {
    
	/**
	 * the input double list
	 */
	private List<Double> dataSample;
    
	/**
	 * the total number of input user provided
	 */
    private long size;
   
    /**
	 * reference object to store the computed densities
	 */
    private QueryResult kdeResult = new QueryResult();
     
    /**
	 * reference object to store the converted Java RDD of input data
	 */
    private JavaRDD<Double> data;
  
    /**
	 * It gets the user provided data , initializes and runs spark kde API
	 * and populates the kde model object
	 * @param kdeQuery 
	 * @throws MLException 
	 */

    private void KDE(KernelDensityQuery kdeQuery) throws MLException {	
    	
		// dataSample, data and size must all be set before getBandwidth runs, because it reads
		// data and size.
		dataSample = kdeQuery.getSampleData(); 
		
		data = SparkUtils.getInstance().getSparkContext().parallelize(dataSample);
		
		// An empty sample gives size 0, so the mean is 0/0 = NaN and the bandwidth is NaN.
		size = kdeQuery.getSampleData().size();		// size of input data
		
		double bandwidth = getBandwidth();
		
		double[] interval = kdeQuery.getIntervals();

		KernelDensity kd = new KernelDensity()
                .setSample(data)
                .setBandwidth(bandwidth);
		
		// One density is returned per entry of interval, in the same order.
		double[] densities = kd.estimate(interval);
		
		// A QueryResult of its own for each query, so earlier results keep their densities.
		kdeResult = new QueryResult();
		kdeResult.setDensities(densities);
		
		kdeQuery.setQueryResult(kdeResult);
	}
  
    /**
	 * This method invokes the KDE method
	 * @param kdeQuery 
	 * @throws MLException 
	 */
    @Override
	public void estimateDensity(KernelDensityQuery kdeQuery) 
    		throws MLException{
    	KDE(kdeQuery);        				     
    }
            
  /**
	 * This method computes the mean from the input data set
	 * @return mean
	 */      
    
    private double getMean(){
  
        // Each call pulls the whole RDD back to the driver, and getVariance causes two such
        // passes.
        double sum = 0.0;

        for (double value : data.collect()) {
            sum += value;
        }
        
        return sum/size;
  }
    
    private double getVariance(){
    	
        double mean = getMean();
        
        double squaredDeviationSum = 0;

        for (double value : data.collect()){
        	squaredDeviationSum += (mean-value)*(mean-value);
        }
        
        // Dividing by size rather than size - 1 gives the population variance.
        return squaredDeviationSum/size;
    }
    
    private double getStdDev(){
    	
        return Math.sqrt(getVariance());
    }

    
   /**
	 * This method computes the kernel density bandwidth from the standard deviation
	 * and size of the input data (1.06 * stdDev * size^(-1/5))
	 * @return bandwidth
	 */
    private double getBandwidth(){
    	
    	// For example, stdDev 2.0 and 32 values give 32^(-0.2) = 0.5, so h = 1.06 * 2.0 * 0.5 =
    	// 1.06.
    	double h = 1.06 * getStdDev() * Math.pow(size, -0.2);
    	
    	return h;
    }
 
}
