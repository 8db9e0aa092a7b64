package com.norvatia.ml.core.algo.wordprediction;

import com.norvatia.ml.algo.wordprediction.WordPrediction;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.WPUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.InvalidFormatException;

/**
 * @name WordPrediction
 * 
 * @description Provides high level abstraction of methods needed being used
 *              in Word Prediction.
 * 
 */
public class WordPredictionImpl implements WordPrediction {

	@Override
	public String[] detectSentences(String strContent,
			String strSentenceModelPath) throws MLException {
		
		InputStream inStreamSentModel = null;
		String[] strArrSentences = null;
		
		try {
			// The sentence model is read from disk on every call.
			inStreamSentModel = new FileInputStream(strSentenceModelPath);
			
			SentenceModel sentenceModel = null;
			sentenceModel = new SentenceModel(inStreamSentModel);
			
			SentenceDetectorME sentenceDetector = new SentenceDetectorME(sentenceModel);
			strArrSentences = sentenceDetector.sentDetect(strContent);
			
			// An empty detection result is replaced by WPUtils.getDefaultSentences() instead of
			// being returned empty.
			if (strArrSentences == null || strArrSentences.length == 0) {
				strArrSentences = WPUtils.getDefaultSentences();
			}
			
		} catch (FileNotFoundException e) {
			throw new MLException(e);
		} catch (InvalidFormatException e) {
			throw new MLException(e);
		} catch (IOException e) {
			throw new MLException(e);
		} finally {
			// A failure while closing is rethrown from finally and replaces any exception already
			// being thrown.
			if (inStreamSentModel != null) {
				try {
					inStreamSentModel.close();
				} catch (IOException e) {
					throw new MLException(e);
				}
			}
		}
		return strArrSentences;
	}

	@Override
	public LinkedList<ArrayList<String>> getTokenizedSentences(
			String[] strArrSentences, Set<String> hashSetProfaneWords,
			String strTokenModelPath) throws MLException {	
		
		InputStream inStreamTokenModel = null;
		LinkedList<ArrayList<String>> lArrSentences = new LinkedList<ArrayList<String>>();
		
		try {
			// The tokenizer model is read from disk on every call.
			inStreamTokenModel = new FileInputStream(strTokenModelPath);
			
			TokenizerModel tokenModel = new TokenizerModel(inStreamTokenModel);
			TokenizerME tokenizer = new TokenizerME(tokenModel);
			
			String[] strArrTokens = null;
			ArrayList<String> arrListTokens = null;
			
			for (int i = 0; i < strArrSentences.length; i++) {
				strArrTokens = tokenizer.tokenize(strArrSentences[i]);
				
				arrListTokens = cleanSentence(strArrTokens, hashSetProfaneWords);
				// Sentences that are null, profane or empty after cleaning are left out, so the
				// result can hold fewer entries than the input array.
				if (arrListTokens != null && arrListTokens.size() > 0) {
					lArrSentences.add(arrListTokens);
				}
			}
			
		} catch (FileNotFoundException e) {
			throw new MLException(e);
		} catch (InvalidFormatException e) {
			throw new MLException(e);
		} catch (IOException e) {
			throw new MLException(e);
		} finally {
			if (inStreamTokenModel != null) {
				try {
					inStreamTokenModel.close();
				} catch (IOException e) {
					throw new MLException(e);
				}
			}
		}
		return lArrSentences;
	}
	
	/**
	 * @description Method to clean a given sentence. Various steps involved are
	 *              trimming, converting all alphabets to lower case, removing
	 *              obscenity incl. abusive words and Special Characters.
	 * 
	 * @param strArrTokens
	 * @param hashSetProfaneWords
	 * @return List<String>
	 */
	private ArrayList<String> cleanSentence(String[] strArrTokens,
			Set<String> hashSetProfaneWords) {
		
		if (strArrTokens == null) {
			return null;
		}
		
		// Profanity is checked on trimmed, lowercased raw tokens before cleanToken runs, so the
		// set must hold lowercase entries, and one match discards the whole sentence.
		if (trim_convertToLowerCase_and_checkForProfanity(
				strArrTokens, hashSetProfaneWords)) {
			return null;
		}
		
		ArrayList<String> arrListTokens = new ArrayList<String>();
		String strToken = null;
		for (int i = 0; i < strArrTokens.length; i++) {
			strToken = WPUtils.cleanToken(strArrTokens[i]);
			// Tokens that cleanToken reduces to null or empty are dropped.
			if (strToken != null && strToken.length() != 0) {
				arrListTokens.add(strToken);
			}
		}

		return arrListTokens;
	}

	/**
	 * @description Method to trim each token on both sides to remove white
	 *              spaces, convert each token to lower case and checks for any
	 *              profane words, returns true if either one of these words
	 *              exists in the sentence and returns false otherwise.
	 * 
	 * @param strArrTokens
	 * @param hashSetProfaneWords
	 * @return boolean
	 */
	private boolean trim_convertToLowerCase_and_checkForProfanity(
			String[] strArrTokens, Set<String> hashSetProfaneWords) {

		for (int i = 0; i < strArrTokens.length; i++) {
			// This rewrites the caller's token array in place; the cleanup loop afterwards sees
			// the trimmed, lowercased tokens.
			strArrTokens[i] = strArrTokens[i].trim().toLowerCase();
			if (hashSetProfaneWords.contains(strArrTokens[i])) {
				return true;
			}
		}
		return false;
	}
}
