package com.norvatia.ml.core.algo.recommendation.agentpredictor;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;

import org.apache.spark.mllib.recommendation.MatrixFactorizationModel;

/**
 * The Class AgentRecommendorModel.
 */
public class AgentRecommendorModel 
{
   
    /** The SPARK model. */
    private MatrixFactorizationModel           sparkModel;

    /** The agent rating model. */
    private final AgentRatingModel      agentRatingModel;
    
    /** The Constant MATRIX_MODEL. */
    public static final String MATRIX_MODEL = "matrixmodel.ser";
    
    /** The Constant SPARK_MODEL. */
    public static final String SPARK_MODEL = "sparkmodel";

    /**
     * Instantiates a new agent recommendor model.
     *
     * @param modelPath
     *            the model path
     * @throws MLException
     *             the ML exception
     */
    public AgentRecommendorModel(String modelPath) throws MLException
    {
        // Both files sit under the same model directory. For example, "m" with "/" as separator
        // gives "m/<model dir>/sparkmodel" and "m/<model dir>/matrixmodel.ser". Loading must use
        // the same platform branch that wrote the model.
        final String mfPath = modelPath + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + SPARK_MODEL;
        final String arPath = modelPath + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + MATRIX_MODEL;

        // On Windows the model is stored as a serialized object instead of Spark's own format
        if(Utils.isWindows())
            this.sparkModel = (MatrixFactorizationModel) CoreUtils.readObjectFromDisk(mfPath);
        else    
            this.sparkModel = MatrixFactorizationModel.load(SparkUtils.getInstance().getSparkContext().sc(),mfPath);

        // The rating model is read by Java deserialization on every platform, so AgentRatingModel
        // must stay compatible with the stored file.
        this.agentRatingModel = (AgentRatingModel) CoreUtils.readObjectFromDisk(arPath);
    }

    /**
     * Gets the SPARK model.
     *
     * @return the SPARK model
     */
    public MatrixFactorizationModel getSparkModel()
    {
        return this.sparkModel;
    }

    /**
     * Gets the agent rating model.
     *
     * @return the agent rating model
     */
    public AgentRatingModel getAgentRatingModel()
    {
        return this.agentRatingModel;
    }

}
