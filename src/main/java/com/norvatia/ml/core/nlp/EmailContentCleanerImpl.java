/*
 * Cleans email text through up to three stages in a fixed order. The first removes signatures by
 * classifying email zones with an SVM model. The second removes noise by labelling sentences with
 * a Naive Bayes model run through Spark. The third strips email addresses and web URLs. Models are
 * loaded into static fields shared by all instances. Each runModel variant hands data points to
 * execute, which replaces the instance's eccResult and passes each stage's output to the next. The
 * String and DataFrame variants then read that field, so they depend on execute having just run on
 * the same instance.
 */
package com.norvatia.ml.core.nlp;

import com.norvatia.ml.algo.classification.emailzoner.EmailZonerResult;
import com.norvatia.ml.api.datapoint.ClassifierDataPoint;
import com.norvatia.ml.api.datapoint.DataPoint;
import com.norvatia.ml.api.datapoint.MailDataPoint;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.core.algo.classification.emailzoner.EmailZoneClassifierImpl;
import com.norvatia.ml.core.algo.classification.emailzoner.EmailZonerData;
import com.norvatia.ml.core.algo.classification.naivebayes.NaiveBayesClassificationImpl;
import com.norvatia.ml.core.preprocess.HTMLParser;
import com.norvatia.ml.core.textanalysis.sentencedetection.SentenceDetectorImpl;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.CustomLambdaUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.textanalysis.emailcontentcleaner.AlgorithmParameters;
import com.norvatia.ml.textanalysis.emailcontentcleaner.ECCQuery;
import com.norvatia.ml.textanalysis.emailcontentcleaner.ECCResult;
import com.norvatia.ml.textanalysis.emailcontentcleaner.EmailContentCleaner;
import com.norvatia.ml.textanalysis.emailcontentcleaner.QueryResult;
import com.norvatia.ml.util.MLException;
import com.norvatia.ml.util.Patterns;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.Row;
import org.apache.spark.sql.RowFactory;

public class EmailContentCleanerImpl implements EmailContentCleaner {

    private static final Logger LOGGER = Logger.getLogger(EmailContentCleanerImpl.class.getName());
    private static SVMModel svmModel;
    private static EmailZonerData ezData;
    private static NaiveBayesModel naiveBayesModel;
    private ECCResult eccResult;
    /**
     * Set true by runModel(ECCQuery) and never reset, so later calls on the same instance also
     * record the per-zone and per-sentence detail maps.
     */
    private boolean needDetailedResult = false;
    /**
     * execute only tests membership and always runs the stages in signature, noise, URL order,
     * whatever the set's iteration order.
     */
    private Set<Utils.Stage> stages = new LinkedHashSet<>(
            Arrays.asList(Utils.Stage.SIGNATURE_REMOVAL, Utils.Stage.NOISE_REMOVAL, Utils.Stage.URL_REMOVER));

    /**
     * Each model is read from disk only while its static field is null; ezData is loaded together
     * with svmModel, so both hang on the svmModel check.
     */
    public static void initModels() throws MLException {
        LOGGER.info("init DependencyModels()...");
        ModelDetails modelDetails = new ModelDetails();
        if (svmModel == null) {
            String svmModelPath = modelDetails.getModelPath(Utils.GlobalModels.EMAIL_ZONE_CLASSIFIER.toString());
            svmModel = (SVMModel) CoreUtils.readObjectFromDisk(svmModelPath + File.separator + Utils.Filename.MODEL_DIR.getName());
            String ezDataPath = svmModelPath + File.separator + Utils.Filename.ALGORITHM_DETAILS.getName();
            ezData = (EmailZonerData) CoreUtils.readObjectFromDisk(ezDataPath);
        }
        if (naiveBayesModel == null) {
            String nbModelPath = modelDetails.getModelPath(Utils.GlobalModels.NOISE_REMOVER.toString());
            naiveBayesModel = (NaiveBayesModel) CoreUtils
                    .readObjectFromDisk(nbModelPath + File.separator + Utils.Filename.MODEL_DIR.getName());
        }
    }

    @Override
    public void runModel(ECCQuery<?> eccQuery) throws MLException {
        initModels();
        AlgorithmParameters algoParams = eccQuery.getAlgorithmParams();
        if (algoParams.getStages() != null) {
            this.stages = algoParams.getStages();
        }
        this.needDetailedResult = true;
        List<DataPoint> dataPoints;
        if (algoParams.getInput() == null) {
            dataPoints = algoParams.getInputList();
        } else {
            dataPoints = Arrays.asList(algoParams.getInput());
        }
        // Only the first data point's type is checked, and an empty list throws here. Sentence
        // data points are refused for signature removal because that stage casts to MailDataPoint
        // to read the subject.
        String dpType = dataPoints.get(0).getDataPointType();
        if ((dpType.equals("SentenceDataPoint") && this.stages.contains(Utils.Stage.SIGNATURE_REMOVAL))) {
            throw new MLException("subject is mandatory to remove signature in mail");
        }
        QueryResult qrResult = new QueryResult();
        HashMap<Integer, ECCResult> resultMap = new LinkedHashMap<>();
        HashMap<Integer, DataPoint> dataMap = new LinkedHashMap<>();
        // Ids start at 1 and key both linked maps in input order, so each result pairs with its
        // data point by id.
        int id = 1;
        for (DataPoint dataPoint : dataPoints) {
            dataMap.put(id, dataPoint);
            resultMap.put(id, this.execute(dataPoint));
            id++;
        }
        qrResult.setDataMap(dataMap);
        qrResult.setResultMap(resultMap);
        eccQuery.setQueryResult(qrResult);
    }

