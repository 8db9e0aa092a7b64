/*
 * Builds one record's prediction either directly from a known category or by voting over a map of
 * neighbour keys to similarities. Every counted neighbour is kept as a SynResult in
 * detailedResult. Per-category tallies exist only inside the constructor. voterscount and
 * keywordScoreList are never set here and are filled only through their setters.
 */
package com.norvatia.ml.algo.classification.doc2vec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Doc2Vec prediction for one record. An exact keyword-set match gives its training category
 * with score 1.0 (the cosine similarity of identical vectors). Otherwise the nearest training
 * documents vote: each "id##category" neighbour not in the exclude list votes with its similarity
 * as findSynonyms gives it (in Spark 1.6 the cosine times the query vector's norm), the category
 * with the largest sum wins, and the score is the mean similarity of its voters.
 */
public class Doc2VecClassifierResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String KEY_SEPARATOR = "##";

	private String predictedCategory;
	private double score;
	private List<SynResult> detailedResult = new ArrayList<>();
	private int voterscount;
	private List<Map.Entry<String, Long>> keywordScoreList = new ArrayList<>();

	/**
	 * One neighbouring training document: its id, category and similarity to the query.
	 */
	public static class SynResult implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;
		private final String category;
		private final double score;

		public SynResult(String id, String category, double score) {
			this.id = id;
			this.category = category;
			this.score = score;
		}

		public String getId() {
			return id;
		}

		public String getCategory() {
			return category;
		}

		public double getScore() {
			return score;
		}
	}

	/**
	 * Exact-match result: no neighbours are involved, so detailedResult stays empty.
	 */
	public Doc2VecClassifierResult(String category) {
		this.predictedCategory = category;
		this.score = 1.0;
	}

	public Doc2VecClassifierResult(LinkedHashMap<String, Object> resultMap, List<String> excludeList) {
		Map<String, Integer> votes = new LinkedHashMap<>();
		Map<String, Double> similarity = new LinkedHashMap<>();
		for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
			String key = entry.getKey();
			// Splits each key at its first ##. Example: d7##billing gives id d7 and category
			// billing.
			int at = key.indexOf(KEY_SEPARATOR);
			String category = key.substring(at + KEY_SEPARATOR.length());
			// Excluded categories neither vote nor appear in detailedResult.
			if (excludeList.contains(category)) {
				continue;
			}
			double sim = ((Number) entry.getValue()).doubleValue();
			detailedResult.add(new SynResult(key.substring(0, at), category, sim));
			// votes counts neighbours per category and similarity sums their scores. Both keep
			// first-seen order.
			votes.merge(category, 1, Integer::sum);
			similarity.merge(category, sim, Double::sum);
		}
		for (Map.Entry<String, Double> vote : similarity.entrySet()) {
			// Strict > keeps the earlier category on a tie. Example: billing 0.9 and 0.7 (sum 1.6,
			// 2 votes) against support 0.8 (1 vote) picks billing, scored 1.6 / 2 = 0.8.
			if (predictedCategory == null || vote.getValue() > similarity.get(predictedCategory)) {
				predictedCategory = vote.getKey();
			}
		}
		// With an empty map, or every neighbour excluded, the category stays null and the score
		// 0.0.
		if (predictedCategory != null) {
			score = similarity.get(predictedCategory) / votes.get(predictedCategory);
		}
	}

	public String getPredictedCategory() {
		return predictedCategory;
	}

	public double getScore() {
		return score;
	}

	public List<SynResult> getDetailedResult() {
		return detailedResult;
	}

	public int getVoterscount() {
		return voterscount;
	}

	public void setVoterscount(int voterscount) {
		this.voterscount = voterscount;
	}

	public List<Map.Entry<String, Long>> getKeywordScoreList() {
		return keywordScoreList;
	}

	public void setKeywordScoreList(List<Map.Entry<String, Long>> keywordScoreList) {
		this.keywordScoreList = keywordScoreList;
	}
}
