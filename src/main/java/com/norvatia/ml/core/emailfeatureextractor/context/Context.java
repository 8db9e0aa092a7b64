/*
 * Holds the state that every chain handler reads and writes for one email at a time. Callers set
 * the subject and original or working text, run a chain, then read results back from the same
 * object. The feature lists start empty, while the record list, feature array and n-gram model
 * start null until something sets them. Getters return the stored list itself, not a copy, so a
 * handler that adds to a returned list changes the context.
 */
package com.norvatia.ml.core.emailfeatureextractor.context;

import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.NgramModelHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/*
* This is the context object, which is passed between every FI in the chain.
* 
* Each element of the context object will be used by the FIs for 
* feature extraction and the modified versions of these elements will be stored back in 
* the same context object.
* 
*/

public class Context implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String originalText = null;
	private String text = null;
	/**
	 * AnnotatorGenerator sets this to null at each new ticket id, so any value kept here lasts
	 * only across the rows of one ticket.
	 */
	private String previousOriginalString = null;
	private String sentences = null;
	private String subject = null;
	private NgramModelHandler nGramModel = null;
	/**
	 * Set by processRecord to the rows built by composeFeatures: one inner list per row, with
	 * cells in featureArray order.
	 */
	private ArrayList<ArrayList<Object>> recordList;
	/**
	 * composeFeatures loops over the size of categoryFeatures and reads the same index from the
	 * graphic and ortho lists. Those two lists must therefore have at least that many entries. The
	 * lexical list is read only when it is non-empty.
	 */
	private ArrayList<HashMap<String, Object>> graphicFeatures = new ArrayList<>();
	private ArrayList<HashMap<String, Integer>> orthoGraphicFeatures = new ArrayList<>();
	private ArrayList<HashMap<String, Integer>> lexicalFeatures = new ArrayList<>();
	private ArrayList<HashMap<String, Integer>> categoryFeatures = new ArrayList<>();
	/**
	 * Used both as the CSV header row and as the column order for every composed row.
	 */
	private String[] featureArray;
	
	public String getSubject() {
		return subject;
	}
	
	public ArrayList<HashMap<String,Integer>> getcategoryFeatures() {
		return categoryFeatures;
	}
	
	public void setcategoryFeatures(ArrayList<HashMap<String,Integer>> categoryFeatures) {
		this.categoryFeatures = categoryFeatures;
	}
	
	public ArrayList<HashMap<String,Integer>> getorthoGraphicFeatures() {
		return orthoGraphicFeatures;
	}
	
	public void setorthoGraphicFeatures(ArrayList<HashMap<String,Integer>> orthoGraphicFeatures) {
		this.orthoGraphicFeatures = orthoGraphicFeatures;
	}
	
	public ArrayList<HashMap<String, Object>> getGraphicFeatures() {
		return graphicFeatures;
	}

	public void setGraphicFeatures(ArrayList<HashMap<String, Object>> graphicFeatures) {
		this.graphicFeatures = graphicFeatures;
	}
	
	public String getpreviousOriginalString() {
		return previousOriginalString;
	}
	
	public String getOriginalText() {
		return originalText;
	}

	public String getSentences() {
		return sentences;
	}
	

	public String getText() {
		return text;
	}
	
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setOriginalText(String text) {
		this.originalText = text;
	}
	
	public void setpreviousOriginalString(String text) {
		this.previousOriginalString = text;
	}

	public void setSentences(String text) {
		this.sentences = text;
	}
	
	public void setSubject(String text) {
		this.subject = text;
	}

	public NgramModelHandler getNgramModel() {
		return nGramModel;
	}

	public void setNgramModelHandler(NgramModelHandler nGramModel) {
		this.nGramModel = nGramModel;
	}
		
	public void setLexicalFeatures(ArrayList<HashMap<String, Integer>> lexicalFeatures) {
		this.lexicalFeatures = lexicalFeatures;
	}	
	
	/**
	 * Returns the same lexical list as getLexicalFeatures.
	 */
	public ArrayList<HashMap<String, Integer>> getetLexicalFeatures() {
		return lexicalFeatures;
	}

	/**
	 * Writes the same field as setorthoGraphicFeatures.
	 */
	public void setOrthoGraphicFeatures(ArrayList<HashMap<String, Integer>> orthoGraphicFeatures) {
		this.orthoGraphicFeatures = orthoGraphicFeatures;
	}
	
	public ArrayList<HashMap<String, Integer>> getLexicalFeatures() {
		return lexicalFeatures;
	}
	
	public String[] getFeatureList() {
		return this.featureArray;
	}

	public void setFeatureList(String[] featureArray) {
		this.featureArray = featureArray;
	}
	
	public void setRecordList(ArrayList<ArrayList<Object>> recordList){
		this.recordList = recordList;
	}
	
	public ArrayList<ArrayList<Object>> getRecordList(){
		return this.recordList;
	}

}