    @Override
    public List<String> runModel(DataFrame dataFrame) throws MLException {
        List<String> resultList = new ArrayList<>();
        initModels();
        LOGGER.info("Email content cleaning started in normal mode..");
        // collect brings every row to the driver; columns are read as subject, content and, only
        // for the failure log, an id at index 2.
        for (Row r : dataFrame.collect()) {
            String subject = r.getString(0);
            String content = r.getString(1);
            MailDataPoint dataPoint = new MailDataPoint(subject, content);
            try {
                this.execute(dataPoint);
            } catch (Exception e) {
                String id = r.get(2).toString();
                LOGGER.severe("Failed during emailcontent cleaning : " + id);
            }
            resultList.add(this.eccResult.getCleanedData());
        }
        return resultList;
    }

    @Override
    public String runModel(String subject, String content) throws MLException {
        MailDataPoint dataPoint = new MailDataPoint(subject, content);
        execute(dataPoint);
        return eccResult.getCleanedData();
    }

    private ECCResult execute(DataPoint dataPoint) throws MLException {
        List<String> signatureResult = null;
        String result = null;
        this.eccResult = new ECCResult();

        if (this.stages.contains(Utils.Stage.SIGNATURE_REMOVAL)) {
            signatureResult = this.signatureRemoval(dataPoint);
            // An empty signature result ends execute early and skips noise and URL removal.
            if (!Utils.hasValue(signatureResult)) {
                return this.eccResult;
            }
            result = StringUtils.join(signatureResult, "\n");
            eccResult.setSignatureRemovedData(result);
        }
        if (this.stages.contains(Utils.Stage.NOISE_REMOVAL)) {
            // Noise removal works on the zones kept by signature removal when that stage ran;
            // otherwise it works on sentences detected in the raw content.
            if (signatureResult == null) {
                result = noiseRemoval(dataPoint);
            } else {
                result = noiseRemoval(signatureResult);
            }
            if (!Utils.hasValue(result)) {
                return this.eccResult;
            }
            eccResult.setNoiseRemovedData(result);
        }
        if (this.stages.contains(Utils.Stage.URL_REMOVER)) {
            // With neither earlier stage enabled, URL removal starts from the raw content.
            if (result == null) {
                result = dataPoint.getContent();
            }
            result = this.removeEmailUrl.apply(result);
            eccResult.setEmailUrlRemovedData(result);
        }
        return this.eccResult;
    }

    /**
     * Subject and content come from columns 0 and 1. Empty content gives an empty zone list.
     * Content with at least two counted HTML elements is parsed to text before zone prediction.
     */
    final Function<Row, List<EmailZonerResult>> constructSignatureResult = CustomLambdaUtils.rethrowFunction(row -> {
        String subject = row.getString(0);
        String data = row.getString(1);
        if (!Utils.hasValue(data)) {
            return new ArrayList<>();
        }
        int htmlCount = CoreUtils.countHtmlElements(data);
        if (htmlCount >= 2) {
            data = HTMLParser.parseHTML(data);
        }
        return EmailZoneClassifierImpl.doPrediction(subject, data, svmModel, ezData);
    });

    /**
     * Keeps the contents of leading zones that are labelled nonzero and are not signatures. The
     * filter returns true on the first zone that fails this test, and findFirst then stops the
     * stream. Labels 1, 1, 0, 1 keep the first two zones.
     */
    final Function<List<EmailZonerResult>, List<String>> filterSignature = CustomLambdaUtils.rethrowFunction(result -> {

        List<String> resultList = new ArrayList<>();
        result.stream().filter(e -> {
            if ((e.getLabel() != 0) && (!SignatureRemoval.isSignature(e.getContent()))) {
                resultList.add(e.getContent());
                return false;
            }
            return true;
        }).findFirst();
        return resultList;
    });

