/*
 * Builds unigram and bigram count models from email text and turns them into vocabulary lookups.
 * Each call to add strips HTML, splits the text into lines and then words, keeps only short
 * word-character tokens, and counts unigrams and bigrams per line. The chain handler feeds the
 * context's sentences into add. Calling toDictinory then prunes rare n-grams and builds the
 * dictionaries that the contains methods need. The convert methods turn whatever the models hold
 * at that moment into feature-name maps with zero values.
 */
package com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors;

import com.norvatia.ml.core.emailfeatureextractor.Html2Text.Html2TextJsoupImpl;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Handler;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import opennlp.tools.dictionary.Dictionary;
import opennlp.tools.ngram.NGramModel;
import opennlp.tools.util.StringList;

public class NgramModelHandler extends Features implements Serializable {

	private static final long serialVersionUID = 8673328035591207680L;
	/**
	 * Both models keep counts across every add call on this instance, so they grow with each email
	 * passed through the handler.
	 */
	private NGramModel uniGramModel;
	private NGramModel biGramModel;

	private Dictionary uniDictionar;
	private Dictionary biDictionar;

	/**
	 * Each map starts empty and is replaced by a fresh map on every call to the matching convert
	 * method; the getters return the last one built.
	 */
	HashMap<String, Integer> unigramMap = new HashMap<String, Integer>();
	HashMap<String, Integer> bigramMap = new HashMap<String, Integer>();

	public NgramModelHandler() {

		uniGramModel = new NGramModel();
		biGramModel = new NGramModel();
	}

	public void add(String text)

	{

		// HTML is turned into plain text first, so markup tags never become n-grams.
		text = new Html2TextJsoupImpl().getText(text);

		// Bigrams are formed only within one line, so the last word of one line and the first word
		// of the next never form a pair.
		String[] sentences = text.split("\n");

		// A token is kept only if it consists wholly of letters, digits or underscores: "hello"
		// passes, while "hello," and "e-mail" are dropped.
		Pattern charecterPattern = Pattern.compile("^[\\w]+$");

		for (int i = 0; i < sentences.length; i++) {

			String words[] = sentences[i].split(" ");

			ArrayList<String> filteredWords = new ArrayList<String>();
			for (int j = 0; j < words.length; j++) {
				// Words longer than 45 characters are skipped before the pattern test, which keeps
				// long runs of encoded data out of the models.
				if (words[j].length() > 45) {
					continue;
				}
				if (charecterPattern.matcher(words[j]).find()) {

					filteredWords.add(words[j]);
				}

			}
			// A line with no kept words adds nothing and is skipped.
			if (filteredWords.isEmpty()) {
				continue;
			}
			StringList ngram = new StringList(filteredWords.toArray(new String[filteredWords.size()]));

			// Each call adds one to the count of every n-gram of exactly that length, so a line of
			// three words adds three unigrams and two bigrams.
			uniGramModel.add(ngram, 1, 1);
			biGramModel.add(ngram, 2, 2);

		}

	}

	public NGramModel getUnigram() {

		return uniGramModel;
	}

	public NGramModel getBigram() {

		return biGramModel;
	}

	/**
	 * Returns 0 for tokens the model has not seen or that were removed by the cutoff in
	 * toDictinory.
	 */
	public int getUniGramCount(String _tokens[]) {

		return (uniGramModel.getCount(new StringList(_tokens)));
	}

	public int getBiGramCount(String _tokens[]) {

		return (biGramModel.getCount(new StringList(_tokens)));
	}

	/**
	 * Until this runs, the dictionaries used by the contains methods are null. N-grams seen fewer
	 * than 3 times are dropped from the models first, so the dictionaries and the maps built after
	 * it leave them out.
	 */
	public void toDictinory() {

		uniGramModel.cutoff(3, Integer.MAX_VALUE);
		biGramModel.cutoff(3, Integer.MAX_VALUE);
		uniDictionar = uniGramModel.toDictionary();
		biDictionar = biGramModel.toDictionary();

	}

	/**
	 * Both contains methods rely on toDictinory having run first.
	 */
	public boolean containsUniGramToken(String _tokens[]) {

		return (uniDictionar.contains(new StringList(_tokens)));
	}

	public boolean containsBiGramToken(String _tokens[]) {

		return (biDictionar.contains(new StringList(_tokens)));
	}

	public Map<String, Integer> convertUnigramFeaturesToMap() {

		unigramMap = new HashMap<String, Integer>();

		Iterator<StringList> it = uniGramModel.iterator();

		while (it.hasNext()) {

			StringList strList = it.next();
			// A unigram list holds one token, so the key is just that word.
			unigramMap.put(strList.getToken(0), 0);
		}
		return unigramMap;
	}

	public Map<String, Integer> converBigramFeaturesToMap() {

		bigramMap = new HashMap<String, Integer>();

		Iterator<StringList> it = biGramModel.iterator();

		while (it.hasNext()) {

			StringList strList = it.next();
			Iterator<String> iter = strList.iterator();
			// Each bigram becomes a key such as "[good,morning]", built from the list's two tokens
			// in order.
			bigramMap.put("[" + iter.next() + "," + iter.next() + "]", 0);

		}
		return bigramMap;
	}

	public Map<String, Integer> getUniGramMap() {

		return unigramMap;
	}

	public Map<String, Integer> getBiGramMap() {
		return bigramMap;
	}

	// *********CHAINING INTERFACE

	public Handler<Context> handle = context -> {
		// The sentence text set earlier in the chain is what gets counted here, not the raw text.
		add(context.getSentences());

		return true;

	};

	@Override
	public Handler<Context> getHandle() {

		return handle;
	}

}
