/*
 * Holds a trained topic model's arrays and maps, taken by reference from the caller, and derives
 * results from them. topic_words, top_topic_words and getPhi blend an exp_dot_prod term weighted
 * by lambda with a smoothed count term weighted by 1 - lambda. document_probablities turns
 * document-topic counts into smoothed proportions. For a new document, queryDocumentTopics maps
 * its words to indices through word2index, and inference runs Gibbs sampling against the fixed
 * getPhi matrix. The sampled counts then go to document_probablities(int[], int), which returns
 * percentages.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Topic {

	private static final Logger LOGGER = Logger.getLogger(Topic.class
			.getName());

	private double alpha;
	private double beta;
	private double lambda;
	private int number_of_topics;
	private int vocabularySize;
	/**
	 * Row t is read over word indices 0..vocabularySize-1 and divided by sum_exp_dot_prod[t] in
	 * the topic-word formulas.
	 */
	private double[][] exp_dot_prod;
	private double[] sum_exp_dot_prod;
	/**
	 * Indexed [topic][word], like exp_dot_prod; n_z[topic] is the matching per-topic denominator
	 * count.
	 */
	private int[][] n_w_z;
	private int[] n_z;
	private double betaSum;
	private HashMap<Integer, String> index2word;
	private int total_documents;
	private int doc_topic[][];
	private int sum_doc_topic_count[];
	private double alphasum;
	private ArrayList<List<Integer>> documentCollection;
	private List<List<Integer>> assigned_topics;
	private HashMap<String, Integer> word2index;
	private Random rand;
	private int[][] n_w_z_lf;
	private int[] n_z_lf;

	public Topic(double alpha, int number_of_topics, int vocabularySize,
			double lambda, double[][] exp_dot_prod, double[] sum_exp_dot_prod,
			int[][] n_w_z, int[] n_z, double beta, double betaSum,
			HashMap<Integer, String> index2word, int total_documents,
			int doc_topic[][], int sum_doc_topic_count[], double alphasum,
			ArrayList<List<Integer>> documentCollection,
			List<List<Integer>> assigned_topics,
			HashMap<String, Integer> word2index, final Random rand,
			int[][] n_w_z_lf, int[] n_z_lf) {
		// Stores each array and map without copying, so this object and the caller share contents;
		// inference later replaces rand.
		this.alpha = alpha;
		this.beta = beta;
		this.lambda = lambda;
		this.number_of_topics = number_of_topics;
		this.vocabularySize = vocabularySize;
		this.exp_dot_prod = exp_dot_prod;
		this.sum_exp_dot_prod = sum_exp_dot_prod;
		this.n_w_z = n_w_z;
		this.n_z = n_z;
		this.sum_exp_dot_prod = sum_exp_dot_prod;
		this.betaSum = betaSum;
		this.index2word = index2word;
		this.total_documents = total_documents;
		this.doc_topic = doc_topic;
		this.sum_doc_topic_count = sum_doc_topic_count;
		this.alphasum = alphasum;
		this.documentCollection = documentCollection;
		this.assigned_topics = assigned_topics;
		this.word2index = word2index;
		this.n_w_z_lf = n_w_z_lf;
		this.n_z_lf = n_z_lf;
		this.rand = rand;
	}

	/**
	 * Get the word probabilities of each topic
	 * 
	 * @return one map of word index to probability per topic
	 */
	public List<Map<Integer, Double>> topic_words() {
		List<Map<Integer, Double>> result = new ArrayList<Map<Integer, Double>>();
		for (int tIndex = 0; tIndex < number_of_topics; tIndex++) {
			Map<Integer, Double> topicWordProbs = new TreeMap<Integer, Double>();
			for (int wIndex = 0; wIndex < vocabularySize; wIndex++) {
				// Example: lambda 0.6, exp_dot_prod 2 over a row sum of 10, count 3 with beta 0.01
				// over n_z 100 with betaSum 1 gives 0.6*0.2 + 0.4*3.01/101 ≈ 0.132.
				double pro = lambda * exp_dot_prod[tIndex][wIndex]
						/ sum_exp_dot_prod[tIndex] + (1 - lambda)
						* (n_w_z[tIndex][wIndex] + beta) / (n_z[tIndex] + betaSum);
				topicWordProbs.put(wIndex, pro);
			}
			result.add(topicWordProbs);
		}

		return result;
	}

	/**
	 * Get the most probable words of each topic
	 * 
	 * @param top_words
	 *            number of words to keep per topic
	 * @return the top words of each topic
	 */
	public ArrayList<ArrayList<String>> top_topic_words(int top_words) {
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		List<Map<Integer, Double>> topicsMap = topic_words();
		for (Map<Integer, Double> topicWordProbs : topicsMap) {
			ArrayList<String> topWords = new ArrayList<String>();
			// The ranking comes from the key iteration order of the returned map; the TreeMap from
			// topic_words is ordered by word index, not probability.
			topicWordProbs = LSLDAUtils.sortByValueDescending(topicWordProbs);
			Set<Integer> mostLikelyWords = topicWordProbs.keySet();
			int count = 0;
			for (Integer index : mostLikelyWords) {
				// Zero or negative top_words gives an empty list per topic; a value above
				// vocabularySize gives every word.
				if (count >= top_words) {
					break;
				}
				// An index missing from index2word adds null.
				topWords.add(index2word.get(index));
				count++;
			}
			result.add(topWords);
		}
		return result;
	}

	/**
	 * Get the most probable words of each topic
	 */
	public ArrayList<ArrayList<String>> top_topic_words_original(int top_words) {
		ArrayList<ArrayList<String>> result = new ArrayList<ArrayList<String>>();
		for (int tIndex = 0; tIndex < number_of_topics; tIndex++) {
			ArrayList<String> topWords = new ArrayList<String>();
			Map<Integer, Double> topicWordProbs = new TreeMap<Integer, Double>();
			for (int wIndex = 0; wIndex < vocabularySize; wIndex++) {
				// Same mix as topic_words, computed inline instead of calling it.
				double pro = lambda * exp_dot_prod[tIndex][wIndex]
						/ sum_exp_dot_prod[tIndex] + (1 - lambda)
						* (n_w_z[tIndex][wIndex] + beta) / (n_z[tIndex] + betaSum);
				topicWordProbs.put(wIndex, pro);
			}
			topicWordProbs = LSLDAUtils.sortByValueDescending(topicWordProbs);
			Set<Integer> mostLikelyWords = topicWordProbs.keySet();
			int count = 0;
			for (Integer index : mostLikelyWords) {
				if (count >= top_words)
					break;
				topWords.add(index2word.get(index));
				count++;
			}
			result.add(topWords);
		}

		return result;
	}

	/**
	 * Get the topic probabilities of each document
	 * 
	 * @return one list of topic probabilities per document
	 */
	public ArrayList<ArrayList<Double>> document_probablities() {
		ArrayList<ArrayList<Double>> result = new ArrayList<ArrayList<Double>>();

		// Iterates over documentCollection's size but reads doc_topic and sum_doc_topic_count, so
		// both need at least that many rows.
		for (int i = 0; i < documentCollection.size(); i++) {
			ArrayList<Double> document = new ArrayList<Double>();
			LOGGER.log(Level.INFO, "Documents------->" + i);
			for (int j = 0; j < number_of_topics; j++) {
				// Smoothed share, e.g. counts 3 of 4 with alpha 0.1 and alphasum 0.2 give 3.1/4.2
				// ≈ 0.738; every value is logged at INFO.
				double pro = (doc_topic[i][j] + alpha)
						/ (sum_doc_topic_count[i] + alphasum);
				LOGGER.log(Level.INFO, "pro--->" + j + "--->" + pro);
				document.add(pro);
			}
			result.add(document);
		}
		return result;
	}

	/**
	 * Log the topicId assigned to each word in each document
	 * 
	 */
	public void assigned_topic_word() {
		// Bounded by total_documents, so documentCollection and assigned_topics need at least that
		// many entries, each assigned list as long as its document.
		for (int dIndex = 0; dIndex < total_documents; dIndex++) {
			int docSize = documentCollection.get(dIndex).size();
			for (int wIndex = 0; wIndex < docSize; wIndex++) {
				LOGGER.log(Level.INFO, assigned_topics.get(dIndex).get(wIndex)
						+ " ");
			}
		}

	}

	public double[] queryDocumentTopics(ArrayList<String> doc) {
		ArrayList<ArrayList<String>> corpus = new ArrayList<ArrayList<String>>();
		corpus.add(doc);
		List<List<Integer>> documents = new ArrayList<List<Integer>>();
		// Process the query document, then infer its topic distribution
		LSLDAUtils.readQueryCorpusFiles(corpus, documents, word2index);
		// No converted document yields null instead of an array, so callers must check the result.
		if (documents.size() == 0) {

			LOGGER.log(
					Level.WARN,
					"proceed query document is empty. --->"
							+ documents.size()
							+ " but corpus is not empty--->" + doc.size());
			return null;
		} else {
			double[] topic_prob = null;
			// Only one document was added; if the conversion produced more, only the last one's
			// result is returned.
			for (int index = 0; index < documents.size(); index++) {
				List<Integer> words = documents.get(index);
				topic_prob = inference(words);
			}
			return topic_prob;
		}

	}

	/**
	 * Roulette-wheel draw proportional to the weights, e.g. {1, 3}: target in [0, 4) returns 0
	 * below 1, else 1.
	 */
	public int sampleCluster(Random rand, double[] multinomial) {
		double sum = 0;
		for (int i = 0; i < multinomial.length; i++)
			sum += multinomial[i];
		double target = rand.nextDouble() * sum;
		sum = 0;
		for (int i = 0; i < multinomial.length; i++) {
			sum += multinomial[i];
			if (sum > target) {
				return i;
			}
		}
		// Reached only when rounding keeps the running sum from exceeding target.
		return multinomial.length - 1;
	}

	public int sampleCluster1(Random rand, double[] multinomial) {
		double sum = 0;
		for (int i = 0; i < multinomial.length; i++)
			sum += multinomial[i];
		// With target equal to the full total, the strict comparison succeeds only if rounding
		// pushes the running sum above it; otherwise the last index is returned.
		double target = sum;
		sum = 0;
		for (int i = 0; i < multinomial.length; i++) {
			sum += multinomial[i];
			if (sum > target) {
				return i;
			}
		}
		return multinomial.length - 1;
	}

	public double[] document_probablities(int[] doc_topic, int sum_doc_topic_count) {
		double[] topic_prob = new double[number_of_topics];
		double[] topic_percentage = new double[number_of_topics];

		LOGGER.log(Level.INFO, "config ----> Alpha " + alpha
				+ " sum_doc_topic_count--->" + sum_doc_topic_count
				+ " alphasum" + alphasum + " doc_topic--->"
				+ Arrays.toString(doc_topic));

		double sum = 0;
		for (int j = 0; j < number_of_topics; j++) {
			// Same smoothing as the per-collection version, with doc_topic and its total passed
			// in.
			double pro = (doc_topic[j] + alpha)
					/ (sum_doc_topic_count + alphasum);
			
			sum += pro;
			topic_prob[j] = pro;

		}

		for (int i = 0; i < number_of_topics; i++) {
			// Rescales to percentages totalling 100; if alphasum equals number_of_topics*alpha the
			// raw values already sum to 1.
			topic_percentage[i] = topic_prob[i] * 100 / sum;
		}
		
		
		return topic_percentage;

	}

	public double[] inference(List<Integer> doclist) {
		// Reseeding with 1 on each call makes repeated inference on the same input and model give
		// the same result.
		rand = new Random();
		rand.setSeed(1);
		double[][] phi = getPhi();
		int K = phi.length;
		// phi needs at least one topic, and every word index in doclist must be below V or the nw
		// indexing throws.
		int V = phi[0].length;
		int[][] nw = new int[V][K]; // word-topic counts
		int[] nd = new int[K]; // topic counts
		int[] nwsum = new int[K]; // word counts totals for each topic
		int ndsum = 0; // total word count

		// initialize the counts from the document
		final int[] doc = new int[doclist.size()];
		for (int i = 0; i < doc.length; i++)
			doc[i] = doclist.get(i);

		int N = doc.length;
		int[] z = new int[N];
		for (int n = 0; n < N; n++) {
			// Random initial topic in 0..K-1.
			int topic = (int) (rand.nextDouble() * K);
			z[n] = topic;

			// keep track of all initializations
			nw[doc[n]][topic]++;
			nd[topic]++;
			nwsum[topic]++;
		}

		ndsum = N;

		// Fixed number of sweeps with no convergence check; only the final state's counts are
		// used.
		int iterations = 2000;

		// For gibbs sampling
		for (int i = 0; i < iterations; i++) {
			for (int n = 0; n < z.length; n++) {
				// discount for n-th word n with topic z
				int topic = z[n];
				// Removes word n from the counts before computing its conditional, so it does not
				// count toward its own topic.
				nw[doc[n]][topic]--;
				nd[topic]--;
				nwsum[topic]--;
				ndsum--;

				// sampling
				double[] p = new double[K];
				// phi stays fixed and only nd changes; the denominator is the same for every k, so
				// it scales p without changing the draw.
				for (int k = 0; k < K; k++)
					p[k] = phi[k][doc[n]] * (nd[k] + alpha)
							/ (ndsum + K * alpha);
				// calculate its posterior probability cumulatively
				for (int k = 1; k < p.length; k++)
					p[k] += p[k - 1];

				// scaled sample because of unnormalized p[]
				double u = rand.nextDouble() * p[K - 1];

				int topic1 = 0;
				for (topic1 = 0; topic1 < p.length; topic1++) {
					if (u < p[topic1])
						break;
				}
				// If u is not below any cumulative value, which can happen only through rounding,
				// the last topic is used.
				if (topic1 == K)
					topic = topic1 - 1;
				else
					topic = topic1;

				// restore the counts
				nw[doc[n]][topic]++;
				nd[topic]++;
				nwsum[topic]++;
				ndsum++;

				// restore the topic assignment
				z[n] = topic;
			}
		}

		// Final topic counts over the document length become percentages.
		double[] topic_percentage = document_probablities(nd, doc.length);
		return topic_percentage;
	}

	/**
	 * Topic-word distribution mixing the latent-feature part and the
	 * count-based part, weighted by lambda
	 * 
	 * @return phi[topic][word]
	 */
	public double[][] getPhi() {
		double[][] phi = new double[number_of_topics][vocabularySize];
		for (int topic_index = 0; topic_index < number_of_topics; topic_index++) {
			for (int word = 0; word < vocabularySize; word++) {
				// Unlike topic_words, beta and betaSum also smooth the exp_dot_prod term, so the
				// two methods give different values for the same topic and word.
				phi[topic_index][word] = lambda
						* ((exp_dot_prod[topic_index][word] + beta) / (sum_exp_dot_prod[topic_index] + betaSum))
						+ (1 - lambda)
						* (n_w_z[topic_index][word] + beta) / (n_z[topic_index] + betaSum);
			}
		}
		return phi;
	}

}
