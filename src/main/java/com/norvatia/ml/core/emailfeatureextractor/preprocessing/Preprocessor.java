package com.norvatia.ml.core.emailfeatureextractor.preprocessing;

import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.Chain;
import com.norvatia.ml.core.emailfeatureextractor.chainbuilder.ChainBuilder;
import com.norvatia.ml.core.emailfeatureextractor.context.Context;
import com.norvatia.ml.core.emailfeatureextractor.generateCSV.AnnotatorGenerator;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.FeaturesListPreparationHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.GraphicFeatureHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.LexicalExtractionHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.LineLableHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.NgramModelHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.OrthoGraphicExtractionHandler;
import com.norvatia.ml.core.emailfeatureextractor.preprocessing.featureExctractors.SentenceExtractorHandler;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

/**
 * This class represents the core modules of the Feature extractor library
 * along with the functional interface objects to perform the preprocessing,
 * and it wraps all the modules up as an chain, without binding the individual
 * modules to any logic.
 */
public class Preprocessor implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(Preprocessor.class.getName());
	protected String path;
	/**
	 * Default kept only by the single-argument constructor; it matches the file names
	 * AnnotatorGenerator writes.
	 */
	protected String fileName = "annotator_";
	protected final String FILE_FORMATE = ".csv";
	protected int chunks;
	private boolean enableNgram;
	protected Chain<Context> chain;
	private Context context;

	/**
	 * Constructor to prepare context object alone 
	 * 
	 * @param enableNgram boolean flag to enable n-gram module
	 */
	public Preprocessor(boolean enableNgram) {
		this.enableNgram = enableNgram;
	}

	/**
	 * Constructor for processing large list of dataset, which is broken into set of 
	 * files in storage, to generate lexical features 
	 * 
	 * @param path to the location containing the file
	 * @param fileName Name of the file
	 * @param chunks number of files
	 * @param enableNgram boolean flag to enable n-gram module
	 * 
	 */
	public Preprocessor(String path, String fileName, int chunks, boolean enableNgram) {
		this.path = path;
		this.fileName = fileName;
		this.chunks = chunks;
		this.enableNgram = enableNgram;
	}

	/**
	 * Constructor for processing large list of dataset, which is broken into set of 
	 * files in storage
	 * 
	 * @param path to the location containing the file
	 * @param fileName Name of the file
	 * @param chunks number of files
	 * 
	 */
	public Preprocessor(String path, String fileName, int chunks) {
		// enableNgram keeps its default false here, so no lexical handler is added.
		this.path = path;
		this.fileName = fileName;
		this.chunks = chunks;
	}

	/**
	 * Constructor for processing large list of dataset, which is broken into set of 
	 * files in storage
	 * 
	 * @param path to the location containing the file
	 * @param fileName Name of the file
	 * @param chunks number of files
	 * @param chain List of FIs  
	 */
	public Preprocessor(String path, String fileName, int chunks, Chain<Context> chain) {
		this(path, fileName, chunks);
		this.chain = chain;
	}

	/**
	 * Method to set the path to the location containing the file
	 * @param path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Method to set the context
	 * 
	 * @param context Context object
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Method to get the context
	 * 
	 * @param context Context object
	 * @return Context the context object set by setContext
	 */
	public Context getContext(Context context) {
		return this.context;
	}

	/**
	 * Functional Interface class for composing all the features into CSV form 
	 * 
	 * Local members needs to be considered as local members of this FI ( Serialized version of this object 
	 * should contain the memebers used in this FI.)
	 * 
	 * @param context Context object, that contains all feature list extracted 
	 * @param featureArrays Feature list, based on which csv will be composed
	 * @return ArrayList<ArrayList<Object>>, which represents the matrix of rows and columns
	 * 
	 */
	public static Function<Boolean, BiFunction<Context, String[], ArrayList<ArrayList<Object>>>> composeFeatures = (
			isCategoryFeatureNeeded) -> (context, featureArrays) -> {

				// Rows are counted by categoryFeaturesList, so the graphic and ortho lists must
				// hold at least that many entries or get throws IndexOutOfBoundsException.
				ArrayList<HashMap<String, Object>> graphicFeatureList = context.getGraphicFeatures();
				ArrayList<HashMap<String, Integer>> orthoGraphicFeaturesList = context.getorthoGraphicFeatures();
				ArrayList<HashMap<String, Integer>> lexicalcFeaturesList = context.getLexicalFeatures();
				ArrayList<HashMap<String, Integer>> categoryFeaturesList = context.getcategoryFeatures();

				ArrayList<ArrayList<Object>> recordCollection = new ArrayList<>();

				IntStream.range(0, categoryFeaturesList.size()).forEach(index -> {
					ArrayList<Object> recordList = new ArrayList<>();
					HashMap<String, Object> graphicFet = graphicFeatureList.get(index);
					HashMap<String, Integer> ortho = orthoGraphicFeaturesList.get(index);
					// An empty lexical list skips lexical lookups; a non-empty one must be at
					// least as long as the category list.
					HashMap<String, Integer> lexical = ((lexicalcFeaturesList.size()!=0)?lexicalcFeaturesList.get(index):null);
					// With isCategoryFeatureNeeded false, category stays null and any feature
					// found in no other map is written as 0.
					HashMap<String, Integer> category = null;
					if(isCategoryFeatureNeeded)
						category = categoryFeaturesList.get(index);

					// Cells follow featureArrays order, matching the header written from the same
					// array.
					for(String feature: featureArrays){
						// Lookup order is graphic, ortho, lexical, category; the first map holding
						// the name wins. When category is non-null and no map has the name, a log
						// line is written and the cell is 0, so the row keeps the header's columns.
						if(graphicFet.containsKey(feature))
							recordList.add(graphicFet.get(feature));
						else if(ortho.containsKey(feature))
							recordList.add(ortho.get(feature));
						else if((lexical!=null)&&(lexical.containsKey(feature)))
							recordList.add(lexical.get(feature));
						else if(category == null){
							recordList.add(0);
						}
						else if((category.containsKey(feature)))
							recordList.add(category.get(feature));
						else {
							LOGGER.log(Level.INFO, "Features not found");
							recordList.add(0);
						}
					}

					recordCollection.add(recordList);
				});

				return recordCollection;
			};

	/**
	 * Method to compute all the features ( graphic, ortho-graphic, category and
	 * lexical) using the extractors and generate CSV for all feature list in the
	 * featureList array
	 * 
	 * @param context Context object, that contains all feature list extracted 
	 * @param outputFilePath Output file path of the CSV, containing the features affected
	 * 
	 * @throws IOException
	 */

	public void computeFeaturesAndGenerateCSV(Context context, String outputFilePath) throws IOException {

		// Only when the sentence handler returns true do the line labeler, graphic, ortho and
		// optional lexical handlers run, in that order.
		SentenceExtractorHandler handler = new SentenceExtractorHandler(false);
		GraphicFeatureHandler graphicFeatureExtractor = new GraphicFeatureHandler();
		OrthoGraphicExtractionHandler orthoGraphicFeatureExtractor = new OrthoGraphicExtractionHandler();
		LineLableHandler lineLablerHandler = new LineLableHandler();
		final ChainBuilder<Context> chainBuilder = ChainBuilder.chainBuilder();
		ChainBuilder<Context>.SuccessorBuilder builder = 
				chainBuilder.first(handler.handle)
				.successor(lineLablerHandler.handle)
				.successor(graphicFeatureExtractor.handle)
				.successor(orthoGraphicFeatureExtractor.handle);
		if (enableNgram){
			LexicalExtractionHandler lexicalFeatureExtractor = new LexicalExtractionHandler();
			builder = builder.successor(lexicalFeatureExtractor.handle);
		}

		Chain<Context> chain = builder.build();

		FileWriter featureWritter = new FileWriter(outputFilePath);
		CSVFormat csvFileFormat = CSVFormat.RFC4180.withRecordSeparator("\n");
		CSVPrinter featureCSVFilePrinter = new CSVPrinter(featureWritter, csvFileFormat);
		// The context must already hold the feature list from prepareFeatureList; it gives both
		// the header and the row columns.
		String[] featureArrays = context.getFeatureList();
		featureCSVFilePrinter.printRecord(featureArrays);

		// Reads path + fileName + index + ".csv" for index 1..chunks, e.g. path "/d/", fileName
		// "annotator_", chunks 2 reads /d/annotator_1.csv and /d/annotator_2.csv; chunks 0 reads
		// nothing and writes only the header.
		IntStream.range(1, (chunks + 1)).forEach(index -> {
			// Each chunk file is opened and closed here; a failure in one is printed and the next
			// index still runs.
			try (Reader htmlFiltered_in = new FileReader(path + fileName + index + FILE_FORMATE)) {
				Iterable<CSVRecord> htmlFilteredRecords = CSVFormat.RFC4180.parse(htmlFiltered_in);

				// Drops marker rows and repeated header rows, whose first cell is "id".
				StreamSupport.stream(htmlFilteredRecords.spliterator(), false).filter(record -> {
					final String id = record.get(0);
					return !id.equals(AnnotatorGenerator.NEW_TICKET) && !id.equals(AnnotatorGenerator.NEW_RESPONCE)
							&& !id.equals("id");
				}).forEach(record -> {
					// Columns 1 and 2 are subject and cleaned text as AnnotatorGenerator writes
					// them.
					final String originalText = record.get(2);
					final String subject = record.get(1);					
					context.setText(originalText);
					context.setSubject(subject);
					chain.handle(context);	
										
					// True: features found in no other map are looked up in the category map.
					ArrayList<ArrayList<Object>> recordList = composeFeatures.apply(true).apply(context, featureArrays);
					recordList.stream().forEach(r -> {
						try {
							featureCSVFilePrinter.printRecord(r);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
				});

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				System.out.println(e.toString());
				e.printStackTrace();
			}
		});
		featureCSVFilePrinter.flush();
		featureCSVFilePrinter.close();

	}

	/**
	 * Functional Interface for preparing the feature list, and initialize the empty 
	 * collections
	 * 
	 */
	public Function<Context, Context> prepareFeatureList = context -> {
		// Fills the context's feature list and initial collections in place; the same context is
		// returned so the step can be composed.
		FeaturesListPreparationHandler prepHandler = new FeaturesListPreparationHandler();
		final ChainBuilder<Context> chainBuilder = ChainBuilder.chainBuilder();
		Chain<Context> chain = chainBuilder.first(prepHandler.handle).build();
		chain.handle(context);
		return context;
	};

	/**
	 * Functional Interface for creating the NgramModel / Dictionary model, which is 
	 * used for processing the lexical features 
	 * 
	 */
	public Function<Context, Context> trainNgramModel = context -> {
		// Only the sentence and line-label steps run before the model, not the feature extractors.
		SentenceExtractorHandler sentHandler = new SentenceExtractorHandler(false);
		LineLableHandler linehandler = new LineLableHandler();
		NgramModelHandler model = new NgramModelHandler();
		final ChainBuilder<Context> chainBuilder = ChainBuilder.chainBuilder();
		Chain<Context> chain = chainBuilder.first(sentHandler.handle).successor(linehandler.handle)
				.successor(model.handle).build();
		// Attached before any record is read; the records of every chunk file train this one
		// model.
		context.setNgramModelHandler(model);
		IntStream.range(1, (chunks + 1)).forEach(index -> {
			try (Reader in = new FileReader(path + fileName + index + FILE_FORMATE)) {
				CSVFormat format = CSVFormat.RFC4180.withSkipHeaderRecord(false);
				Iterable<CSVRecord> records = format.parse(in);
				StreamSupport.stream(records.spliterator(), false).filter(record -> {
					final String id = record.get(0);
					return !id.equals(AnnotatorGenerator.NEW_TICKET) && !id.equals(AnnotatorGenerator.NEW_RESPONCE)
							&& !id.equals("id");
				}).forEach(record -> {
					final String originalText = record.get(2);
					final String subject = record.get(1);
					context.setText(originalText);
					context.setSubject(subject);
					chain.handle(context);
				});
			} catch (FileNotFoundException e) {
				// Errors are logged per file; training continues with the next chunk.
				LOGGER.log(Level.SEVERE,e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE,e.toString());
				e.printStackTrace();
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE,e.toString());
				e.printStackTrace();
			}
		});
		return context;
	};

	/**
	 * Method to process the chunks of records written in several csv file  and compute all features and 
	 * stored the result in temp file
	 * 
	 * @param outputPath Output path
	 */
	public Context processCSV(String outputPath) {
		Context context = new Context();
		try {
			if (enableNgram) {
				// compose runs trainNgramModel first, then prepareFeatureList on its result; both
				// mutate and return the same context.
				computeFeaturesAndGenerateCSV(prepareFeatureList.compose(trainNgramModel).apply(context), outputPath);
			} else {
				computeFeaturesAndGenerateCSV(prepareFeatureList.apply(context), outputPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned even when CSV writing fails with IOException.
		return context;
	}

	/**
	 * Method to _process each record  and compute all features and 
	 * stored the result in temp file
	 * 
	 * @param outputFilePath Output file path of the CSV
	 * @param subject email ticket's subject
	 * @param content email ticket's original content
	 * @param context Context object
	 */
	public Context processRecord(String outputFilePath, String subject, String content,  Context context) {
		// Overwrites outputFilePath on each call; the context must already hold the feature list
		// used for the header and columns.
		try (FileWriter featureWritter = new FileWriter(outputFilePath)){
			CSVFormat csvFileFormat = CSVFormat.RFC4180.withRecordSeparator("\n");
			CSVPrinter featureCSVFilePrinter = new CSVPrinter(featureWritter, csvFileFormat);
			String[] featureArrays = context.getFeatureList();
			featureCSVFilePrinter.printRecord(featureArrays);

			// Handlers are created fresh on each call; only the context carries state between
			// records.
			SentenceExtractorHandler handler = new SentenceExtractorHandler(false);
			GraphicFeatureHandler graphicFeatureExtractor = new GraphicFeatureHandler();
			OrthoGraphicExtractionHandler orthoGraphicFeatureExtractor = new OrthoGraphicExtractionHandler();
			LineLableHandler lineLablerHandler = new LineLableHandler();
			final ChainBuilder<Context> chainBuilder = ChainBuilder.chainBuilder();
			ChainBuilder<Context>.SuccessorBuilder builder = 
					chainBuilder.first(handler.handle)
					.successor(lineLablerHandler.handle)
					.successor(graphicFeatureExtractor.handle)
					.successor(orthoGraphicFeatureExtractor.handle);
			if (enableNgram){
				LexicalExtractionHandler lexicalFeatureExtractor = new LexicalExtractionHandler();
				builder = builder.successor(lexicalFeatureExtractor.handle);
			}

			Chain<Context> chain = builder.build();
			context.setText(content);
			context.setSubject(subject);
			chain.handle(context);
			// False: category is never consulted, so features found in no other map become 0.
			ArrayList<ArrayList<Object>> recordList = composeFeatures.apply(false).apply(context, context.getFeatureList());
			// Rows are kept on the context as well as written to the file.
			context.setRecordList(recordList);
			recordList.stream().forEach(record -> {
				try {
					featureCSVFilePrinter.printRecord(record);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			featureCSVFilePrinter.flush();
			featureCSVFilePrinter.close();

			

		} catch (IOException e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Method to _process each record  and compute all features and 
	 * store the resulting records in the context
	 * 
	 * @param subject email ticket's subject
	 * @param content email ticket's original content
	 * @param context Context object
	 */
	public Context processRecord(String subject, String content,  Context context) {
			context.getFeatureList();
			// Same chain as the file-writing overload; results go only to the context's record
			// list.
			SentenceExtractorHandler handler = new SentenceExtractorHandler(false);
			GraphicFeatureHandler graphicFeatureExtractor = new GraphicFeatureHandler();
			OrthoGraphicExtractionHandler orthoGraphicFeatureExtractor = new OrthoGraphicExtractionHandler();
			LineLableHandler lineLablerHandler = new LineLableHandler();
			final ChainBuilder<Context> chainBuilder = ChainBuilder.chainBuilder();
			ChainBuilder<Context>.SuccessorBuilder builder = 
					chainBuilder.first(handler.handle)
					.successor(lineLablerHandler.handle)
					.successor(graphicFeatureExtractor.handle)
					.successor(orthoGraphicFeatureExtractor.handle);
			if (enableNgram){
				LexicalExtractionHandler lexicalFeatureExtractor = new LexicalExtractionHandler();
				builder = builder.successor(lexicalFeatureExtractor.handle);
			}

			Chain<Context> chain = builder.build();
			context.setText(content);
			context.setSubject(subject);
			chain.handle(context);
			ArrayList<ArrayList<Object>> recordList = composeFeatures.apply(false).apply(context, context.getFeatureList());
			context.setRecordList(recordList);
		return context;
	}

}
