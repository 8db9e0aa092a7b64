/*
 * Trains and queries a topic model in which every token holds one of 2K subtopics. The first K are
 * weighted by lambda and scored, after the initial sweeps, through topic vectors fitted against
 * word embeddings. The last K are weighted by 1 - lambda and scored through beta-smoothed
 * per-topic word counts. Training runs initializeCorpus (read tokens, vocabulary and embeddings,
 * then assign randomly), then train (count-only Gibbs sweeps, then rounds that refit topic vectors
 * and resample), then builds a Topic evaluator and a per-topic top-word weightage map. createModel
 * saves the state and that map as two JSON models, to files or through a ZFS storage handler, and
 * runModel reloads them and scores each query text from its Rake keywords, changing the shared
 * weightage map as it goes.
 */
package com.norvatia.ml.core.algo.clustering.lda.lslda;

import com.norvatia.ml.algo.clustering.lda.lslda.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLDAResult;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLQuery;
import com.norvatia.ml.algo.clustering.lda.lslda.LSLTrainer;
import com.norvatia.ml.algo.clustering.lda.lslda.LatentSpaceLDA;
import com.norvatia.ml.algo.clustering.lda.lslda.QueryResult;
import com.norvatia.ml.algo.clustering.lda.lslda.TopicDetails;
import com.norvatia.ml.algo.clustering.lda.lslda.TrainerResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.conf.MLConf;
import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.algo.clustering.lda.keywordextraction.Rake;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.storage.StorageInfo;
import com.norvatia.ml.storage.ZFSStorageHandler;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.feature.Word2VecModel;
import org.json.JSONException;
import org.json.JSONObject;

public class LatentSpaceLDAImpl implements LatentSpaceLDA {
    private static final Logger LOGGER = Logger.getLogger(LatentSpaceLDAImpl.class.getName());
    /**
     * Defaults used by the no-argument and outputPath constructors; INITIAL_ITERATION and
     * ITERATION become the number of count-only sweeps and of embedding-based rounds in train.
     */
    private static final double DEFAULT_ALPHA = 0.1;
    private static final double DEFAULT_BETA = 0.01;
    private static final double DEFAULT_LAMBDA = 0.6;
    private static final int INITIAL_ITERATION = 2000;
    private static final int ITERATION = 200;
    /**
     * Passed as need_summary by the two delegating constructors, so instances built through them
     * skip summary() after train.
     */
    private static final boolean NEED_SUMMARY=false;
    /**
     * ITERATION_GRADIENT and TOLERENCE are handed to LimitedMemoryBFGS for every topic-vector fit
     * in computeTopicVectors.
     */
    private static final int ITERATION_GRADIENT = 600;
    private static final double TOLERENCE = 0.05;
    
    /**
     * Only the constructors taking need_summary overwrite this; the stopWordsFilePath constructor
     * keeps true, so its train() ends with summary().
     */
    private boolean needSummary = true;
    
    // hyper param
    private double alpha;
    private double beta;
    /**
     * Weight of the embedding half of the 2K-way sampling distribution; the count-based half gets
     * 1 - lambda.
     */
    private double lambda;
    /**
     * K; subtopic ids run from 0 to 2K - 1 and map to topic id subtopic % K.
     */
    private int number_of_topics;
    /**
     * How many top words per topic calculateInitialTopicwordWeightage keeps; set by the list-based
     * initializeCorpus or by loading.
     */
    private int desc_count;
    /**
     * Unseeded, so assignments and draws differ between runs; recreated on every initialization
     * and load.
     */
    private Random rand;
    /**
     * Base L2 strength for topic-vector fitting; computeTopicVectors multiplies it by 10 after
     * each failed attempt.
     */
    public final double l2Regularizer = 0.01;
    private int initial_iteration;
    private int iteration;
    
    // Training input
    private ArrayList<List<Integer>> occIndexCount;
    /**
     * One list of word ids per document in token order; assigned_topics mirrors its shape position
     * by position.
     */
    private ArrayList<List<Integer>> documentCollection;
    /**
     * word2index and index2word must be inverse maps of equal size, which verifyingAssumptions
     * checks; their ids index the columns of the count arrays and the rows of wordEmbeddings.
     */
    private HashMap<String, Integer> word2index;
    private HashMap<Integer, String> index2word;
    private int vocabSize;
    private int totalDocuments;
    /**
     * One row per vocabulary id; every row is taken to have the length of row 0, which becomes
     * vectorSize.
     */
    private double[][] wordEmbeddings;
    /**
     * One vector per topic, passed to TopicGradient and written back by getParameters after each
     * fit.
     */
    private double[][] topicVectors;
    private int vectorSize;
    // Topic model variables
    private List<List<Integer>> assigned_topics;
    /**
     * Maps topic ids counted from 1 to word-to-weight maps in descending weight order; filled
     * after training or loading and raised by each query.
     */
    private Map<Integer, Map<String, Double>> topicWeightageMap;
    /**
     * Set only by the constructor that takes it; read by the path-based initializeCorpus.
     */
    private String stopWordsFilePath;
    
    // LDA model variables
    private int[][] doc_topic;
    /**
     * doc_topic[d][k] counts tokens of document d whose subtopic maps to topic k over both halves;
     * sum_doc_topic_count[d] is the token count of d and stays fixed during sampling, since each
     * step removes and re-adds one token.
     */
    private int[] sum_doc_topic_count;
    /**
     * n_w_z[k][w] and n_z[k] count tokens with subtopic K + k (the count half); n_w_z_lf and
     * n_z_lf count tokens with subtopic k (the embedding half) and are what the topic-vector fit
     * uses.
     */
    private int[][] n_w_z;
    private int[] n_z;
    private int[][] n_w_z_lf;
    private int[] n_z_lf;
    /**
     * Scratch buffer of 2K unnormalized weights; entries 0 to K-1 are the embedding half and K to
     * 2K-1 the count half, matching subtopic ids.
     */
    private double[] multinomial;
    /**
     * sum_alpha = K * alpha and sum_beta = V * beta; 10 topics with alpha 0.1 give 1.0, and a
     * 5000-word vocabulary with beta 0.01 gives 50.
     */
    private double sum_alpha;
    private double sum_beta;
    
