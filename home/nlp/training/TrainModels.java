/*
 * Reads tagged sentences from training/en-pos.train, turns each line into three kinds of OpenNLP
 * training sample in one pass, then trains and writes the part-of-speech, tokenizer and
 * sentence-detector models. main shares one paragraph buffer and span list across iterations. join
 * builds both the split-marked token text and the plain sentence text from the same tokens, so
 * token and sentence samples agree on where words touch. save serializes each finished model.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSSample;
import opennlp.tools.postag.POSTaggerFactory;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.sentdetect.SentenceDetectorFactory;
import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.sentdetect.SentenceSample;
import opennlp.tools.tokenize.TokenSample;
import opennlp.tools.tokenize.TokenizerFactory;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.CollectionObjectStream;
import opennlp.tools.util.Span;
import opennlp.tools.util.TrainingParameters;
import opennlp.tools.util.model.BaseModel;

/**
 * Retrains the small English models in home/nlp (en-sent.bin, en-token.bin, en-pos-maxent.bin)
 * with opennlp-tools 1.6.0 from en-pos.train, one sentence a line in word_TAG form. The sentence
 * and token samples are derived from the same lines: punctuation and clitics ('s, n't) are
 * joined to the word before them, and every four sentences form one paragraph.
 *
 * From the repository root:
 * java -cp ~/.m2/repository/org/apache/opennlp/opennlp-tools/1.6.0/opennlp-tools-1.6.0.jar home/nlp/training/TrainModels.java
 */
public class TrainModels {

	public static void main(String[] args) throws Exception {
		// An optional first argument replaces the models directory. Relative paths resolve against
		// the working directory.
		File nlp = new File(args.length > 0 ? args[0] : "home/nlp");
		List<String> lines = new ArrayList<>();
		for (String line : Files.readAllLines(new File(nlp, "training/en-pos.train").toPath(), StandardCharsets.UTF_8)) {
			// Blank lines are skipped and the rest trimmed, so stray whitespace never becomes an
			// empty sample or a leading token.
			if (!line.trim().isEmpty()) {
				lines.add(line.trim());
			}
		}
		TrainingParameters params = TrainingParameters.defaultParams();
		// One parameter object serves all three trainings. A cutoff of 1 keeps every feature seen
		// at least once, so rare features in the small file are not dropped.
		params.put(TrainingParameters.CUTOFF_PARAM, "1");

		List<POSSample> posSamples = new ArrayList<>();
		List<TokenSample> tokenSamples = new ArrayList<>();
		List<SentenceSample> sentenceSamples = new ArrayList<>();
		StringBuilder paragraph = new StringBuilder();
		List<Span> spans = new ArrayList<>();
		for (int i = 0; i < lines.size(); i++) {
			POSSample pos = POSSample.parse(lines.get(i));
			posSamples.add(pos);
			// Attached tokens are joined by <SPLIT> and the rest by a space. TokenSample.parse
			// removes each mark and records a token boundary there. Example: It / 's / fine / .
			// becomes It<SPLIT>'s fine<SPLIT>. and yields the text It's fine. with four token
			// spans.
			tokenSamples.add(TokenSample.parse(join(pos.getSentence(), "<SPLIT>"), "<SPLIT>"));
			// The space goes in before the span is taken, so each span starts at its sentence and
			// not at the space.
			if (paragraph.length() > 0) {
				paragraph.append(' ');
			}
			String sentence = join(pos.getSentence(), "");
			// The span end is exclusive. Example: a first sentence It's fine. (10 chars) gets
			// [0,10). A second, Go., follows the space at 10 and gets [11,14).
			spans.add(new Span(paragraph.length(), paragraph.length() + sentence.length()));
			paragraph.append(sentence);
			// Closes a paragraph after indices 3, 7, ... and after the last line, so 10 lines give
			// paragraphs of 4, 4 and 2. Clearing the buffer and spans restarts the offsets at 0.
			if (i % 4 == 3 || i == lines.size() - 1) {
				sentenceSamples.add(new SentenceSample(paragraph.toString(), spans.toArray(new Span[0])));
				paragraph.setLength(0);
				spans.clear();
			}
		}

		// Models are trained and written one after another. If a later training throws, the files
		// already written stay replaced.
		save(POSTaggerME.train("en", new CollectionObjectStream<>(posSamples), params, new POSTaggerFactory()),
				new File(nlp, "en-pos-maxent.bin"));
		// Tokenizer factory: English, no abbreviation dictionary, alphanumeric optimization on,
		// default alphanumeric pattern.
		save(TokenizerME.train(new CollectionObjectStream<>(tokenSamples), new TokenizerFactory("en", null, true, null),
				params), new File(nlp, "en-token.bin"));
		// Sentence factory: English, useTokenEnd on, no abbreviation dictionary, default
		// end-of-sentence characters.
		save(SentenceDetectorME.train("en", new CollectionObjectStream<>(sentenceSamples),
				new SentenceDetectorFactory("en", true, null, null), params), new File(nlp, "en-sent.bin"));
	}

	/**
	 * Joins tokens with spaces; a token of punctuation only, or a clitic, is joined to the one
	 * before it with the given mark instead.
	 */
	private static String join(String[] tokens, String splitMark) {
		StringBuilder sb = new StringBuilder();
		for (String token : tokens) {
			if (sb.length() > 0) {
				// Attaches when the token is all ASCII punctuation (opening brackets and quotes
				// included), starts with an apostrophe, or is n't. Example: do n't gives
				// do<SPLIT>n't, or don't with an empty mark.
				boolean attached = token.matches("\\p{Punct}+") || token.startsWith("'") || token.equals("n't");
				sb.append(attached ? splitMark : " ");
			}
			sb.append(token);
		}
		return sb.toString();
	}

	private static void save(BaseModel model, File file) throws Exception {
		// try-with-resources closes the stream even when serialize throws. The message prints only
		// after a successful write.
		try (OutputStream out = new FileOutputStream(file)) {
			model.serialize(out);
		}
		System.out.println("Wrote " + file);
	}
}
