/*
 * Extracts tagged keywords from a mail. createModel reads the algorithm parameters and builds the
 * stopword pattern in a shared Rake, so it must run before execute. execute takes noun phrases
 * from the subject and scored keyphrases from the body. generateTagMap then merges them into one
 * ordered map, drops phrases that a kept key already contains, and caps the total at keywordCount.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

import com.norvatia.ml.algo.clustering.lda.keywordextraction.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.keywordextraction.KEExecutor;
import com.norvatia.ml.algo.clustering.lda.keywordextraction.KeywordExtractor;
import com.norvatia.ml.algo.clustering.lda.keywordextraction.QueryResult;
import com.norvatia.ml.api.datapoint.MailDataPoint;
import com.norvatia.ml.util.MLException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeywordExtractorImpl implements KeywordExtractor{
	
	private double keywordThreshold;
	private int keywordCount;
	private Rake rake;
	private KeywordExtractorImpl self;
	
	/**
	 * Falls back to default parameters when the executor supplies none; update runs before any
	 * value is read from them.
	 */
	public void createModel(KEExecutor executor) throws MLException {
		self = this;
		AlgorithmParameters keParams = executor.getAlgorithmParams();
		
		if(keParams == null) {
			keParams = new AlgorithmParameters(); 			
		}
		
		keParams.update();
		
		rake = new Rake();
		List<String> stopwords = keParams.getIncludeStopwords();
		rake.buildStopWordRegex(stopwords);
		
		this.keywordThreshold = keParams.getKeywordThreshold();
		this.keywordCount = keParams.getKeywordCount();
	}

	public QueryResult execute(MailDataPoint data) throws MLException {
		
		
		String subject = data.getSubject();
		String content = data.getContent();
		
		// An empty body is rejected, while a null subject is allowed and contributes no subject
		// nouns.
		if(content.isEmpty()) {
			throw new MLException("input content is empty in keyword extraction");
		}
		
		List<String> nounWords = rake.extractSubject(subject);
		
		Map<String, Double> keywords = rake.extractKeywords(content, keywordThreshold);
		
		Map<String, Double> finalMap = self.generateTagMap(keywords, nounWords);
		
		return new QueryResult(finalMap);
		
	}
	
	private Map<String, Double> generateTagMap(Map<String, Double> keywords, List<String> subject) {
		
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		
		// Keywords arrive highest score first, so a phrase is kept only if no earlier kept key
		// contains it as a substring; e.g. once "disk failure" is kept, "disk" is dropped, but if
		// "disk" came first both would stay.
		for(Map.Entry<String,Double> word : keywords.entrySet()) {
			boolean add = true;

			for(Map.Entry<String, Double> entry : map.entrySet()){
				if(entry.getKey().contains(word.getKey())) {
					add = false;
					break;
				}
			}

			if(add) {
				map.put(word.getKey(), word.getValue());
			}
		}

		Map<String,Double> finalMap = new LinkedHashMap<String,Double>(); 
		if(subject != null) {
			// Subject nouns go first in the result with score 0.0, unless a kept keyword already
			// contains them.
			for(String word : subject) {
				boolean add = true;
				
				for(Map.Entry<String, Double> entry : map.entrySet()){
					if(entry.getKey().contains(word)) {
						add = false;
						break;
					}	
				}
				
				if(add) {
					finalMap.put(word, 0.0);
				}
			}
		}

		// Subject nouns are never cut, and keywords fill what is left of keywordCount; e.g. count
		// 5 with 2 nouns and 6 keywords: 8 > 5, remaining is 3, so the top three keywords follow
		// the nouns.
		if(finalMap.size() + map.size() > keywordCount) {
			int remaining = keywordCount - finalMap.size();

			for(Map.Entry<String, Double> entry : map.entrySet()){


				if(remaining-- <= 0) {
					break;
				}
				finalMap.put(entry.getKey(), entry.getValue());
			}
		}else {
			finalMap.putAll(map);
		}
		
		return finalMap;
	}
}
