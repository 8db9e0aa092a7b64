/*
 * Converts each non-blank line of the text into a map keyed by every unigram and bigram of the
 * context's n-gram model, marking with 1 those found in that line. Each line is normalised, split
 * into words and filtered to plain word tokens. Unigram lookups and a walk over adjacent word
 * pairs then fill that line's copies of the model maps.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 
 * responsible for the extraction of lexical features from the text.
 *
 *
 */
public class LexicalExtractionHandler extends Features {
	
	private final static Logger LOGGER = Logger.getLogger(LexicalExtractionHandler.class.getName());

	
	public Handler<Context> handle = (context) -> {
		List<HashMap<String, Integer>> lexicalFeatures = extractLexicalFeatures.apply(context.getText(), context.getNgramModel());
		context.setLexicalFeatures((ArrayList<HashMap<String, Integer>>) lexicalFeatures);
		return true;
	};	
	
	  
	public static BiFunction<String, NgramModelHandler, List<HashMap<String, Integer>>> extractLexicalFeatures = (text, ngram) -> {
		    
		
			// A null model throws a NullPointerException as soon as one non-blank line reaches the
			// mapping step, unlike prepareFeatureList, which accepts null.
			String[] sentences = text.split("\n");			
		
			/**
			 * creating the text fragment list
			 */
			ArrayList<HashMap<String, Integer>> textFragmentList = (ArrayList<HashMap<String, Integer>>) Arrays.stream(sentences)
					.filter(sentence -> {
					// The no-break space becomes a plain space and the zero-width space is removed
					// before the blank test, since trim strips neither; the map step repeats this
					// because the reassignment does not leave this lambda.
					sentence = sentence.replaceAll("\u00A0", " ").replaceAll("\u200B", "");
					return !sentence.trim().isEmpty();
				}).map(sentence -> {
					sentence = sentence.replaceAll("\u00A0", " ").replaceAll("\u200B", "");
					HashMap<String, Integer> textFragment = new HashMap<String, Integer>();		
					// The model maps, whose values are all 0, are copied for each line, so puts reach
					// neither the model nor the other lines.
					HashMap<String, Integer> uniGramMap = (HashMap<String, Integer>) ((HashMap<String, Integer>) ngram.getUniGramMap()).clone();
					HashMap<String, Integer> biGramMap = (HashMap<String, Integer>) ((HashMap<String, Integer>) ngram.getBiGramMap()).clone();
					
					
					String[] words = sentence.split(" ");
					// Only tokens made wholly of word characters survive, so "hello," or an empty
					// piece from doubled spaces is dropped, as is any token of 45 or more
					// characters.
					Pattern charecterPattern = Pattern.compile("^[\\w]+$");
					ArrayList<String> filteredWords = (ArrayList<String>) Arrays.stream(words)
							.filter(word -> word.length() < 45)							
							.filter(word -> {
								if(charecterPattern.matcher(word).find()) {
									return true;
								}
								return false;
							})
							.collect(Collectors.toList());
					
					int prevUniGramSize =  uniGramMap.size();					
					filteredWords.stream()
					             .filter(word -> ngram.containsUniGramToken(new String[] {word}))							
					             .forEach(word -> uniGramMap.put(word, 1));	
					
					int afterUniGramSize = uniGramMap.size();
					assert afterUniGramSize >= prevUniGramSize;
									
					int prevBiGramSize =  biGramMap.size();
					// index_i and index_j point at a pair of adjacent words. The stream's own
					// elements are ignored, and each element moves the pair on by one, either in
					// the filter when the pair is unknown or in forEach when it is recorded.
					AtomicInteger index_i = new AtomicInteger(0);
					AtomicInteger index_j = new AtomicInteger(1);
					
					// For words a, b, c with only b c known: a checks (a,b) and advances; b checks
					// (b,c), which passes, so "[b,c]" is put and the pointers move to (2,3); c
					// stops at the size check.
					filteredWords.stream()
					             .filter(i -> index_j.get() <  filteredWords.size())
					             .filter(i -> {	
					            	 int x = index_i.get();
					            	 int y = index_j.get();
					            	 
				                     if(ngram.containsBiGramToken(new String[] {filteredWords.get(x), filteredWords.get(y)})) {
												return true;
					                     } else {
				                    	 index_i.getAndIncrement();
				                    	 index_j.getAndIncrement();
				                    	 return false;
					                 }
				                 })					            					             					    
					             .forEach(word -> {
					            	 biGramMap.put("["+filteredWords.get(index_i.getAndIncrement())+","+filteredWords.get(index_j.getAndIncrement())+"]", 1);
					             });			
				    int afterBiGramSize = biGramMap.size();
				    assert prevBiGramSize <= afterBiGramSize;								
				    
				    // Each fragment holds every key of the copied maps. The value is 1 where the
				    // key was seen in this line; otherwise it is the 0 copied from the model.
				    textFragment.putAll(uniGramMap);
				    textFragment.putAll(biGramMap);
					return textFragment;
				}).collect(Collectors.toList());
			return textFragmentList;		
	};

	@Override
	public Handler<Context> getHandle() {
		return handle;
	}
	
}
