/*
 * Loads the word model and the per-document model that Doc2VecClassifierImpl.createModel writes,
 * from the same folder layout under the model path. runModel then takes them through the two
 * getters.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.logging.Logger;

import org.apache.spark.mllib.feature.Word2VecModel;

public class Doc2VecClassifierModel {

	private static final Logger LOGGER = Logger.getLogger(Doc2VecClassifierModel.class.getName());
	
    private final Word2VecModel word2vecModel;
    private final Word2VecModel doc2vecModel;
    
    
    /**
     * Uses the model path plus the model directory and the word2vec or doc2vec subdirectory. Each
     * model is read back the same way it was saved: as a Java object through CoreUtils on Windows,
     * and with Spark's Word2VecModel.load elsewhere. Both fields are final and set only here, so
     * one instance always holds one loaded pair.
     */
    public Doc2VecClassifierModel(String modelPath) throws MLException {
    	
    	modelPath = modelPath + File.separator + Utils.Filename.MODEL_DIR.getName();
        String word2vecPath = modelPath + File.separator + Utils.Filename.WORD2VEC_MODEL_DIR.getName();
        String doc2vecPath = modelPath + File.separator + Utils.Filename.DOC2VEC_MODEL_DIR.getName();
      
        if (Utils.isWindows()){
        	LOGGER.info("Doc2vec model loaded in windows os ");
        	word2vecModel = (Word2VecModel)CoreUtils.readObjectFromDisk(word2vecPath);
        	doc2vecModel = (Word2VecModel)CoreUtils.readObjectFromDisk(doc2vecPath);
        }
        
        else {
        	
        	LOGGER.info("Doc2vec model loaded in linux os ");
    		word2vecModel = Word2VecModel.load(SparkUtils.getInstance().getSparkContext().sc(), word2vecPath);
    		doc2vecModel = Word2VecModel.load(SparkUtils.getInstance().getSparkContext().sc(), doc2vecPath);
        }
    }

	protected Word2VecModel getWord2VecModel() {
		return word2vecModel;
	}

	protected Word2VecModel getDoc2VecModel() {
		return doc2vecModel;
	}
}
