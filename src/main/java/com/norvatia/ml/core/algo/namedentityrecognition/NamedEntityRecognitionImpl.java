/*
 * Trains and applies an OpenNLP name finder over text that is first passed through a shared
 * sentence detector. createModel rewrites the training file in place through preprocess, trains a
 * TokenNameFinderModel with one tagged sample per line, and serializes it to entity.bin under the
 * model directory. runModel loads that file and a tokenizer model from the application home, then
 * sends a string, list or file query through recognize and recognizeEntity. Found entities are
 * grouped by type in the namedEntity map, which becomes the query result. Both entry points assign
 * sentenceDetector before any sentence splitting, because convertQueryToSentenceList reads it.
 */
package com.norvatia.ml.core.algo.namedentityrecognition;

import com.norvatia.ml.algo.namedentityrecognition.AlgorithmParameters;
import com.norvatia.ml.algo.namedentityrecognition.NERQuery;
import com.norvatia.ml.algo.namedentityrecognition.NERTrainer;
import com.norvatia.ml.algo.namedentityrecognition.NamedEntityRecognition;
import com.norvatia.ml.algo.namedentityrecognition.QueryResult;
import com.norvatia.ml.api.query.QueryParameters;
import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.NameSampleDataStream;
import opennlp.tools.namefind.TokenNameFinderFactory;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.tokenize.Tokenizer;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.Span;
import opennlp.tools.util.TrainingParameters;

public class NamedEntityRecognitionImpl implements NamedEntityRecognition {

    /**
     * Maps each span type reported by the name finder to the distinct entity strings found for it,
     * in first-seen order; it is never cleared, so results from successive runModel calls on one
     * instance accumulate here.
     */
    private HashMap<String, Set<String>> namedEntity = new HashMap<String, Set<String>>();

    private SentenceDetectorImpl sentenceDetector;

