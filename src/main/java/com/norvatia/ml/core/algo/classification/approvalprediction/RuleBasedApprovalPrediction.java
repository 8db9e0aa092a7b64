package com.norvatia.ml.core.algo.classification.approvalprediction;

import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.core.algo.classification.approvalprediction.PolarityVoter.POLARITY;
import com.norvatia.ml.core.nlp.NLPUtils;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * This class predicts approval status of query based on dictionary approach.
 * 
 */
public class RuleBasedApprovalPrediction {

	private final Map<String, Integer> polarityDict;
	
	private static final int MAX_POLARITY = 3;
	private static final List<String> NEGATION_WORDS = Arrays.asList(" not "," unable ");
	private static final List<String> DUPLICATE_WORDS = Arrays.asList(" need to ");
	private static final List<String> CONFUSED_WORDS = Arrays.asList(" not just "," not only "," no wonder "," not to mention "," can be ");
	
	/**
	 * Constructor.
	 * @throws MLException 
	 */
	public RuleBasedApprovalPrediction(ModelDetails modelDetails) throws MLException {
		String trainingFilePath = getDataPath (modelDetails);
		polarityDict = loadDict (trainingFilePath, modelDetails.getDelimiter());
	}
	
	
	/**
	 * This function take query as input and checks for approval
	 * prediction using dictionary approach.
	 * @param query
	 * @return
	 * @throws MLException 
	 */
	public double predictApprovalStatus (String query) throws MLException {		
		POLARITY queryStatus = POLARITY.NEUTRAL;
		
		if (query == null || query.isEmpty()) {
			return queryStatus.getValue();
		}
		
		// Padding lets space-bounded phrases such as " not " match at the first and last word.
		query = (" " +  NLPUtils.preprocesSentence (query) + " ");

		String processedQuery = preprocessQuery (query);
		// Checked on the unstemmed query; a query with any of these phrases skips scoring and
		// stays NEUTRAL.
		boolean isValidQuery = isValidQuery (query);
		
		// First check whole sentence in phrase dictionary.
		if (isValidQuery) {
			// Dictionary keys come from the same preprocessQuery, so an exact whole-sentence match
			// is possible.
			if (polarityDict.containsKey (processedQuery)) {
				queryStatus = PolarityVoter.calculatePolarityFromValue (polarityDict.get (processedQuery));
				return queryStatus.getValue();
			}
			
			int polarityValue = calculatePolarity (processedQuery);
			// -2 means a negative-valued phrase matched; it forces NEGATIVE and skips negation
			// reversal.
			if (polarityValue == -2) {
				queryStatus = POLARITY.NEGATIVE;
			} else {
				boolean doRevert = containsNegation (query);
				queryStatus = PolarityVoter.calculatePolarityFromValue (polarityValue, doRevert);
			}			
		}
		
		return queryStatus.getValue();
	}
	
	/**
	 * This function loops through each 
	 * dictionary word and calculates polarity
	 * for whole sentence.
	 * @param sentence
	 * @return
	 */
	private int calculatePolarity (String sentence) {
		int totPolarity = 0;
		// Map order is file order. The first matching negative-valued phrase returns -2 at once.
		// Otherwise positive values add up, e.g. matches of 3 and 2 give 5.
		for (String phrase : polarityDict.keySet()) {
			if (sentence.contains (phrase)) {
				int polarity = polarityDict.get (phrase);
				if (polarity < 0) {
					return -2;
				} else {
					totPolarity = totPolarity + polarity;
				}
			}
		}
		
		return totPolarity;
	}
	
	/**
	 * This function will check if query is understood or not.
	 * @param sentence
	 * @return
	 */
	private static boolean isValidQuery (String sentence) {
		for (String phrase : CONFUSED_WORDS) {	
			if (sentence.contains (phrase)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * This function will check if sentence contains negation.
	 * @param sentence
	 * @return
	 */
	private static boolean containsNegation (String sentence) {
		for (String phrase : NEGATION_WORDS) {	
			if (sentence.contains (phrase)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * This function preprocess query as per predefined
	 * dictionary.
	 * @param sentence
	 * @return
	 */
	private static String preprocessQuery (String sentence) {
		for (String phrase : DUPLICATE_WORDS) {
			if (sentence.contains (phrase)) {
				int start = sentence.indexOf (phrase);
				int end = start + phrase.length ();
				// Keeping start+1 retains one space, e.g. " a need to b " becomes " a b ". Only
				// the first occurrence of each phrase is removed.
				sentence = sentence.substring (0, start+1) + sentence.substring (end , sentence.length());
			}
		}
		
		// Re-pad after stemming so keys and queries both keep boundary spaces.
		return (" " + NLPUtils.stemSentence (sentence) + " ");
	}
	
	/**
	 * This function gives path for training file to be loaded.
	 * @return
	 * @throws MLException 
	 */
	private static String getDataPath (ModelDetails modelDetails) throws MLException {
		String dataDir = modelDetails.getModelPath() + File.separator + Utils.Filename.DATA_DIR.getName(); 
		
		File dir  = new File (dataDir);
		File[] files = dir.listFiles();
		// The first listed file whose name contains the model ID is used; if none matches, or the
		// directory cannot be listed, MLException.
		for (File file : (files == null) ? new File[0] : files) {
			if (file.getName().contains (modelDetails.getModelID())) {
				return file.getAbsolutePath();
			}
		}
		
		throw new MLException ("RuleBasedApprovalPrediction :: Could not find data path.");
	}
	
	/**
	 * This function load dictionary to be used 
	 * for prediction.
	 * @param trainingFile
	 * @param separator
	 * @return
	 * @throws MLException 
	 */
	private static Map<String, Integer> loadDict (String trainingFile, String separator) throws MLException {
		BufferedReader reader = null;
		try {
			Map<String, Integer> polarityDict = new LinkedHashMap<>();
			reader = new BufferedReader (new FileReader  (trainingFile));
			String line = "";
			
			while ((line = reader.readLine()) != null) {
				// The separator is a regex. Field 0 is the label, and the remaining fields are
				// joined with spaces.
				String[] data = line.split (separator);
				// A non-integer label, including an empty line, ends in MLException.
				int label = Integer.parseInt (data[0]);
				String querySentence = "";
				for (int i=1;i<data.length;i++) {
					querySentence += " " + data[i];
				}
				querySentence = preprocessQuery (querySentence);
				boolean containsNegation = containsNegation (querySentence);
				// Lines containing a negation word are left out of the dictionary.
				if (!containsNegation) {
					// The value is the word count capped at MAX_POLARITY and negated when the
					// label is 0, e.g. five words with label 0 give -3. A repeated sentence keeps
					// the last value.
					int sentLength = querySentence.trim().split("\\s+").length;
					sentLength = (sentLength>MAX_POLARITY)?MAX_POLARITY:sentLength;
					sentLength = (label==0)?(-1 * sentLength):sentLength;
					polarityDict.put (querySentence,sentLength);
				}
			}

			return polarityDict;
		} catch (IOException ex) {
			throw new MLException ("Approval prediction training file not found");
		} catch (NumberFormatException nex) {
			throw new MLException ("Approval prediction training file is not in expected format");
		} finally {
			if (Objects.nonNull (reader)) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new MLException ("Approval Prediction - error while closing input stram.");
				} 
			}
		}
	}	
}
