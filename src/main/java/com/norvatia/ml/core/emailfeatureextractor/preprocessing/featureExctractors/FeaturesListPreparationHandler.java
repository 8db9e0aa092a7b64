/*
 * Builds the ordered column names for the combined feature file and stores them in the context.
 * The handler passes the context's n-gram model to prepareFeatureList. That function starts from
 * the fixed names and, when a model is present, appends the model's unigram keys and then its
 * bigram keys.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;

/**
 * 
 * responsible for preparing the consolidated feature file header.
 *
 *
 */
public class FeaturesListPreparationHandler extends Features{
	
	/**
	 * There are twenty-four fixed names in column order, and CATEGORY is the last of them, so any
	 * n-gram names come after it; with a null model the result holds only these names.
	 */
	private static final String[] FEATURE_FILE_HEADER = {"NUMBER_OF_WORDS", "COUNT_OF_CHARACTERS", "START_LINE_NUMBER", "END_LINE_NUMBER",
		"AVERAGE_LINE_LENGTH", "RELATIVE_TO_PREVIOUS_FRAGMENT", "RELATIVE_TO_FOLLOWING_FRAGMENT",
		"PRECEEDING_BLANKLINE", "FOLLOWING_BLANKLINE", "UNICODE_POINTS", "URL_PATTERN_MATCHES", "EMAIL_PATTERN_MATCHES", "SEQUENCE_DIGITS_MATCHES", "PRIOR_QUOTED_HEADER",
		"CAPITAL_COUNT", "NON_ALPHA_NUMERIC", "NUMERIC", "CAPITAL_COUNT_PERCENTAGE", "NON_ALPHA_NUMERIC_PERCENTAGE", "NUMERIC_PERCENTAGE",
		"REPLY_SUBJECT_LINE", "FORWARD_SUBJECT_LINE",		
		"PRIOR_REPEATED_PUNCTUATION", "CATEGORY"};
	
	public Handler<Context> handle = (context) -> {
		String[] featuresList = prepareFeatureList.apply(context.getNgramModel());
		context.setFeatureList(featuresList);
		return true;
	};
	
	
	public static Function<NgramModelHandler, String[]> prepareFeatureList = (ngram) -> {
		
		ArrayList<String> features = new ArrayList<>(Arrays.asList(FEATURE_FILE_HEADER));
		if (ngram != null) {
			
			// The three conversion calls run before the maps are read, so the appended keys are
			// whatever these calls leave in the model; every call to this function repeats them on
			// the same model.
			ngram.toDictinory();
			ngram.convertUnigramFeaturesToMap();
			ngram.converBigramFeaturesToMap();
			
			Map<String, Integer> uniGramMap = ngram.getUniGramMap();
		    Map<String, Integer> biGramMap = ngram.getBiGramMap();	 
			
		    uniGramMap.entrySet().stream().map(entry -> entry.getKey()).forEach(features::add);
		    biGramMap.entrySet().stream().map(entry -> entry.getKey()).forEach(features::add);			
		}
		
		return features.toArray(new String[features.size()]);
	};

	@Override
	public Handler<Context> getHandle() {
		return handle;
	}
}