    // Model parameter
    private double[][] dot_prod;
    /**
     * One row or value per topic, rebuilt each training round by computeTopicVectors; sampleTopic
     * uses exp_dot_prod[k][w] / sum_exp_dot_prod[k] as the embedding-half word weight.
     */
    private double[][] exp_dot_prod;
    private double[] sum_exp_dot_prod;
    
    /**
     * Built from the current arrays after training or loading and null until then, which
     * queryDocumentTopics and getTrainerDocumentsTopic test for.
     */
    private Topic topicEvaluator;
    
    /**
     * Keyword extractor for queries; its stop-word regex is built in initializeQueryInstances.
     */
    private Rake rakeInstance;
    
    /**
     * When null, models are read from and written to files under the model path; otherwise they go
     * through this handler.
     */
    private ZFSStorageHandler zfsStorageHandler;

    /**
     * Uses the default hyperparameters and iteration counts, and turns the post-training summary
     * off.
     */
    public LatentSpaceLDAImpl() {
        this(DEFAULT_ALPHA, DEFAULT_BETA, DEFAULT_LAMBDA, INITIAL_ITERATION, ITERATION, NEED_SUMMARY);
    }
    
    /**
     * Same defaults as the no-argument constructor.
     */
    public LatentSpaceLDAImpl(String outputPath) {
        this(DEFAULT_ALPHA, DEFAULT_BETA, DEFAULT_LAMBDA, INITIAL_ITERATION, ITERATION, NEED_SUMMARY, outputPath);
    }

    /**
     * Sets the stop-word file read by the path-based initializeCorpus; needSummary keeps its field
     * default of true.
     */
    public LatentSpaceLDAImpl(double alpha, double beta, double lambda,
                    int initial_iteration, int iteration, String stopWordsFilePath) {
        LOGGER.log(Level.INFO, "Instance created with parameters. alpha-->"+alpha+" beta--->"+beta+" lambda --->" +lambda);
        this.alpha = alpha;
        this.beta = beta;
        this.lambda = lambda;
        this.initial_iteration = initial_iteration;
        this.iteration = iteration;
        this.stopWordsFilePath = stopWordsFilePath;
    }
    
    public LatentSpaceLDAImpl(double alpha, double beta, double lambda,
                    int initial_iteration, int iteration, boolean need_summary) {
        LOGGER.log(Level.INFO, "Instance created with parameters. alpha-->"+alpha+" beta--->"+beta+" lambda --->" +lambda);
        this.alpha = alpha;
        this.beta = beta;
        this.lambda = lambda;
        this.initial_iteration = initial_iteration;
        this.iteration = iteration;
        this.needSummary = need_summary;
    }

    public LatentSpaceLDAImpl(double alpha, double beta, double lambda,
            int initial_iteration, int iteration, boolean need_summary,
            String outputPath) {
        LOGGER.log(Level.INFO, "Instance created with parameters. alpha-->"+alpha+" beta--->"+beta+" lambda --->" +lambda);
        this.alpha = alpha;
        this.beta = beta;
        this.lambda = lambda;
        this.initial_iteration = initial_iteration;
        this.iteration = iteration;
        this.needSummary = need_summary;
    }
    
    /**
     * Writes each hyperparameter and each training and sampling array under its field name;
     * loadLSLModel reads the same keys back, so renaming one here needs the same change there.
     * occIndexCount and vectorSize are not written, and the weightage map goes in the separate
     * topic model.
     */
    public ModelSaver constructLSLModel() throws JSONException {
        ModelSaver saver = new ModelSaver();
        saver.writeParameter("alpha", alpha);
        saver.writeParameter("beta", beta);
        saver.writeParameter("lambda", lambda);
        saver.writeParameter("number_of_topics", number_of_topics);
        saver.writeParameter("desc_count", desc_count);
        saver.writeParameter("l2Regularizer", l2Regularizer);
        saver.writeParameter("initial_iteration", initial_iteration);
        saver.writeParameter("iteration", iteration);
        
        //Model param
        saver.writeParameter("documentCollection", documentCollection);
        saver.writeParameter("word2index", word2index);
        saver.writeParameter("index2word", index2word);
        saver.writeParameter("vocabSize", vocabSize);
        saver.writeParameter("totalDocuments", totalDocuments);
        saver.writeParameter("wordEmbeddings", wordEmbeddings);
        saver.writeParameter("topicVectors", topicVectors);

        // LDA model variables
        saver.writeParameter("assigned_topics", assigned_topics);
        saver.writeParameter("doc_topic", doc_topic);
        saver.writeParameter("sum_doc_topic_count", sum_doc_topic_count);
        saver.writeParameter("n_w_z", n_w_z);
        saver.writeParameter("n_z", n_z);
        saver.writeParameter("n_w_z_lf", n_w_z_lf);
        saver.writeParameter("n_z_lf", n_z_lf);
        saver.writeParameter("multinomial", multinomial);
        saver.writeParameter("sum_alpha", sum_alpha);
        saver.writeParameter("sum_beta", sum_beta);

        // Model parameter
        saver.writeParameter("dot_prod", dot_prod);
        saver.writeParameter("exp_dot_prod", exp_dot_prod);
        saver.writeParameter("sum_exp_dot_prod", sum_exp_dot_prod);
        
        return saver;
    }
    
