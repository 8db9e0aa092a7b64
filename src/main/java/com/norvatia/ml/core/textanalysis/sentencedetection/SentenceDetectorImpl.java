/*
 * Splits text into sentences with an OpenNLP model and returns it with line breaks inserted
 * between sentences. The model is loaded once per class from a path under the application home; if
 * reading fails, the exception is printed and the model stays null. The input is chosen by a data
 * type code: 1 is a single string, 2 is a list, and 3 is the lines of a file. Each input maps to
 * its broken-up text in insertion order.
 */
package com.norvatia.ml.core.textanalysis.sentencedetection;

import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.textanalysis.sentencedetection.QueryResult;
import com.norvatia.ml.textanalysis.sentencedetection.SentenceDetector;
import com.norvatia.ml.textanalysis.sentencedetection.SentenceDetectorQuery;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.util.InvalidFormatException;

public class SentenceDetectorImpl implements SentenceDetector {
	
	/**
	 * Instance fields are initialized after the static block has run, so the model is already
	 * loaded here.
	 */
	private final SentenceDetectorME detector = new SentenceDetectorME(SentenceDetectorImpl.model);
	private static SentenceModel model;
	
	static {
		String sentenceParserPath = MLFiles.getAppHomePath()+File.separator+MLFiles.getENSentPath();
		try (InputStream modelIn = new FileInputStream(sentenceParserPath)) {
		    model = new SentenceModel(modelIn);
		}catch (InvalidFormatException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized SentenceDetectorImpl getInstance() {
		return new SentenceDetectorImpl();
	}
	
	public String doSentenceParsing(String text) {
	    String[] sent = detector.sentDetect(text);
	    String sentences = text;
	    int textLength = text.length();
	    int fromIndex = 0;
	    for(String sentence: sent) {
	    	
	    	 // Searching from fromIndex makes repeated identical sentences match successive
	    	 // occurrences.
	    	 int startingPosition = sentences.indexOf(sentence, fromIndex);
	    	    
	    	    int sentenceLength = sentence.length();
	    	    int endPosition = startingPosition + sentenceLength;
	    	    
	    	    // Insert a line break after each detected sentence.
	    	    if(endPosition + 1 < textLength) {
		    	    // For "Hi. Yo.", the first sentence ends at 3, and the break goes after index
		    	    // 3, giving "Hi. \nYo."; the last sentence fails the length check, so no break
		    	    // is added.
		    	    sentences = sentences.substring(0, endPosition + 1) + "\n" + sentences.substring(endPosition + 1, textLength);
	    	    }
	    	    textLength++;
	    	    // The +2 skips the separator character and the inserted break.
	    	    fromIndex = endPosition + 2;
	    }
		return sentences;
	}

	@Override
	public void detectSentences(SentenceDetectorQuery sdQuery) throws MLException 
	{
		getInstance();
		int dataType = sdQuery.getDataType();
		// Duplicate inputs keep a single entry.
		LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
		switch (dataType) {
		case 1:
			String data = sdQuery.getData();
			resultMap.put(data, doSentenceParsing(data));
			break;
		case 2:
			List<String> list = sdQuery.getList();
			for (String listData : list) {
				resultMap.put(listData, doSentenceParsing(listData));
			}
			break;
		case 3:
			List<String> fileList = Utils.convertFileToList(sdQuery.getPath().getPath());
			for (String fileData : fileList) {
				resultMap.put(fileData, doSentenceParsing(fileData));
			}
			break;
		default:
			throw new MLException(this.getClass() + " :: unknown data type is occuring");
		}
		QueryResult sdResult = new QueryResult();
		sdResult.setResultMap(resultMap);
		sdQuery.setQueryResult(sdResult);
	}
}
