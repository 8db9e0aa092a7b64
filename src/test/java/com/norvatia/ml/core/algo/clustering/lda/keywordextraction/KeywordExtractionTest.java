/*
 * Runs the keyword extractor on one mail and compares its output with RAKE run directly on the
 * same text. RAKE scores each candidate phrase and returns the phrases best first, and its third
 * argument is the percentage of candidates to keep. The extractor is built through createModel
 * with a KEExecutor. It keeps RAKE's scores but drops a phrase that a better-scored key contains.
 */
package com.norvatia.ml.core.algo.clustering.lda.keywordextraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvatia.ml.algo.clustering.lda.keywordextraction.AlgorithmParameters;
import com.norvatia.ml.algo.clustering.lda.keywordextraction.KEExecutor;
import com.norvatia.ml.api.datapoint.MailDataPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KeywordExtractionTest {

	private static final String CONTENT = "The backup server stopped last night. "
			+ "The database backup failed because the disk space on the backup server was full. "
			+ "Please clean the old log files and restart the backup job.";

	@Test
	public void mailKeyPhrasesAreScored() throws Exception {
		KeywordExtractorImpl extractor = new KeywordExtractorImpl();
		extractor.createModel(new KEExecutor(new AlgorithmParameters().setKeywordThreshold(100)
				.setKeywordCount(10)));
		Map<String, Double> keywords = extractor.execute(
				new MailDataPoint("Backup server failure", CONTENT)).getKeywords();

		// 100 keeps every candidate phrase, so this map is the full ranking used below.
		Map<String, Double> rake = new Rake().execute(CONTENT, null, 100);
		// RAKE: "disk" and "space" occur only together, degree 2 / frequency 1 each
		assertEquals(4.0, rake.get("disk space"), 1e-9);
		assertTrue(rake.containsKey("backup server"));
		assertTrue(rake.containsKey("backup"));
		List<Double> scores = new ArrayList<Double>(rake.values());
		for (int i = 1; i < scores.size(); i++) {
			assertTrue(scores.get(i - 1) >= scores.get(i));
		}
		// the extractor drops a phrase that an earlier, better-scored key contains
		assertEquals(4.0, keywords.get("disk space"), 1e-9);
		assertEquals(rake.get("backup server"), keywords.get("backup server"));
		assertFalse(keywords.containsKey("backup"));

		// 30 percent of the candidates, plus those tied with the last one kept
		Map<String, Double> top = new Rake().execute(CONTENT, null, 30);
		// The count is rounded up: 11 candidates would give ceil(3.3) = 4.
		int kept = (int) Math.ceil(rake.size() * 0.3);
		assertEquals(new ArrayList<String>(rake.keySet()).subList(0, top.size()),
				new ArrayList<String>(top.keySet()));
		assertTrue(top.size() >= kept);
		// kept - 1 is the last index that is always kept, and every entry past it must tie that
		// score.
		double last = new ArrayList<Double>(top.values()).get(kept - 1);
		assertEquals(last, new ArrayList<Double>(top.values()).get(top.size() - 1), 0);
	}
}