    public void createModel(NERTrainer trainer) throws MLException {
        AlgorithmParameters algParams = trainer.getAlgorithmParams();
        if (algParams == null) {
            algParams = new AlgorithmParameters();
        }

        String filePath = trainer.getTrainerParams().getDataProcessorObject().getLocalTrainingDataPath();
        sentenceDetector = SentenceDetectorImpl.getInstance();
        // preprocess overwrites the training file before it is opened below, so training reads the
        // normalized samples; swapping these steps would train on the raw text.
        preprocess(filePath);
        File inFile = new File(filePath);
        NameSampleDataStream nss = null;
        try {
            // PlainTextByLineStream yields one line per sample, so each line written by preprocess
            // must hold a whole sentence with its inline tags.
            nss = new NameSampleDataStream(new PlainTextByLineStream(new FileReader(inFile)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TokenNameFinderModel model = null;
        TrainingParameters trainParams = new TrainingParameters();

        // TrainingParameters holds its values as strings, hence the concatenation with an empty
        // string.
        trainParams.put(TrainingParameters.ITERATIONS_PARAM, "" + algParams.getNumIterations());
        trainParams.put(TrainingParameters.CUTOFF_PARAM, "" + algParams.getCutOff());

        try {
            model = NameFinderME.train(algParams.getLangCode(), algParams.getEntityName(), nss, trainParams,
                    new TokenNameFinderFactory());
        } catch (Exception ex) {
            throw new MLException("Unable to train the name finder", ex);
        }

        File outFile = null;
        FileOutputStream outFileStream = null;
        try {
            // The directory is created first so that entity.bin can be opened inside it; runModel
            // later reads the model from this same path.
            outFile = new File(trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName());
            outFile.mkdirs();
            outFile
                    = new File(trainer.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + "entity.bin");
            outFileStream = new FileOutputStream(outFile);
            model.serialize(outFileStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outFileStream != null) {
                    outFileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Create tagged sentence
     *
     * @param path : file to be preprocessed
     * @throws MLException
     */
    private void preprocess(String path) throws MLException {
        List<String> detectedSentences = doSentenceParsing(path);
        List<String> preprocessedText = new ArrayList<String>();
        for (String sentence : detectedSentences) {
            String processedSentence = "";
            // Splitting on the end tag leaves each piece ending with one span's entity text when
            // it holds an opening tag; for "Met <START:person>John Smith<END> today" the first
            // piece becomes "Met  <START:person> john smith <END> ", the second " today" is kept,
            // and the line reads "Met  <START:person> john smith <END>  today".
            String[] splits = sentence.split("<END>");
            for (int i = 0; i < splits.length; i++) {
                // Only the text after the first '>' is lowercased, matching runModel lowercasing
                // queries before tokenizing; text before the opening tag and after the last end
                // tag keeps its case.
                if (splits[i].contains(">")) {
                    splits[i] = splits[i].substring(0, splits[i].indexOf('>') + 1).trim()
                            + " "
                            + splits[i].substring(splits[i].indexOf('>') + 1).trim().toLowerCase()
                            + "<END> ";
                    // A space before every '<' separates the tags from adjacent words, so they
                    // stand as separate whitespace-delimited tokens.
                    splits[i] = splits[i].replaceAll("<", " <");

                }
                processedSentence += splits[i];
            }
            preprocessedText.add(processedSentence);
        }
        Utils.writeListAsFile(preprocessedText, path);
    }

    /**
     * Do sentence parsing
     *
     * @param path : file whose lines are parsed
     * @return the detected sentences
     * @throws MLException
     */
    private List<String> doSentenceParsing(String path) throws MLException {
        List<String> fileList = Utils.convertFileToList(path);
        List<String> result = new ArrayList<String>();
        for (String data : fileList) {
            // Each file line contributes exactly one string, the detector's output for that line,
            // so the result has one entry per line.
            result.addAll(convertQueryToSentenceList(data));
        }
        return result;
    }

    public void runModel(NERQuery query) throws MLException {
        sentenceDetector = SentenceDetectorImpl.getInstance();
        InputStream token = null;
        InputStream entity = null;
        try {

            // The tokenizer model comes from the application home regardless of the query, while
            // the entity model is the entity.bin that createModel wrote under this query's model
            // path.
            String tokenFilePath = MLFiles.getAppHomePath() + File.separator + MLFiles.getTokenFilePath();
            String entityPath = query.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName() + File.separator + "entity" + ".bin";
            token = new FileInputStream(tokenFilePath);
            entity = new FileInputStream(entityPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenizerModel tokenModel = null;
        TokenNameFinderModel entityModel = null;
        try {
            tokenModel = new TokenizerModel(token);
            entityModel = new TokenNameFinderModel(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Tokenizer tokenizer = new TokenizerME(tokenModel);
        NameFinderME nameFinder = new NameFinderME(entityModel);

        QueryParameters queryParams = query.getQueryParams();

        // query type: 1 = string, 2 = list, 3 = file
        if (queryParams.getQueryType() == QueryParameters.QueryType.STRING.getTypeID()) {
            List<String> sentences = convertQueryToSentenceList(query.getQueryParams().getQueryString());

            recognize(tokenizer, nameFinder, sentences);
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.LIST.getTypeID()) {
            updateListResult(tokenizer, nameFinder, query.getQueryParams().getQueryList());
        } else if (queryParams.getQueryType() == QueryParameters.QueryType.FILE.getTypeID()) {
            updateFileResult(tokenizer, nameFinder, query.getQueryParams().getQueryFilePath());
        }

        QueryResult queryResult = new QueryResult();

        queryResult.setNamedEntities(namedEntity);
        query.setQueryResult(queryResult);

    }

    private void recognizeEntity(Tokenizer tokenizer, NameFinderME nameFinder, String query) {

        // Lowercasing here mirrors the lowercased entity text that preprocess writes into the
        // training samples.
        String[] tokens = tokenizer.tokenize(query.toLowerCase());

        Span nameSpans[] = nameFinder.find(tokens);
        for (Span sp : nameSpans) {
            String entityName = "";
            // Joins the tokens from start (inclusive) to end (exclusive) with single spaces, then
            // drops the trailing space; for tokens ["met","john","smith"] and span [1,3) the name
            // is "john smith".
            for (int i = sp.getStart(); i < sp.getEnd(); i++) {
                entityName = entityName + tokens[i] + " ";
            }
            entityName = entityName.substring(0, entityName.length() - 1);

            // A new set is created only for a type seen for the first time; otherwise the existing
            // set is extended, and a repeated name is stored once.
            Set<String> value = new LinkedHashSet<String>();
            if (namedEntity.containsKey(sp.getType())) {
                value = namedEntity.get(sp.getType());
            }
            value.add(entityName);
            namedEntity.put(sp.getType(), value);
        }
        // Clearing adaptive data after each sentence stops features learned from earlier sentences
        // from affecting the next one.
        nameFinder.clearAdaptiveData();
    }

    private void updateListResult(Tokenizer tokenizer, NameFinderME nameFinder, List<String> listQuery) throws MLException {
        for (String query : listQuery) {
            List<String> sentences = convertQueryToSentenceList(query);
            recognize(tokenizer, nameFinder, sentences);
        }
    }

    /**
     * Reads sentenceDetector, which createModel and runModel assign. The returned list is
     * fixed-size with one element.
     */
    private List<String> convertQueryToSentenceList(String text) {
        String result = sentenceDetector.doSentenceParsing(text);
        return Arrays.asList(result);
    }

    private void updateFileResult(Tokenizer tokenizer, NameFinderME nameFinder, String queryFilePath) throws MLException {
        // A file query reads the file line by line through the same sentence parsing used for
        // training data, but unlike training it does not rewrite the file.
        List<String> fileSentences = doSentenceParsing(queryFilePath);
        recognize(tokenizer, nameFinder, fileSentences);
    }

    private void recognize(Tokenizer tokenizer, NameFinderME nameFinder, List<String> sentences) {
        for (String sentence : sentences) {
            recognizeEntity(tokenizer, nameFinder, sentence);
        }
    }
}
