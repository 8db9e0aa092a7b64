/*
 * Adds a cleaned-text column and a keyword-array column to a Spark DataFrame, running the per-row
 * work as registered SQL UDFs. getResultDataFrame either runs the cleaning UDF or renames the
 * sentence column, then runs keyword extraction. The keyword step reads the column named
 * "cleanedContent", so both branches must leave a column under that name. Both steps repartition
 * the frame to partitionSize before applying their UDF, and each row failure is logged with the
 * row id instead of failing the job.
 */
package com.norvatia.ml.core.algo.classification.doc2vec;

import static com.norvatia.ml.core.algo.classification.doc2vec.Doc2VecClassifierImpl.Field.*;
import static org.apache.spark.sql.functions.callUDF;

import com.norvatia.ml.core.nlp.EmailContentCleanerImpl;
import com.norvatia.ml.core.nlp.TextFeatureExtractor;
import com.norvatia.ml.core.util.SparkUtils;
import com.norvatia.ml.util.MLException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.spark.sql.Column;
import org.apache.spark.sql.DataFrame;
import org.apache.spark.sql.api.java.UDF3;
import org.apache.spark.sql.types.ArrayType;
import org.apache.spark.sql.types.DataTypes;

import scala.collection.JavaConversions;
import scala.collection.Seq;

public class Paralleliser extends TextFeatureExtractor implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(Paralleliser.class.getName());
	private final boolean doCleaning;
	private final int partitionSize;

	public Paralleliser(boolean doCleaning, int coreCount) {
		this.doCleaning = doCleaning;
		// One partition fewer than the core count, e.g. 8 cores give 7 partitions; at least one.
		this.partitionSize = Math.max(1, coreCount - 1);
	}

	/**
	 * Order matters: keyword extraction needs cleanedContent, which only exists after cleaning or
	 * renaming.
	 */
	public DataFrame getResultDataFrame(DataFrame dataFrame) throws MLException {
		if (doCleaning) {
			LOGGER.info("Email content cleaner model loading started for clusterMode..");
			// Runs on the calling side before the cleaning UDF is built; the UDF itself creates a
			// new cleaner per row.
			EmailContentCleanerImpl.initModels();
			dataFrame = emailContentCleanerUDF(dataFrame, partitionSize);
		} else {
			// Without cleaning, the raw sentence text is used as is and the sentence column no
			// longer exists under its old name.
			dataFrame = dataFrame.withColumnRenamed(SENTENCE.value(), "cleanedContent");
		}
		dataFrame = keywordExtractorUDF(dataFrame, partitionSize);

		return dataFrame;
	}

	private DataFrame emailContentCleanerUDF(DataFrame input, int repartitionsize) throws MLException {
		LOGGER.info("email content cleaning started in clusterMode..");
		DataFrame dataFrame = input.repartition(repartitionsize);

		// A cleaning failure logs the id and leaves null in cleanedContent for that row, which is
		// then handed to keyword extraction.
		UDF3<Object, String, String, String> cleanerUdf = ((id, subject, content) -> {
			String cleanedContent = null;
			try {
				cleanedContent = new EmailContentCleanerImpl().runModel(subject, content);
			} catch (Exception e) {
				LOGGER.severe("Failed during email content cleaning : " + id);
			}
			return cleanedContent;
		});
		// Registered by name on the shared SQL context, so callUDF below must use the same name;
		// registering again replaces the earlier function.
		SparkUtils.getInstance().getSQLContext().udf().register("cleaneddata_udf", cleanerUdf, DataTypes.StringType);
		List<Column> columnList = new ArrayList<Column>();
		// Column order must match the UDF parameters: id, subject, content.
		columnList.add(new Column(ID.value()));
		columnList.add(new Column(SUBJECT.value()));
		columnList.add(new Column(SENTENCE.value()));
		Seq<Column> columnSeq = JavaConversions.asScalaBuffer(columnList);
		return dataFrame.withColumn("cleanedContent", callUDF("cleaneddata_udf", columnSeq));
	}

	private DataFrame keywordExtractorUDF(DataFrame input, int repartitionsize) throws MLException {
		LOGGER.info("keyword extraction started in clusterMode..");
		DataFrame dataFrame = input.repartition(repartitionsize);
		// A failed extraction yields an empty array for that row instead of an exception.
		UDF3<Object, String, String, List<String>> keywordUdf = ((id, subject, cleanedContent) -> {
			List<String> allKeywords = new ArrayList<String>();
			try {
				// extractTokens comes from TextFeatureExtractor; it receives the subject and the
				// cleaned text, which may be null after a cleaning failure.
				allKeywords = extractTokens(subject, cleanedContent);
			} catch (Exception e) {
				LOGGER.severe("Failed during keyword extraction : " + id);
			}
			return allKeywords;
		});
		// Declared result type array<string> matches the List<String> the UDF returns.
		ArrayType outputDataType = DataTypes.createArrayType(DataTypes.StringType);
		SparkUtils.getInstance().getSQLContext().udf().register("keywords_udf", keywordUdf, outputDataType);
		List<Column> columnList = new ArrayList<Column>();
		columnList.add(new Column(ID.value()));
		columnList.add(new Column(SUBJECT.value()));
		columnList.add(new Column("cleanedContent"));
		Seq<Column> columnSeq = JavaConversions.asScalaBuffer(columnList);
		return dataFrame.withColumn(ALLKEYWORDS.value(), callUDF("keywords_udf", columnSeq));
	}
}