    /**
     * Each value is read under the key constructLSLModel wrote, with the current field passed
     * alongside; vectorSize is not restored and l2Regularizer is final. Afterwards a fresh Random
     * is made and the evaluator and Rake instance are rebuilt, and because building the evaluator
     * replaces topicWeightageMap with an empty map, the topic model has to be loaded after this
     * call.
     */
    public void loadLSLModel(ModelLoader loader) throws JSONException {
        alpha = loader.loadParameter("alpha", alpha);
        beta = loader.loadParameter("beta", beta);
        lambda = loader.loadParameter("lambda", lambda);
        number_of_topics = loader.loadParameter("number_of_topics", number_of_topics);
        desc_count = loader.loadParameter("desc_count", desc_count);
        initial_iteration = loader.loadParameter("initial_iteration", initial_iteration);
        iteration = loader.loadParameter("iteration", iteration);

        // Model param
        documentCollection = (ArrayList<List<Integer>>) loader.loadParameter("documentCollection", documentCollection);
        word2index = loader.loadParameter("word2index", word2index);
        index2word = loader.loadParameter("index2word", index2word, true);
        vocabSize = loader.loadParameter("vocabSize", vocabSize);
        totalDocuments = loader.loadParameter("totalDocuments", totalDocuments);
        wordEmbeddings = loader.loadParameter("wordEmbeddings", wordEmbeddings);
        topicVectors = loader.loadParameter("topicVectors", topicVectors);

        // LDA model variables
        assigned_topics = loader.loadParameter("assigned_topics", assigned_topics);
        doc_topic = loader.loadParameter("doc_topic", doc_topic);
        sum_doc_topic_count = loader.loadParameter("sum_doc_topic_count", sum_doc_topic_count);
        n_w_z = loader.loadParameter("n_w_z", n_w_z);
        n_z = loader.loadParameter("n_z", n_z);
        n_w_z_lf = loader.loadParameter("n_w_z_lf", n_w_z_lf);
        n_z_lf = loader.loadParameter("n_z_lf", n_z_lf);
        multinomial = loader.loadParameter("multinomial", multinomial);
        sum_alpha = loader.loadParameter("sum_alpha", sum_alpha);
        sum_beta = loader.loadParameter("sum_beta", sum_beta);

        // Model parameter
        dot_prod = loader.loadParameter("dot_prod", dot_prod);
        exp_dot_prod = loader.loadParameter("exp_dot_prod", exp_dot_prod);
        sum_exp_dot_prod = loader.loadParameter("sum_exp_dot_prod", sum_exp_dot_prod);

        rand = new Random();

        initializeTopicEvaluvator();
        initializeQueryInstances();
    }

    /**
     * Must run after loadLSLModel, whose evaluator setup empties topicWeightageMap.
     */
    private void loadTopicModel(ModelLoader loader) throws JSONException {
        topicWeightageMap = loader.loadParameter("topicWeightageMap", topicWeightageMap);
    }

    /**
     * Stop words come from the file at MLFiles.getRakeStopwordPath and are compiled into Rake's
     * stop-word regex before any query.
     */
    private void initializeQueryInstances() {
        LOGGER.log(Level.INFO, "Initialize Query Instances");
        rakeInstance = new Rake();
        String rakePath = MLFiles.getRakeStopwordPath();
        rakeInstance.buildStopWordRegex(Utils.loadUniqueStopwords(rakePath));
    }

    /**
     * Sets K and the description count and empties the corpus containers that readCorpusFiles then
     * fills.
     */
    private void initializeParameters(int number_of_topics, int top_word_count) {
        LOGGER.log(Level.INFO, "Initialize parameter");
        this.number_of_topics = number_of_topics;
        this.desc_count = top_word_count;
        rand = new Random();
       
        // Training input
        documentCollection = new ArrayList<>();
        occIndexCount = new ArrayList<>();
        word2index = new HashMap<>();
        index2word = new HashMap<>();
    }

    /**
     * Sizes come from the vocabulary and documents read so far, so this must follow
     * readCorpusFiles. multinomial starts at 1/K in all 2K entries, and sampleCluster divides by
     * their total, so initializeModel gives each subtopic probability 1/(2K).
     */
    private void initializeModelParam() {
        LOGGER.log(Level.INFO, "Initialize Model param");
        vocabSize = word2index.size();
        totalDocuments = documentCollection.size();
        doc_topic = new int[totalDocuments][number_of_topics];
        sum_doc_topic_count = new int[totalDocuments];
        n_w_z = new int[number_of_topics][vocabSize];
        n_z = new int[number_of_topics];
        n_w_z_lf = new int[number_of_topics][vocabSize];
        n_z_lf = new int[number_of_topics];
        multinomial = new double[number_of_topics * 2];
        for (int i = 0; i < number_of_topics * 2; i++)
            multinomial[i] = 1.0 / number_of_topics;
        sum_alpha = (number_of_topics * alpha);
        sum_beta = (vocabSize * beta);
    }

    /**
     * vectorSize is taken from row 0, so at least one embedding row is needed; the projection
     * arrays are sized K by V and refilled during training.
     */
    private void initializeTopicParam() {
        LOGGER.log(Level.INFO, "Initialize Topic param");
        vectorSize = wordEmbeddings[0].length;
        topicVectors = new double[number_of_topics][vectorSize]; // vector
                                                                 // space for
                                                                 // k topics
        dot_prod = new double[number_of_topics][vocabSize];
        exp_dot_prod = new double[number_of_topics][vocabSize];
        sum_exp_dot_prod = new double[number_of_topics];
    }

    /**
     * The steps run in dependency order: the vocabulary must exist before counts are sized and
     * before embeddings are looked up through word2index, and verifyingAssumptions must pass
     * before the random assignment. Once validation passes, a later failure leaves the fields
     * already reset by initializeParameters.
     */
    public void initializeCorpus(List<List<String>> corpus,
            Word2VecModel model, int number_of_topics, int top_word_count) throws Exception {
        // This needs a non-empty corpus, a model, at least two topics and at least two descriptive
        // words. Otherwise it throws, leaving the earlier state untouched.
        if (corpus == null || corpus.size() == 0 || model == null
                || number_of_topics <= 1 || top_word_count <= 1) {
            throw new LdaWithVectorInValidException("Initialization of corpus is not proceeding furthur.Corpus-->"+corpus+" Word2VecModel is not null--->"+(model != null)+" Number of topics --->"+number_of_topics+" Number of top topics word --->"+top_word_count);
        }
        LOGGER.log(Level.INFO, "Initialize Corpus. Corpus size-->"+corpus.size()+" Word2VecModel is not null--->"+(model != null)+" Number of topics --->"+number_of_topics);
        initializeParameters(number_of_topics, top_word_count);
        // Fills documentCollection, occIndexCount and both word maps from the token lists.
        LSLDAUtils.readCorpusFiles(corpus, documentCollection, occIndexCount, word2index, index2word);
        LOGGER.log(Level.INFO, "Finished Reading  Corpus. Corpus size-->"+corpus.size()+" documentCollection size--->"+documentCollection.size() +" word2index Size --->"+word2index.size()+" index2word size"+index2word.size());
        initializeModelParam();
        // One embedding row per vocabulary id from the Word2Vec model; verifyingAssumptions
        // rejects a row count other than vocabSize.
        wordEmbeddings = LSLDAUtils.readWordVectorFile(model, word2index);
        LOGGER.log(Level.INFO, "Finished Reading  Word Vector. wordEmbeddings size--->"+wordEmbeddings.length+" vector Size --->"+vectorSize);
        initializeTopicParam();
        verifyingAssumptions();
        initializeModel();
    }

