/*
 * Prepares the two global models the email cleaner reads, then cleans an HTML mail and a
 * plain-text mail held in a Spark DataFrame. Each time only the request sentences may remain.
 * Greetings, signatures, quoted replies, markup and URLs must all be gone.
 */
package com.norvatia.ml.core.nlp;

import static org.junit.Assert.assertEquals;

import com.norvatia.ml.algo.classification.naivebayes.NBTrainer;
import com.norvatia.ml.api.data.DataProcessor;
import com.norvatia.ml.api.train.Algorithm;
import com.norvatia.ml.api.train.ModelDetails;
import com.norvatia.ml.api.train.TrainerParameters;
import com.norvatia.ml.core.algo.classification.emailzoner.AnnotatedMails;
import com.norvatia.ml.core.algo.classification.naivebayes.NaiveBayesClassificationImpl;
import com.norvatia.ml.core.util.CoreUtils;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import org.apache.spark.mllib.classification.NaiveBayesModel;
import org.apache.spark.mllib.classification.SVMModel;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.RowFactory;
import org.apache.spark.sql.types.DataTypes;
import org.apache.spark.sql.types.StructType;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmailContentCleanerJobTest {

	/**
	 * The cleaner reads its global models as serialized objects from home/models/EMAIL_ZONE_CLASSIFIER
	 * and home/models/NOISE_REMOVER: here a zone classifier and a naive Bayes noise model are
	 * trained and written there.
	 */
	@BeforeClass
	public static void provideGlobalModels() throws Exception {
		// The zone classifier's details come from its shipped id. Its own folder holds the Spark
		// model, and getModelPath with the global model name gives the folder the cleaner reads.
		ModelDetails zoner = ModelDetails.load(AnnotatedMails.zoneClassifierID());
		String zonerDir = zoner.getModelPath(Utils.GlobalModels.EMAIL_ZONE_CLASSIFIER.toString());
		// SVMModel.load reads Spark's saved format, and the model is then written as a Java
		// serialized object into the global folder.
		SVMModel svm = SVMModel.load(SparkUtils.getInstance().getSparkContext().sc(),
				zoner.getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName());
		CoreUtils.writeObjectIntoDisk(svm, zonerDir + File.separator + Utils.Filename.MODEL_DIR.getName());
		// The algorithm details file goes beside the serialized model, and REPLACE_EXISTING lets
		// repeated runs overwrite it.
		Files.copy(new File(zoner.getModelPath(), Utils.Filename.ALGORITHM_DETAILS.getName()).toPath(),
				new File(zonerDir, Utils.Filename.ALGORITHM_DETAILS.getName()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		// Label 1 rows are request sentences and label 0 rows are courtesy phrases, which gives
		// the model both kinds of text to tell apart.
		DataProcessor noise = new DataProcessor.TrainerBuilder(Algorithm.NAIVE_BAYES_CLASSIFICATION)
				.setListData(Arrays.asList("1,the build server is down again since this morning",
						"1,please restart it and check the logs today",
						"1,the invoice for march is still missing from the portal",
						"1,could you send it to our finance team this week", "0,thanks a lot", "0,thank you",
						"0,have a nice day", "0,thanks and have a great weekend"))
				.build();
		NBTrainer<TrainerParameters> trainer = new NBTrainer<>(new TrainerParameters(noise));
		// createModel trains and saves the model in Spark's format under the dataset's model path,
		// and the next line loads it from there.
		new NaiveBayesClassificationImpl().createModel(trainer);
		NaiveBayesModel nb = NaiveBayesModel.load(SparkUtils.getInstance().getSparkContext().sc(),
				noise.getModelDetails().getModelPath() + File.separator + Utils.Filename.MODEL_DIR.getName());
		// The global NOISE_REMOVER path is taken from the same ModelDetails.
		CoreUtils.writeObjectIntoDisk(nb, noise.getModelDetails().getModelPath(Utils.GlobalModels.NOISE_REMOVER.toString())
				+ File.separator + Utils.Filename.MODEL_DIR.getName());
	}

	@Test
	public void removesGreetingSignatureQuotedReplyHtmlAndUrls() throws Exception {
		// The mail has a greeting, two request sentences with a URL, a signature, and a quoted
		// reply after an "On ..., ... wrote:" line.
		String html = "<p>Hi team,</p><p>The build server is down again since this morning.</p>"
				+ "<p>Please restart it and check the logs at http://ci.example.com/logs today.</p>"
				+ "<p>Regards,</p><p>John</p><p>On Mon, Bob wrote:</p><p>&gt; is the server fine?</p>";
		// the string form leaves loading the global models to its caller
		EmailContentCleanerImpl.initModels();
		// The subject is passed along with the body.
		String cleaned = new EmailContentCleanerImpl().runModel("Server down", html);
		// The URL is removed but the spaces around it stay, leaving two spaces before "today", and
		// paragraphs are joined with a space.
		assertEquals("The build server is down again since this morning."
				+ " Please restart it and check the logs at  today.", cleaned);

		// The columns are subject, content and id, in that order.
		StructType schema = new StructType().add("subject", DataTypes.StringType)
				.add("content", DataTypes.StringType).add("id", DataTypes.StringType);
		// A single row of plain text that uses line breaks instead of paragraphs.
		DataFrame mails = SparkUtils.getInstance().getSQLContext().createDataFrame(Arrays.asList(RowFactory.create(
				"Re: Invoice",
				"Hello Anna,\nThe invoice for March is still missing from the portal.\n"
						+ "Could you send it to our finance team this week?\nRegards,\nMark\n"
						+ "On Tue, Anna wrote:\n> I have sent the invoice.",
				"m1")), schema);
		// Returns one cleaned string per row, in a list.
		List<String> cleanedList = new EmailContentCleanerImpl().runModel(mails);
		// The greeting, signature and quoted lines go as in the HTML case, and the remaining lines
		// are joined with a space.
		assertEquals(Arrays.asList("The invoice for March is still missing from the portal."
				+ " Could you send it to our finance team this week?"), cleanedList);
	}
}
