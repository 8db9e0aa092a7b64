/*
 * Extracts scored keyphrases from English text. extractAllLemmas runs the pipeline: sentence
 * detection and lowercasing, POS tagging through the States machine to keep adjective/noun runs,
 * splitting at non-letters, splitting at stopwords, then lemmatizing. extractKeywords scores those
 * phrases by word degree over frequency, sorts them and keeps a top percentage. The stopword
 * pattern is shared state set by buildStopWordRegex and must exist before any extraction; self is
 * reassigned at public entry points and used by the private helpers.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

import com.norvatia.ml.algo.postagger.PosData;
import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.algo.postagger.PosTaggerImpl;
import com.norvatia.ml.core.nlp.ContractionsExpander;
import com.norvatia.ml.core.preprocess.Lemmatizer;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;
import com.norvatia.ml.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Rake {
	private Rake self;
	private Pattern stopWordPattern;

	/**
	 * Uses the default stopword file when the path is null or missing, and rebuilds the pattern,
	 * replacing any pattern built earlier.
	 */
	public Map<String, Double> execute(String text, String stopwordPath, double keywordThreshold) {
		self = this;		
				
		if(stopwordPath == null || !Utils.isExist(stopwordPath)) {
			stopwordPath = MLFiles.getRakeStopwordPath();
		}
		
		List<String> includeStopwords = Utils.loadUniqueStopwords(stopwordPath);
		
		self.buildStopWordRegex(includeStopwords);
		
		return extractKeywords(text, keywordThreshold);
	}
	
	public String extractAllKeywordsIntoString(String text) {
		self = this;		
		
		try {
			List<String> lemmaResult = self.extractAllLemmas(text);
			return String.join(";", lemmaResult);
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same stages as extractAllLemmas, except that contractions are expanded first and phrases are
	 * returned without lemmatizing.
	 */
	public List<String> extractAllKeywords(String text) {
		self = this;
		
		try {
			text = ContractionsExpander.findAndExpand(text);

			List<String> parsedTextList = self.doSentenceParsing(text);

			List<String> techContentList = self.doTechwordExtraction(parsedTextList);

			List<String> sentenceList = self.splitSentences(techContentList);

			List<String> phraseList = self.generateCandidateKeywords(sentenceList, stopWordPattern);

			return phraseList;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * On any exception the trace is printed and null is returned, so callers get null rather than
	 * an exception.
	 */
	public List<String> extractAllLemmas(String text) {
		self = this;

		try {
			List<String> parsedTextList = self.doSentenceParsing(text);
			
			List<String> techContentList = self.doTechwordExtraction(parsedTextList);

			List<String> sentenceList = self.splitSentences(techContentList);

			List<String> phraseList = self.generateCandidateKeywords(sentenceList, stopWordPattern);
			
			List<String> lemmaResult = self.doLemma(phraseList);
			
			return lemmaResult;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * A threshold of exactly 100 returns every sorted candidate; any other value is a percentage
	 * handed to slashTopKeywords.
	 */
	public Map<String, Double> extractKeywords(String text, double keywordThreshold){
		self = this;
		
		try {
			List<String> lemmaResult = self.extractAllLemmas(text);

			Map<String, Double> wordScore = self.calculateWordScores(lemmaResult);

			Map<String, Double> keywordCandidates = self.generateCandidateKeywordScores(lemmaResult, wordScore);

			Map<String, Double> sortedKeywordCandidates = self.sortKeywordCandidates(keywordCandidates);
			
			if(keywordThreshold == 100) {
				return sortedKeywordCandidates;
			}
			
			Map<String, Double> topKeywords = self.slashTopKeywords(sortedKeywordCandidates, keywordThreshold);
			
			return topKeywords;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Splits the detector output on newlines so each line is POS-tagged separately.
	 */
	private List<String> doSentenceParsing(String text) {
		text = SentenceDetectorImpl.getInstance().doSentenceParsing(text);
		 
		text = text.toLowerCase();
		
		List<String> parsedList = Arrays.asList(text.split("\n"));
		return parsedList;
	}

	/**
	 * Keeps the first ceil(size × threshold / 100) entries, then extends with tied ones; e.g.
	 * scores 9,7,5,5,5,2 at 50% give ceil(3.0)=3, keeping 9,7,5, and the tie pass adds the other
	 * two 5s, five entries in all.
	 */
	public Map<String, Double> slashTopKeywords(Map<String, Double> sortedKeywordCandidates, double keywordThreshold) {

		double keywordSize = sortedKeywordCandidates.size();

		keywordSize = Math.ceil(keywordSize * (keywordThreshold / 100));

		Map<String, Double> topKeywords = new LinkedHashMap<String, Double>();
		for(Map.Entry<String, Double> entry : sortedKeywordCandidates.entrySet()) {
			double remaining = keywordSize;
			keywordSize--;

			if(remaining == 0) {
				break;
			}
			topKeywords.put(entry.getKey(), entry.getValue());
		}

		// also keep the entries tied with the score of the last kept keyword
		double score = 0;
		int index = topKeywords.size();
		// Skips the entries already kept while recording the last one's score, and stops at the
		// first entry whose score differs.
		for(Map.Entry<String, Double> entry : sortedKeywordCandidates.entrySet()) {
			if(index-- > 0) {
				score = entry.getValue();
				continue;
			}

			if(score != entry.getValue()) {
				break;
			}

			topKeywords.put(entry.getKey(), entry.getValue());
		}
		
		return topKeywords;

	}

	/**
	 * Each line is walked from States.Init until a state returns null; e.g. "new disk failed"
	 * tagged JJ NN VB yields "new disk".
	 */
	private List<String> doTechwordExtraction(List<String> parsedTextList) {

		List<String> result = new ArrayList<String>();

		parsedTextList.forEach(text -> {
			List<PosData> posResult = doPosTagging(text);
			
			StateInput in = new StateInput(posResult);

			State s = States.Init;
	
			while(s != null) {
				s = s.next(in);
			}

			result.addAll(in.getResult());
		});

		return result;
	}

	/**
	 * Lemmatizes each whitespace-separated word and rejoins them with single spaces, trimmed.
	 */
	private final Function<String, String> doLemma = data -> {
		String[] arr = data.split("\\s+");

		StringBuffer sb = new StringBuffer();

		for(String word : arr) {
			sb.append(Lemmatizer.getInstance().getLemma(word));
			sb.append(" ");
		}

		return sb.toString().trim();
	};

	private List<String> doLemma(List<String> phraseList) {
		return phraseList.stream().map(f -> (doLemma.apply(f))).collect(Collectors.toList());
	}

	/**
	 * Returns null for a null subject; otherwise lowercases it, expands contractions, splits at
	 * non-letters and gathers the noun runs of each piece.
	 */
	public List<String> extractSubject(String subject){
		self = this;
		
		if(subject != null) {
			
			subject = subject.toLowerCase();
			
			subject = ContractionsExpander.findAndExpand(subject);
			
			List<String> splitWords = self.splitSentences(subject);

			List<String> nounWords = new ArrayList<String>();
			
			
			splitWords.forEach(text -> nounWords.addAll(self.selectNouns(text)));
			
			return nounWords;
		}
		else {
			return null;
		}
	}

	/**
	 * Consecutive words whose tag starts with NN are lemmatized into one phrase, and any other tag
	 * closes it; e.g. NN NN IN NN on "server outage for cluster" gives two phrases, one from the
	 * first two words and one from the last.
	 */
	protected List<String> selectNouns(String text) {
		List<PosData> posResult = doPosTagging(text);
		
		List<String> result = new ArrayList<String>();
		StringBuffer data = new StringBuffer();
		
		for(PosData pd : posResult) {
			if(!pd.getTag().startsWith("NN")) {
				data = self.addPosList(data, result);
				continue;
			}

			String lemma = doLemma.apply(pd.getWord());
			data.append(lemma);
			data.append(" ");
		}	
		
		// Closes the final run, which no non-noun tag ended.
		self.addPosList(data, result);
		
		return result;
	}

	/**
	 * Returns a fresh buffer only when a non-empty phrase was added, so the caller must keep the
	 * returned reference; the phrase is re-split and loses pieces under three characters.
	 */
	private StringBuffer addPosList(StringBuffer data, List<String> result) {
		String resultData = data.toString().trim();
		
		if(!resultData.isEmpty()) {						
			result.addAll(self.splitSentences(resultData));
			data = new StringBuffer();
		}
		
		return data;
	}

	private List<PosData> doPosTagging(String text) {
		PosTaggerImpl posCore = PosTaggerImpl.getInstance();
		
		List<PosData> posResult = posCore.tagSentence(text);
		return posResult;
	}

	private List<String> splitSentences(List<String> posTaggerList) {
		List<String> sentences = new ArrayList<String>();

		posTaggerList.forEach(text -> sentences.addAll(self.splitSentences(text)));

		return sentences;
	}

	private List<String> splitSentences(String text) {
		// Letters, hyphens, whitespace and '+' survive, and every other character becomes a break;
		// e.g. "disk-io: 42 errs" gives "disk-io" and "errs".
		text = text.replaceAll("[^a-zA-Z-\\s+]", "\n");

		String[] sentences = text.split("\n");

		if(sentences != null) {
			List<String> list = new ArrayList<String>();

			for(String sent : sentences) {
				sent = sent.trim();

				if(!sent.isEmpty() && sent.length() > 2) {
					list.add(sent);
				}
			}
			return list;
		}
		else {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * E.g. "'abc'" becomes "abc"; the trailing check reads the original characters, so removing
	 * the leading quote does not shift it.
	 */
	private String removeSingleQuotes(String word) {
		int len = word.length();
		//a single character is returned unchanged
		if(len <= 1) {
			return word;
		}
		
		char[] ch = word.toCharArray();
		
		if(ch[0] == '\'') {
			word = word.substring(1);
		}
		
		if(ch[len-1] == '\'') {
			word = word.substring(0, word.length() -1);
		}
		
		return word;
	}

	/**
	 * Each stopword match becomes '|' and the sentence is split there; e.g. with stopwords "of"
	 * and "the", "failure of the disk" yields "failure" and "disk".
	 */
	private List<String> generateCandidateKeywords(List<String> sentenceList, Pattern swPattern) {
		List<String> phraseList = new ArrayList<String>();

		for(String sentence : sentenceList) {
			String sentenceWithoutStopWord = swPattern.matcher(sentence).replaceAll("|");

			String[] phrases = sentenceWithoutStopWord.split("\\|");

			if(null != phrases && phrases.length > 0){
				for (String phrase : phrases) {
					phrase = phrase.trim().toLowerCase();
					
					//strip leading and trailing single quotes
					phrase = removeSingleQuotes(phrase);
					
					if(phrase.length() > 0) {
						phraseList.add(phrase);
					}
				}	
			}
		}
		return phraseList;
	}

	/**
	 * A word's degree sums the count of other words in each phrase it occurs in, plus its
	 * frequency, and its score is degree / frequency; e.g. "machine learning" and "learning" give
	 * machine 2/1 = 2.0 and learning 3/2 = 1.5.
	 */
	private Map<String, Double> calculateWordScores(List<String> phraseList) {
		Map<String, Integer> wordFrequency = new HashMap<String, Integer>();
		Map<String, Integer> wordDegree = new HashMap<String, Integer>();
		Map<String, Double> wordScore = new HashMap<String, Double>();
		for (String phrase : phraseList) {
			List<String> wordList = separateWords(phrase, 0);
			int wordListLength = wordList.size();
			int wordListDegree = wordListLength - 1;
			for (String word :wordList) {
				if (!wordFrequency.containsKey(word)) {
					wordFrequency.put(word, 0);	
				}

				if (!wordDegree.containsKey(word)) {
					wordDegree.put(word, 0);
				}
				wordFrequency.put(word, wordFrequency.get(word)+1);  // frequency
				wordDegree.put(word, wordDegree.get(word) + wordListDegree);  // cumulative degree
			}
		}
		Iterator<String> wordIterator = wordFrequency.keySet().iterator();
		while (wordIterator.hasNext()) {
			String word = wordIterator.next();
			wordDegree.put(word, wordDegree.get(word) + wordFrequency.get(word));
			if (!wordScore.containsKey(word)) {
				wordScore.put(word,  0.0);	
			}
			wordScore.put(word, wordDegree.get(word) / (wordFrequency.get(word) * 1.0));
		}
		return wordScore;
	}

	/**
	 * A phrase scores the sum of its word scores, e.g. "machine learning" 3.5; every word needs an
	 * entry in wordScore, so both must come from the same phrase list, and repeated phrases
	 * collapse to one entry.
	 */
	public Map<String, Double> generateCandidateKeywordScores(List<String> phraseList, Map<String, Double> wordScore) {
		Map<String, Double> keyWordCandidates = new HashMap<String, Double>();
		for (String phrase : phraseList) {
			List<String> wordList = separateWords(phrase, 0);
			double candidateScore = 0;
			for (String word : wordList) {
				candidateScore += wordScore.get(word);
			}

			keyWordCandidates.put(phrase, candidateScore);
		}
		return keyWordCandidates;
	}

	/**
	 * Splits on characters other than letters, digits, '_', '+', '-' and '/', and keeps lowercase
	 * tokens longer than minimumWordReturnSize that isNumber does not match.
	 */
	private List<String> separateWords(String text, int minimumWordReturnSize) {
		List<String> separateWords = new ArrayList<String>();
		String[] words = text.split("[^a-zA-Z0-9_\\+\\-/]");	
		if(words != null && words.length > 0) {
			for (String word : words) {
				String wordLowerCase = word.trim().toLowerCase();
				if(wordLowerCase.length() > 0 && wordLowerCase.length() > minimumWordReturnSize 
						&& !isNumber(wordLowerCase)) {
					separateWords.add(wordLowerCase);
				}
			}	
		}	
		return separateWords;
	}

	/**
	 * The whole value must be a single digit or a single dot.
	 */
	private boolean isNumber(String value) {		
		return value.matches("[0-9.]");
	}
	
	/**
	 * Orders by score, highest first, and drops phrases of more than three words; ties have no
	 * guaranteed order.
	 */
	private Map<String, Double> sortKeywordCandidates(Map<String, Double> keywordCandidates) {
		Map<String, Double> sortedKeyWordCandidates = new LinkedHashMap<String, Double>();
		keywordCandidates.entrySet().stream().sorted(Map.Entry.<String,Double>comparingByValue().reversed()).forEachOrdered(x -> 
		{
			if(x.getKey().split("\\s+").length <= 3) {
				sortedKeyWordCandidates.put(x.getKey(), x.getValue());
			}
		});
		return sortedKeyWordCandidates;
	}

	/**
	 * Each stopword is wrapped in word boundaries and the alternatives are joined with '|' and
	 * matched case-insensitively; the words go in unescaped, so regex characters in them act as
	 * syntax.
	 */
	public Pattern buildStopWordRegex(List<String> stopwordList) {
		StringBuilder stopWordPatternBuilder = new StringBuilder();
		int count = 0;
		for (String stopWord : stopwordList) {
			if(count++ != 0) {
				stopWordPatternBuilder.append("|");
			}
			stopWordPatternBuilder.append("\\b").append(stopWord).append("\\b");
		}
		stopWordPattern = Pattern.compile(stopWordPatternBuilder.toString(), Pattern.CASE_INSENSITIVE);

		return stopWordPattern;
	}
}