    /**
     * Reads the corpus and the word vectors from files and initializes the model.
     * 
     * @param pathToCorpus
     * @param pathToVectorFile
     * @param number_of_topics
     */
    public void initializeCorpus(String pathToCorpus, String pathToVectorFile,
                    int number_of_topics) {
        // Same setup as the list-based overload, done inline, but desc_count is left as it was,
        // verifyingAssumptions is not run, and the stop-word file comes from stopWordsFilePath.
        this.number_of_topics = number_of_topics;
        rand = new Random();
       
        // Training input
        documentCollection = new ArrayList<>();
        occIndexCount = new ArrayList<>();
        word2index = new HashMap<>();
        index2word = new HashMap<>();
        // Read corpus files
        LSLDAUtils.readCorpusFiles(stopWordsFilePath, pathToCorpus, documentCollection,
                        occIndexCount, word2index, index2word);
        // allocate memory
        vocabSize = word2index.size();
        totalDocuments = documentCollection.size();
        doc_topic = new int[totalDocuments][number_of_topics];
        sum_doc_topic_count = new int[totalDocuments];
        n_w_z = new int[number_of_topics][vocabSize];
        n_z = new int[number_of_topics];
        n_w_z_lf = new int[number_of_topics][vocabSize];
        n_z_lf = new int[number_of_topics];
        multinomial = new double[number_of_topics * 2];
        for (int i = 0; i < number_of_topics * 2; i++)
            multinomial[i] = 1.0 / number_of_topics;
        sum_alpha = (number_of_topics * alpha);
        sum_beta = (vocabSize * beta);

        wordEmbeddings = LSLDAUtils.readWordVectorFile(pathToVectorFile, index2word.size(), word2index);
        // Checked only when the JVM runs with assertions enabled.
        assert wordEmbeddings != null : "Word Vector List is Empty";
        vectorSize = wordEmbeddings[0].length;
        topicVectors = new double[number_of_topics][vectorSize]; // vector
                                                                 // space for
                                                                 // k topics
        dot_prod = new double[number_of_topics][vocabSize];
        exp_dot_prod = new double[number_of_topics][vocabSize];
        sum_exp_dot_prod = new double[number_of_topics];

        initializeModel();
    }

    /**
     * initial model
     */
    private List<List<Integer>> initializeModel() {
        // Gives each token a subtopic drawn from the uniform buffer and adds it to the counts. A
        // subtopic below K is its own topic and goes to the embedding-half counts; one at K or
        // above maps to subtopic - K and goes to the count half. With K = 5, subtopic 2 counts in
        // n_w_z_lf[2] and subtopic 7 in n_w_z[2], and both add to doc_topic[d][2].
        LOGGER.log(Level.INFO, "start Initializing Model");
        assigned_topics = new ArrayList<>();
        for (int doc_index = 0; doc_index < totalDocuments; doc_index++) {
            int wordId, subtopic, topic;
            List<Integer> topics = new ArrayList<>();
            int docSize = documentCollection.get(doc_index).size();
            for (int word_index = 0; word_index < docSize; word_index++) {
                wordId = documentCollection.get(doc_index).get(word_index);
                subtopic = sampleCluster(rand, multinomial);
                topic = subtopic % number_of_topics;
                if (topic == subtopic) {
                    n_w_z_lf[topic][wordId]++;
                    n_z_lf[topic]++;
                } else {
                    n_w_z[topic][wordId]++;
                    n_z[topic]++;
                }
                doc_topic[doc_index][topic]++;
                sum_doc_topic_count[doc_index]++;
                topics.add(subtopic);
            }
            assigned_topics.add(topics);
        }
        return assigned_topics;
    }

    /**
     * The first initial_iteration sweeps score the embedding half with smoothed lf counts, because
     * no topic vectors are fitted yet; each of the following iteration rounds refits the topic
     * vectors to the current lf counts and then resamples with them. The evaluator must be built
     * before the initial weightage, which reads its topic_words and fills the map the evaluator
     * setup creates.
     */
    public void train() {
        LOGGER.log(Level.INFO, "Started Training. initial_iteration --->"+initial_iteration+". iteration-->"+iteration);
        for (int index = 1; index <= initial_iteration; index++) {
            if (index % 100 == 0) {
                LOGGER.log(Level.INFO, ("\tInitial iteration:" + index));
            }
            TopicIteration_init();
        }
        for (int index = 1; index <= iteration; index++) {
            if (index % 100 == 0) {
                LOGGER.log(Level.INFO, ("\tTraining iteration:" + index));
            }
            computeTopicVectors();
            sampleTopic();
        }
        LOGGER.log(Level.INFO, ("\tTraining completed!"));
        initializeTopicEvaluvator();
        initializeQueryInstances();
        calculateInitialTopicwordWeightage();
        if(needSummary)
            summary();
    }

