/*
 * Normalizes a sentence, splits it into alphabetic tokens, and rebuilds it from their stems or
 * lemmas, separated by single spaces.
 */
package com.norvatia.ml.core.nlp;

import com.norvatia.ml.core.preprocess.Lemmatizer;

import java.text.Normalizer;

public class NLPUtils {

    public static String preprocesSentence(String sentence){
        // Replaces the right single quotation mark with an ASCII apostrophe before contraction
        // expansion.
        sentence = sentence.replaceAll("\\\u2019", "'");
        // NFD splits an accented letter into a base letter plus combining marks; dropping
        // non-ASCII then keeps the base, so ü becomes u, and other non-ASCII characters vanish.
        sentence = Normalizer.normalize(sentence, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", ""); // to handle umlauts
        sentence = sentence.replaceAll("\\s+", " ");
        sentence = ContractionsExpander.findAndExpand(sentence.trim());  
        return sentence;
    }

    public static String[] plainTokenize(String sentence) {
       sentence = preprocesSentence(sentence);
       // Characters that are neither letters nor separators, digits included, become spaces, so a
       // leading one gives an empty first token: "'hello" splits into ["", "hello"], hence the
       // callers' empty checks.
       return sentence.replaceAll("[^\\p{L}\\p{Z}]"," ").split("[^a-zA-Z0-9]+");
    }

    public static String stemSentence(String sentence) {
        String[] tokens = plainTokenize(sentence);
        StringBuffer sb = new StringBuffer();
        for (String token : tokens) {
            if (token == null || token.isEmpty()) {
                continue;
            }
            String stem = Stemmer.getStem(token);
            sb.append(stem).append(" ");
        }
        String stemmedSentence = sb.toString().trim();
        return stemmedSentence;
    }

    public static String lemmatizeSentence(String sentence) {
        String[] tokens = plainTokenize(sentence);
        StringBuffer sb = new StringBuffer();
        for (String token : tokens) {
            if (token == null || token.isEmpty()) {
                continue;
            }
            String lemma = Lemmatizer.getInstance().getLemma(token);
            sb.append(lemma).append(" ");
        }
        String lemmatizedSentence = sb.toString().trim();
        return lemmatizedSentence;
    }
}
