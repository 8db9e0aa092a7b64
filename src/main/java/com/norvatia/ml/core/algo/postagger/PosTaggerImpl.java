/*
 * Tags words with parts of speech using an OpenNLP model loaded once, at class initialization,
 * from a path under the application home. Each instance wraps that shared model in its own
 * POSTaggerME. createModel tags every line of a data file, or of an in-memory list when no file
 * path is set, and stores a map from each line to its tagged words in the query result.
 */
package com.norvatia.ml.core.algo.postagger;

import com.norvatia.ml.algo.postagger.PosData;
import com.norvatia.ml.algo.postagger.PosQuery;
import com.norvatia.ml.algo.postagger.PosTagger;
import com.norvatia.ml.algo.postagger.QueryResult;
import com.norvatia.ml.conf.MLFiles;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

import opennlp.tools.cmdline.postag.POSModelLoader;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.tokenize.WhitespaceTokenizer;

public class PosTaggerImpl implements PosTagger {

    static final Logger LOGGER = Logger.getLogger(PosTaggerImpl.class.toString());

    /**
     * Creates a new instance on every call and replaces the static field {@code instance} with it.
     */
    public static synchronized PosTaggerImpl getInstance() {
        instance = new PosTaggerImpl();
        return instance;
    }
    /**
     * This initializer runs at construction, after the static block has run during class
     * initialization, so it sees the loaded model; if loading failed, the exception is only
     * printed and model stays null.
     */
    POSTaggerME tagger = new POSTaggerME(model);

    static POSModel model;
    public static PosTaggerImpl instance;

    static {
        POSModelLoader loader;
        try {
            String filePath = MLFiles.getAppHomePath() + File.separator + MLFiles.getPosTaggerPath();
            if (!new File(filePath).exists()) {
                throw new MLException("File : " + filePath + " does not exists.");
            }
            loader = new POSModelLoader();
            model = loader.load(new File(filePath));
            LOGGER.info("Postagger Module loaded successfully");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createModel(PosQuery<?> query) throws MLException {

        getInstance();
        LinkedHashMap<String, List<PosData>> tagMap = new LinkedHashMap<String, List<PosData>>();
        if (tagger != null) {
            String dataPath = query.getTrainerParams().getDataProcessorObject().getDataPath();
            List<String> dataList;
            // A null data path selects the list held by the data processor instead of a file.
            if (dataPath == null) {
                dataList = query.getTrainerParams().getDataProcessorObject().getListData();
            } else {
                dataList = Utils.convertFileToList(dataPath);
            }
            for (String data : dataList) {

                // Duplicate lines share one key; the later tagging replaces the earlier one but
                // keeps the key's first position.
                tagMap.put(data, tagSentence(data));
            }
        }
        QueryResult queryResult = new QueryResult();
        queryResult.setTags(tagMap);
        query.setQueryResult(queryResult);
    }

    public List<PosData> tagSentence(String data) {
        List<PosData> result = new ArrayList<PosData>();
        // Tokens are split on whitespace only, so punctuation stays attached to words, and the
        // tags array lines up index by index with the tokens.
        String[] whitespaceTokenizerLine = WhitespaceTokenizer.INSTANCE.tokenize(data);
        String[] tags = tagger.tag(whitespaceTokenizerLine);

        for (int i = 0; i < whitespaceTokenizerLine.length; i++) {
            String word = whitespaceTokenizerLine[i].trim();
            String tag = tags[i].trim();
            // A token tagged "." is either bare punctuation, which is skipped, or a word with
            // trailing punctuation such as "dog.", whose last character is removed before the rest
            // is tagged alone.
            if (tag.equals(".")) {
                if (word.length() == 1) {
                    continue;
                }
                String untaggedWord = word.substring(0, word.length() - 1);
                tag = tagSingleWord(untaggedWord);
            }
            // Tags of a single character are left out of the result.
            if (tag.length() > 1) {
                result.add(new PosData(word, tag));
            }
        }
        return result;
    }

    public String tagSingleWord(String data) {
        // Takes the second slash-separated piece of the tagger's string output for the given text.
        return tagger.tag(data).split("/")[1];
    }
}