    /*
     * Gibbs Sampler for LDA
     */
    private void TopicIteration_init() {

        // main for loop to sample from multinomial
        for (int doc_index = 0; doc_index < totalDocuments; doc_index++) {
            // for all documents
            List<Integer> doc = documentCollection.get(doc_index);
            int doc_size = doc.size();
            for (int word_index = 0; word_index < doc_size; word_index++) {
                // for each word in the document
                int word = doc.get(word_index);
                int subtopic = assigned_topics.get(doc_index).get(word_index);
                int topic = subtopic % number_of_topics;
                // The token's current assignment is taken out of every count before scoring so it
                // does not weigh its own draw; it is added back under the new subtopic below.
                doc_topic[doc_index][topic]--;
                if (subtopic == topic) {
                    n_w_z_lf[topic][word]--;
                    n_z_lf[topic]--;
                } else {
                    n_w_z[topic][word]--;
                    n_z[topic]--;
                }
                // Subtopic k weighs (doc count + alpha) * lambda * (lf word count + beta) / (lf
                // total + sum_beta), and K + k the same with 1 - lambda and the count-half arrays.
                // Doc count 3, alpha 0.1, lambda 0.6, word count 2, beta 0.01, total 100 and
                // sum_beta 50 give 3.1 * 0.6 * 2.01 / 150, about 0.0249.
                for (int k = 0; k < number_of_topics; k++) {
                    multinomial[k] = (doc_topic[doc_index][k] + alpha)
                            * lambda * (n_w_z_lf[k][word] + beta)
                            / (n_z_lf[k] + sum_beta);
                    multinomial[k + number_of_topics] = (doc_topic[doc_index][k] + alpha)
                            * (1.0 - lambda)
                            * (n_w_z[k][word] + beta)
                            / (n_z[k] + sum_beta);
                }
                subtopic = sampleCluster(rand, multinomial);
                topic = subtopic % number_of_topics;
                doc_topic[doc_index][topic]++;
                if (topic == subtopic) {
                    n_w_z_lf[topic][word]++;
                    n_z_lf[topic]++;
                } else {
                    n_w_z[topic][word]++;
                    n_z[topic]++;
                }
                // Stores the new subtopic so the next sweep removes the token from the right
                // counts.
                assigned_topics.get(doc_index).set(word_index, subtopic);
            }
        }
    }

    /*
     * Gibbs Sampler for LDA
     */
    private void sampleTopic() {

        // main for loop to sample from multinomial
        for (int doc_index = 0; doc_index < totalDocuments; doc_index++) {
            // for all documents
            List<Integer> doc = documentCollection.get(doc_index);
            int doc_size = doc.size();
            for (int word_index = 0; word_index < doc_size; word_index++) {
                // for each word in the document
                int word = doc.get(word_index);
                int subtopic = assigned_topics.get(doc_index).get(word_index);
                int topic = subtopic % number_of_topics;
                // n_w_z_lf is still kept current here even though scoring below no longer reads
                // it, because computeTopicVectors fits each topic vector to these counts.
                doc_topic[doc_index][topic]--;
                if (subtopic == topic) {
                    n_w_z_lf[topic][word]--;
                    n_z_lf[topic]--;
                } else {
                    n_w_z[topic][word]--;
                    n_z[topic]--;
                }
                // The embedding half now uses the word's exponential weight under topic k divided
                // by that topic's total instead of lf counts, so computeTopicVectors must have run
                // earlier in the same round.
                for (int k = 0; k < number_of_topics; k++) {
                    multinomial[k] = (doc_topic[doc_index][k] + alpha)
                            * lambda * exp_dot_prod[k][word]
                            / sum_exp_dot_prod[k];
                    multinomial[k + number_of_topics] = (doc_topic[doc_index][k] + alpha)
                            * (1.0 - lambda)
                            * (n_w_z[k][word] + beta)
                            / (n_z[k] + sum_beta);
                }
                subtopic = sampleCluster(rand, multinomial);
                topic = subtopic % number_of_topics;
                doc_topic[doc_index][topic]++;
                if (subtopic == topic) {
                    n_w_z_lf[topic][word]++;
                    n_z_lf[topic]++;
                } else {
                    n_w_z[topic][word]++;
                    n_z[topic]++;
                }
                assigned_topics.get(doc_index).set(word_index, subtopic);
            }
        }
    }

    /**
     * Draws index j with probability multinomial[j] / total: a point is picked uniformly in [0,
     * total) and the first j whose running sum exceeds it wins. For [0.2, 0.5, 0.3] and point 0.6
     * the running sums are 0.2 and then 0.7, so 1 is returned. The last line covers rounding that
     * leaves the final running sum at or below the point, and an all-zero array, which yields the
     * last index.
     */
    private int sampleCluster(Random rand, double[] multinomial) {
        double sum = 0.0, a;
        for (int j = 0; j < multinomial.length; j++)
            sum += multinomial[j];
        a = rand.nextDouble() * sum;
        sum = 0.0;
        for (int j = 0; j < multinomial.length; j++) {
            sum += multinomial[j];
            if (sum > a) {
                return j;
            }
        }
        return multinomial.length - 1;
    }

