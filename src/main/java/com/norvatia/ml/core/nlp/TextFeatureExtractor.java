/*
 * Turns a subject and a body into sorted word lists, either as RAKE keywords or as lemmatized
 * tokens. A static block loads one stopword list at class load; it both configures the shared Rake
 * instance and filters tokens in removeStopwordWithLemma. Subject results are added first and
 * content results appended, then the merged list is sorted with duplicates kept.
 */
package com.norvatia.ml.core.nlp;

import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.algo.clustering.lda.keywordextraction.Rake;
import com.norvatia.ml.core.preprocess.Lemmatizer;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TextFeatureExtractor {
	private static Rake rakeInstance;
	private static List<String> stopwordList;

	static {
		String rakePath = MLFiles.getRakeStopwordPath();
		rakeInstance = new Rake();
		stopwordList = Utils.loadUniqueStopwords(rakePath);
		rakeInstance.buildStopWordRegex(stopwordList);
	}

	public List<String> extractAllKeywords(String subject, String content)
			throws MLException {
		List<String> allKeywords = new ArrayList<String>();
		List<String> subjectKeywords = null;
		List<String> contentKeywords = null;

		if (Utils.hasValue(subject)) {
			subjectKeywords = rakeInstance.extractSubject(subject);
			if (Utils.hasValue(subjectKeywords)) {
				allKeywords.addAll(subjectKeywords);
			}
		}

		if (Utils.hasValue(content)) {
			contentKeywords = rakeInstance.extractAllKeywords(content);
			if (Utils.hasValue(contentKeywords)) {
				allKeywords.addAll(contentKeywords);
			}
		}
		Collections.sort(allKeywords);
		return allKeywords;

	}

	public List<String> extractTokens(String subject, String content) {
		List<String> allKeywords = new ArrayList<String>();
		List<String> subjectKeywords = null;
		List<String> contentKeywords = null;

		if (Utils.hasValue(subject)) {
			subjectKeywords = extractTokens(subject);
			if (Utils.hasValue(subjectKeywords)) {
				allKeywords.addAll(subjectKeywords);
			}
		}

		if (Utils.hasValue(content)) {
			contentKeywords = extractTokens(content);
			if (Utils.hasValue(contentKeywords)) {
				allKeywords.addAll(contentKeywords);
			}
		}
		Collections.sort(allKeywords);
		return allKeywords;

	}

	public List<String> extractTokens(String text)  {
		try {
			// Contractions are expanded before sentence detection, and the detected text is split
			// on newlines, so each line is handled as one sentence. A failure in one sentence is
			// printed and skipped; a failure before that returns null.
			text = ContractionsExpander.findAndExpand(text);
			text = SentenceDetectorImpl.getInstance().doSentenceParsing(text);
			text = text.toLowerCase();
			List<String> parsedTextList = Arrays.asList(text.split("\n"));
			List<String> result = new ArrayList<>();
			parsedTextList.forEach(sen -> {
				try {
					
					List<String> lemmaResult = removeStopwordWithLemma(sen);
					
					result.addAll(lemmaResult);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			});
			return result;
		} catch (Exception e) {
			return  null;
		}
		

	}

	private List<String> removeStopwordWithLemma(String sentence) {
		// Each character that is neither a letter nor a separator becomes a space, so digits and
		// punctuation split words. "it's 3 cats" yields "it", "s" and "cats", and a leading space
		// yields an empty first token.
		String[] arr = sentence.toLowerCase().replaceAll("[^\\p{L}\\p{Z}]", " ")
				.split("\\s+");
		List<String> lemmaList = new ArrayList<>();
		for (String word : arr) {
			String lemma = Lemmatizer.getInstance().getLemma(word);
			// Lemmas of two characters or fewer, empty ones included, are dropped along with
			// stopwords, so "it" and "s" above never reach the result.
			if (!stopwordList.contains(lemma) && lemma.length() > 2
					&& !lemma.matches("[0-9.]*")) {
				lemmaList.add(lemma);
			}
		}
		return lemmaList;
	}

}