    /**
     * Signature zones before any kept content are skipped; after that, the first signature or
     * label-0 zone ends the scan. Zones [signature, 1 "Hi", 1 "Thanks", signature, 1 "old"] give
     * ["Hi", "Thanks"], while a first zone labelled 0 gives an empty list.
     */
    private static List<String> filter(List<EmailZonerResult> signatureResult) {
        List<String> result = new ArrayList<>();
        for (EmailZonerResult emailZonerResult : signatureResult) {
            boolean isSignature = SignatureRemoval.isSignature(emailZonerResult.getContent());
            if (isSignature && result.size() == 0) {
                continue;
            } else if (isSignature || Double.compare(emailZonerResult.getLabel(), (double) 0) == 0) {
                break;
            } else {
                result.add(emailZonerResult.getContent());
            }
        }
        return result;
    }

    public List<String> signatureRemoval(Row row) {
        List<EmailZonerResult> signatureResult = this.constructSignatureResult.apply(row);
        if (this.needDetailedResult) {
            // Keyed by zone content, so repeated content keeps only the label of its last
            // occurrence; the noise detail map behaves the same way.
            HashMap<String, Double> intermediateResult = new LinkedHashMap<>();
            signatureResult.forEach(ezr -> {
                intermediateResult.put(ezr.getContent(), ezr.getLabel());
            });
            this.eccResult.setSignatureDetailMap(intermediateResult);
        }
        List<String> finalResult = filter(signatureResult);
        return finalResult;
    }

    private List<String> signatureRemoval(DataPoint dataPoint) {
        // A data point that is not a MailDataPoint fails this cast with ClassCastException.
        MailDataPoint mdp = (MailDataPoint) dataPoint;
        Row r = RowFactory.create(mdp.getSubject(), mdp.getContent());
        return this.signatureRemoval(r);
    }

    final Function<Row, ClassifierDataPoint> predictNoise = row -> {
        // Column 0 is the sentence and column 1 the feature vector, following the select order in
        // noiseResultConstructor; the double prediction is truncated to an int label.
        Vector features = row.getAs(1);
        double predictedValue = naiveBayesModel.predict(features);
        return new ClassifierDataPoint((int) predictedValue, row.getString(0));
    };

    final Function<JavaRDD<Row>, List<ClassifierDataPoint>> noiseResultConstructor = CustomLambdaUtils
            .rethrowFunction((JavaRDD<Row> list) -> {
                // The preprocessed DataFrame's sentence and resultFeatures columns are collected
                // to the driver and predicted one row at a time.
                DataFrame noiseRemovedData = NaiveBayesClassificationImpl.doTrainPreprocessing(list);
                return noiseRemovedData.select("sentence", "resultFeatures").collectAsList().stream()
                        .map(predictNoise).collect(Collectors.toList());
            });

    final Function<List<ClassifierDataPoint>, String> filterNoise = CustomLambdaUtils.rethrowFunction((result) -> {
        List<String> queryList = new ArrayList<>();
        // count() only serves as the terminal operation that drives the filter, whose side effect
        // collects sentences labelled 1. These are joined with single spaces, which gives an empty
        // string when none qualify.
        result.stream().filter(e -> {
            if (e.getLabel() == 1) {
                queryList.add(e.getContent());
                return true;
            }
            return false;
        }).count();

        return StringUtils.join(queryList, " ").trim();
    });

    private String noiseRemoval(DataPoint dataPoint) throws MLException {
        // The sentence detector's output holds one sentence per line, so splitting on newlines
        // yields the sentence list.
        String sentences[] = SentenceDetectorImpl.getInstance().doSentenceParsing(dataPoint.getContent()).split("\n");
        return noiseRemoval(Arrays.asList(sentences));
    }

    private String noiseRemoval(List<String> noiseInput) throws MLException {

        JavaRDD<String> noiseRdd = SparkUtils.getInstance().getSparkContext().parallelize(noiseInput);
        // Every row gets 0.0 in column 0 and the sentence in column 1; the label actually used
        // comes later from predictNoise. The intersection cast selects Spark's Function over the
        // imported java.util.function.Function and keeps the lambda serializable for executors.
        JavaRDD<Row> noiseRowRDD = noiseRdd.map(
                (org.apache.spark.api.java.function.Function<String, Row> & Serializable) sentence -> RowFactory
                        .create(0.0, sentence));
        List<ClassifierDataPoint> noiseResult = this.noiseResultConstructor.apply(noiseRowRDD);
        if (this.needDetailedResult) {
            HashMap<String, Integer> intermediateResult = new LinkedHashMap<>();
            noiseResult.forEach(ezr -> {
                intermediateResult.put(ezr.getContent(), ezr.getLabel());
            });
            eccResult.setNoiseDetailMap(intermediateResult);
        }
        return this.filterNoise.apply(noiseResult);
    }

    final Function<String, String> removeEmailUrl = CustomLambdaUtils.rethrowFunction(data -> {
        // replaceAll recompiles each pattern from its source text, so flags set on the Patterns
        // constants do not apply here; addresses are removed before URLs, and the result is
        // trimmed.
        data = data.replaceAll(Patterns.EMAIL_ADDRESS.toString(), "");
        data = data.replaceAll(Patterns.WEB_URL.toString(), "");
        return data.trim();
    });
}