    /**
     * Fresh projection arrays are allocated on every call, and the task for topic k writes only
     * topicVectors[k] and row or entry k of them. Each fit runs L-BFGS with a line search on a
     * TopicGradient built from n_w_z_lf[k] and the embeddings, then fills the projections through
     * computePartitionFunction.
     */
    private void computeTopicVectors() {
        sum_exp_dot_prod = new double[number_of_topics];
        dot_prod = new double[number_of_topics][vocabSize];
        exp_dot_prod = new double[number_of_topics][vocabSize];
        Jobs.async(number_of_topics, new Jobs.JobTask() {
            @Override
            public void compute(int k) {
                int rate = 1;
                boolean check = true;
                // on failure, retry with a ten times stronger L2 regularizer
                while (check) {
                    // Attempt n uses l2Regularizer times 10 to the power n - 1: 0.01, then 0.1,
                    // then 1.0.
                    double l2Value = l2Regularizer * rate;
                    try {
                        TopicGradient grad = new TopicGradient(topicVectors[k],
                                n_w_z_lf[k], wordEmbeddings, l2Value);
                        LineSearchOptimizer lineSearch = new LineSearchOptimizer(
                                grad);
                        LimitedMemoryBFGS gd = new LimitedMemoryBFGS(grad,
                                TOLERENCE, lineSearch, ITERATION_GRADIENT);
                        gd.optimize();
                        grad.getParameters(topicVectors[k]);
                        sum_exp_dot_prod[k] = grad
                                .computePartitionFunction(dot_prod[k],
                                        exp_dot_prod[k]);
                        check = false;
                        // partition function under/overflowed: recompute with max-shifted exponentials
                        if (sum_exp_dot_prod[k] == 0
                                || Double.isInfinite(sum_exp_dot_prod[k])) {
                            // Subtracting the largest dot product scales every exponential by one
                            // factor, so exp_dot_prod[k][w] / sum_exp_dot_prod[k] keeps its value
                            // while the top term becomes exp(0) = 1 and the sum is at least 1. Dot
                            // products 800 and 799 overflow exp, but shift to 1 and about 0.368,
                            // summing to about 1.368.
                            double max = -1e9;
                            for (int i = 0; i < vocabSize; i++) {
                                if (dot_prod[k][i] > max) {
                                    max = dot_prod[k][i];
                                }
                            }
                            sum_exp_dot_prod[k] = 0;
                            for (int i = 0; i < vocabSize; i++) {
                                exp_dot_prod[k][i] = Math.exp(dot_prod[k][i]
                                        - max);
                                sum_exp_dot_prod[k] += exp_dot_prod[k][i];
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception happened while computing gradient"+e);
                        e.printStackTrace();
                        check = true;
                    }
                    // Also runs after a successful attempt, but check is then false so the loop
                    // ends.
                    rate *= 10;
                }
            }
        });
    }

    /**
     * Checks that every array matches the vocabulary, document, topic and vector sizes, throwing
     * at the first mismatch; the [0] lookups need at least one document row and one topic row.
     */
    public void verifyingAssumptions() throws Exception {
        if (word2index.size() != index2word.size()) {
            throw new LdaWithVectorInValidException("word2index --->"
                    + word2index.size() + " index2word --->"
                    + index2word.size() + " size are not same");
        } else if (wordEmbeddings.length != vocabSize) {
            throw new LdaWithVectorInValidException("wordEmbeddings --->"
                    + wordEmbeddings.length + " vocabSize" + vocabSize
                    + " size are not same");
        } else if (doc_topic.length != totalDocuments
                || doc_topic[0].length != number_of_topics) {
            throw new LdaWithVectorInValidException("doc_topic --->"
                    + doc_topic.length + " totalDocuments" + totalDocuments
                    + " size are not same");
        } else if (sum_doc_topic_count.length != totalDocuments) {
            throw new LdaWithVectorInValidException("sum_doc_topic_count --->"
                    + sum_doc_topic_count.length + " totalDocuments"
                    + totalDocuments + " size are not same");
        } else if (n_w_z.length != number_of_topics
                || n_w_z[0].length != vocabSize) {
            throw new LdaWithVectorInValidException("n_w_z --->" + n_w_z.length
                    + " number_of_topics" + number_of_topics
                    + " size are not same");
        } else if (n_w_z_lf.length != number_of_topics
                || n_w_z_lf[0].length != vocabSize) {
            throw new LdaWithVectorInValidException("n_w_z --->"
                    + n_w_z.length + " number_of_topics" + number_of_topics
                    + " size are not same");
        } else if (n_z.length != number_of_topics) {
            throw new LdaWithVectorInValidException("n_z --->" + n_z.length
                    + " number_of_topics" + number_of_topics
                    + " size are not same");
        } else if (n_z_lf.length != number_of_topics) {
            throw new LdaWithVectorInValidException("n_z --->" + n_z.length
                    + " number_of_topics" + number_of_topics
                    + " size are not same");
        } else if (topicVectors.length != number_of_topics
                || dot_prod.length != number_of_topics
                || exp_dot_prod.length != number_of_topics
                || sum_exp_dot_prod.length != number_of_topics) {
            throw new LdaWithVectorInValidException("n_z --->"
                    + topicVectors.length + "dot_prod --->" + dot_prod.length
                    + "exp_dot_prod --->" + exp_dot_prod.length
                    + "sum_exp_dot_prod --->" + sum_exp_dot_prod.length
                    + " number_of_topics" + number_of_topics
                    + " size are not same");
        } else if (topicVectors[0].length != vectorSize) {
            throw new LdaWithVectorInValidException("n_z --->"
                    + topicVectors[0].length + "dot_prod --->"
                    + dot_prod[0].length + "exp_dot_prod --->"
                    + exp_dot_prod[0].length + " vectorSize" + vectorSize
                    + " size are not same");
        }
    }

     /**
      * Needs topicEvaluator, so it can run only after train or loadLSLModel; it asks the evaluator
      * for document probabilities and for the top 30 words of each topic.
      */
     public void summary() {
     topicEvaluator.document_probablities();
     topicEvaluator.top_topic_words(30);
     }

    /**
     * The evaluator is given the arrays as they stand, and train and loadLSLModel call this only
     * after their last reassignment of them. It also resets topicWeightageMap to an empty
     * insertion-ordered map.
     */
    private void initializeTopicEvaluvator() {
        topicEvaluator = new Topic(alpha, number_of_topics, vocabSize, lambda,
                exp_dot_prod, sum_exp_dot_prod, n_w_z, n_z, beta, sum_beta,
                index2word, totalDocuments, doc_topic, sum_doc_topic_count,
                sum_alpha, documentCollection, assigned_topics, word2index,
                rand, n_w_z_lf, n_z_lf);
        topicWeightageMap = new LinkedHashMap<Integer, Map<String, Double>>();
    }

    /**
     * Extracts the keywords of the given content and computes its topic distribution.
     * 
     * @param queryContent
     * @return the topic details of the content, or null if there are no keywords, no known word or
     *         no model
     */
    public LSLDAResult queryDocumentTopics(String queryContent) {
        if (topicEvaluator == null) {
            LOGGER.log(Level.WARNING, ("It seems Model is not present. Load a new model"));
            return null;
        }
        Map<String, Double> keywords = rakeInstance.extractKeywords(
                queryContent, 100.0);
        if (keywords == null || keywords.size() == 0) {
            LOGGER.log(Level.WARNING, ("Query document is not given"));
            return null;
        }
        // The top keywords only feed the weightage update and the result; the topic distribution
        // is computed from all keywords.
        Set<String> topKeywords = rakeInstance.slashTopKeywords(keywords, 50.0)
                .keySet();
        ArrayList<String> allKeywords = new ArrayList<>();
        // Multi-word phrases are split on whitespace into single words and duplicates are kept, so
        // a word in two phrases appears twice in the list passed to the evaluator.
        for (String keyword : keywords.keySet()) {
            for (String word : keyword.split("\\s+")) {
                allKeywords.add(word);
            }
        }
        LOGGER.log(Level.INFO, ("Query Document Topics ..." + allKeywords.size()));
        double topicProbDistribution[] = topicEvaluator.queryDocumentTopics(allKeywords);
        if (topicProbDistribution == null) {
            return null;
        }
        // Collects every 1-based topic id tied for the lowest probability; the start value of 100
        // is replaced by the first lower entry. For [0.5, 0.25, 0.25] the ids become [1], then [2]
        // with minimum 0.25, then [2, 3] on the tie.
        double tp, minTopicProb = 100;
        int topicNo;
        List<Integer> minProbTopicIds = new ArrayList<Integer>();
        for (int i = 0; i < topicProbDistribution.length; i++) {
            tp = topicProbDistribution[i];
            topicNo = i + 1;
            if (minTopicProb == tp) {
                minProbTopicIds.add(topicNo);
            } else if (minTopicProb > tp) {
                minProbTopicIds.clear();
                minProbTopicIds.add(topicNo);
                minTopicProb = tp;
            }
        }
        // Runs before TopicDetails are built, so each result already reflects its own query's
        // weight changes, and it changes the results of later queries too.
        updateTopicWeightage(topKeywords, minProbTopicIds);
        Map<Integer, TopicDetails> topicDetails = new LinkedHashMap<>();
        // Topic numbers run from 1 to match the keys of topicWeightageMap; the details are then
        // handed to sortByTopicProbability.
        for (int i = 1; i <= topicProbDistribution.length; i++) {
            topicDetails.put(i, new TopicDetails(i, topicProbDistribution[i - 1], topicWeightageMap, allKeywords));
        }
        return new LSLDAResult(queryContent,
                allKeywords, topKeywords, LSLDAUtils.sortByTopicProbability(topicDetails));
    }

    /**
     * For each topic not among the lowest-probability ones, every word already in its weight map
     * that appears in a top keyword gets +1.0, and the map is then re-sorted; words not yet in a
     * map are never added. Topic 2 with {cloud 0.08, server 0.05} and top keywords "cloud server"
     * and "storage" becomes {cloud 1.08, server 1.05} unless topic 2 is a lowest one.
     */
    private void updateTopicWeightage(Set<String> topKeywords,
            List<Integer> minProbTopicIds) {
        Set<String> uniqueSet = new HashSet<>();
        for (String keyword : topKeywords) {
            for (String word : keyword.split("\\s+")) {
                uniqueSet.add(word);
            }
        }
        Set<Integer> topicIds = topicWeightageMap.keySet();
        Map<String, Double> weightageMap;
        for (Integer topicId : topicIds) {
            if (minProbTopicIds.contains(topicId)) {
                continue;
            }
            weightageMap = topicWeightageMap.get(topicId);
            for (Map.Entry<String, Double> entry : weightageMap.entrySet()) {
                String topic = entry.getKey();
                Double weight = entry.getValue();
                if (uniqueSet.contains(topic)) {
                    weightageMap.put(topic, weight + 1.0);
                }
            }
            // The raised weights live only in this instance; runModel does not write the topic
            // model back.
            topicWeightageMap.put(topicId, sortByWeightage(weightageMap));
        }
    }

    /**
     * Returns a new insertion-ordered map with the entries in descending value order and leaves
     * the input map unchanged.
     */
    private Map<String, Double> sortByWeightage(Map<String, Double> inputMap) {
        Map<String, Double> sortedMap = new LinkedHashMap<>();
        inputMap.entrySet().stream()
                .sorted(Map.Entry.<String, Double> comparingByValue().reversed())
                .forEachOrdered(x -> {
                    sortedMap.put(x.getKey(), x.getValue());
                });
        return sortedMap;
    }

    /**
     * Null until train or loadLSLModel has built the evaluator.
     */
    public ArrayList<ArrayList<Double>> getTrainerDocumentsTopic() {
        if (topicEvaluator == null) {
            return null;
        }
        return topicEvaluator.document_probablities();
    }

    /**
     * Train LSLDA model for the given corpus
     * 
     * @param trainer
     * @throws MLException
     */
    @Override
    public void createModel(LSLTrainer<?> trainer) throws MLException {
        // Read before the word-vector step, whose training flag depends on whether a handler is
        // configured.
        this.zfsStorageHandler = MLConf.getZFSStorageHandler();
        AlgorithmParameters lsParams = trainer.getAlgorithmParams();
        if (lsParams == null) { 
            lsParams = new AlgorithmParameters();
        }
        
        /* -----------
         * Construct Word Vector Model.
         -------------- */
        WordEmbedder word2Vec = constructWord2VeModel(trainer);
        // The embedder's processed token lists are the corpus passed to initializeCorpus.
        List<List<String>> corpus = word2Vec.getProcessedData();

        int topicCount = lsParams.getTopicCount();
        int describeCount = lsParams.getDescribeCount();

        try {
            initializeCorpus(corpus, word2Vec.getWord2VecModel(), topicCount, describeCount);
        } catch (Exception e) {
            throw new MLException("Unable to initialize LSLDA corpus");
        }
        // Order matters: train builds topicWeightageMap, which saveModel writes and the trainer
        // result carries.
        train();
        saveModel(trainer);
        TrainerResult trainerResult = new TrainerResult();
        trainerResult.setTopicWeightageMap(topicWeightageMap);
        trainer.setTrainerResult(trainerResult);
    }

    private WordEmbedder constructWord2VeModel(LSLTrainer<?> trainer)
            throws MLException {
        WordEmbedder word2Vec = new WordEmbedder(trainer);
        // WordEmbedder.train receives true only when no ZFS handler is set.
        boolean doTrain = (zfsStorageHandler == null) ? true : false;
        word2Vec.train(doTrain);
        return word2Vec;
    }

    /**
     * Both JSON models are built before any write, so a JSONException while building them writes
     * nothing. With no handler they go to two files in the model directory, topic file first;
     * otherwise both are stored as JSON strings under the keys lslModel and topicModel, which
     * loadModel reads back.
     */
    private void saveModel(LSLTrainer<?> trainer) throws MLException {
        try {
            ModelSaver lslModel = constructLSLModel();
            ModelSaver topicModel = contructTopicModel();
            if (zfsStorageHandler == null) {
                String lslModelPath = trainer.getModelDetails().getModelPath()
                        + File.separator
                        + Utils.Filename.LSLDA_MODEL_FILE.getName();
                String topicPath = trainer.getModelDetails().getModelPath()
                        + File.separator
                        + Utils.Filename.TOPIC_WEIGHTAGE_FILE.getName();
                topicModel.saveToFile(topicPath);
                LOGGER.info("Topic details saved successfully in "+topicPath);
                lslModel.saveToFile(lslModelPath);
                LOGGER.info("LSLDA details saved successfully in "+lslModelPath);
            } else {
                StorageInfo storageInfo = trainer.getTrainerParams()
                        .getDataProcessorObject().getStorageInfo();
                Map<String, Object> modelToSave = new HashMap<String, Object>();
                modelToSave.put("algo", Algorithm.LSLDA);
                modelToSave.put("lslModel", lslModel.getModel().toString());
                modelToSave.put("topicModel", topicModel.getModel().toString());
                zfsStorageHandler.saveModel(modelToSave, storageInfo);
            }
        } catch (JSONException e) {
            LOGGER.info("LSLDA model saving or topic model saving failed");
            throw new MLException("LSLDA model saving or topic model saving failed");
        }
    }

    /**
     * Topic ids are given from 1 in the order topic_words returns its maps, and word ids become
     * words through index2word. count-- == 0 tests before decrementing, so desc_count 3 admits the
     * entries seen with count 3, 2 and 1 and stops at the fourth.
     */
    private void calculateInitialTopicwordWeightage() {
        int topicId = 1;
        for (Map<Integer, Double> topicWordProbs : topicEvaluator
                .topic_words()) {
            topicWordProbs = LSLDAUtils.sortByValueDescending(topicWordProbs);
            Map<String, Double> weightageMap = new LinkedHashMap<>();
            int count = desc_count;
            for (Map.Entry<Integer, Double> entry : topicWordProbs.entrySet()) {
                if (count-- == 0) {
                    break;
                }
                weightageMap.put(index2word.get(entry.getKey()), entry.getValue());
            }
            topicWeightageMap.put(topicId++, sortByWeightage(weightageMap));
        }
        LOGGER.log(Level.INFO, ("\tInitial topic weightage calculated"));
    }

    /**
     * Only the weightage map goes in this model, under the key loadTopicModel reads.
     */
    private ModelSaver contructTopicModel() throws JSONException {
        ModelSaver saver = new ModelSaver();
        saver.writeParameter("topicWeightageMap", topicWeightageMap);
        return saver;
    }

    /**
     * The query corpus is built before the model is loaded, and the handler comes from the query's
     * storage info, so a null handler selects file loading.
     */
    @Override
    public void runModel(LSLQuery query) throws MLException {
        QueryParameters queryParams = query.getQueryParams();
        this.zfsStorageHandler = queryParams.getStorageInfo().getZFSStorageHandler();
        JavaRDD<String> corpus = constructCorpus(queryParams);
        loadModel(query);
        Map<Integer, LSLDAResult> predictionMap = new LinkedHashMap<>();
        int queryNo = 1;
        // All query contents are collected to the driver and processed one by one in order, so
        // numbering from 1 follows corpus order. An entry is null when queryDocumentTopics finds
        // no keywords, no known word or no model.
        for (String queryContent : corpus.collect()) {
            LSLDAResult result = queryDocumentTopics(queryContent);
            predictionMap.put(queryNo++, result);
        }
        // Built after all queries, so each topic's word order reflects the weights as raised by
        // every query in this run.
        Map<Integer, List<String>> topicDetails = new LinkedHashMap<>();
        Set<Integer> topicIds = topicWeightageMap.keySet();
        for(Integer topicId: topicIds) {
            topicDetails.put(topicId, new ArrayList<String>(topicWeightageMap.get(topicId).keySet()));
        }
        QueryResult lslResults = new QueryResult();
        lslResults.setPredictionMap(predictionMap);
        lslResults.setTopicDetails(topicDetails);
        query.setQueryResult(lslResults);
    }

    /**
     * The LSL model must load before the topic model: loading it rebuilds the evaluator, which
     * empties topicWeightageMap, and the topic model then refills it.
     */
    private void loadModel(LSLQuery query) throws MLException {
        try {
            ModelLoader lslModelLoader = null;
            ModelLoader topicModelLoader = null;
            if (zfsStorageHandler == null) {
                String modelPath = query.getModelDetails().getModelPath()
                        + File.separator
                        + Utils.Filename.LSLDA_MODEL_FILE.getName();
                String topicPath = query.getModelDetails().getModelPath()
                        + File.separator
                        + Utils.Filename.TOPIC_WEIGHTAGE_FILE.getName();
                lslModelLoader = new ModelLoader(modelPath);
                topicModelLoader = new ModelLoader(topicPath);
            } else {
                Map<String, Object> modelMap = zfsStorageHandler
                        .loadModel(query.getQueryParams().getStorageInfo());
                // These keys match the ones written in saveModel's storage branch.
                JSONObject lslModelJSON = new JSONObject((String) modelMap.get("lslModel"));
                JSONObject topicModelJSON = new JSONObject((String) modelMap.get("topicModel"));
                lslModelLoader = new ModelLoader(lslModelJSON);
                topicModelLoader = new ModelLoader(topicModelJSON);
            }
            loadLSLModel(lslModelLoader);
            loadTopicModel(topicModelLoader);
        } catch (JSONException e) {
            LOGGER.info("LSLDA model loading failed");
            throw new MLException("LSLDA model loading failed");
        }
    }

    /**
     * STRING wraps the single query string, LIST parallelizes the list, and FILE reads the file
     * one line per element, so each line becomes a separate query; any other query type returns
     * null.
     */
    private JavaRDD<String> constructCorpus(QueryParameters queryParams)
            throws MLException {
        JavaSparkContext jsc = SparkUtils.getInstance().getSparkContext();
        JavaRDD<String> corpus = null;
        if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
            corpus = jsc.parallelize(Arrays
                    .asList(queryParams.getQueryString()));
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
            corpus = jsc.parallelize(queryParams.getQueryList());
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
            corpus = jsc.textFile(queryParams.getQueryFilePath());

        }
        return corpus;
    }
}
