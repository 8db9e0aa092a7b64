/*
 * Expands contractions from a file of "contraction = expansion" lines. The file is loaded once, at
 * class initialization, into an insertion-ordered map. One case-insensitive alternation of
 * whole-word keys is compiled from that map, and findAndExpand replaces each match with its mapped
 * expansion.
 */
package com.norvatia.ml.core.nlp;

import com.norvatia.ml.conf.MLFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContractionsExpander {
  private static Map<String, String> contractionMap = new LinkedHashMap<>();
  private static Pattern cwPattern;

  static {
    // Static initializers run in textual order, so contractionMap already exists here; loadModel
    // must finish before constructPattern reads the keys.
    String contractionPath = MLFiles.getAppHomePath() + File.separator + MLFiles.getContractionPath();
    loadModel(contractionPath);
    constructPattern();
  }

  public static String findAndExpand(String line) {
    // The whole input is lowercased, so the returned line is lowercase throughout, and lookups use
    // the same case as the keys lowercased in loadModel.
    Matcher matcher = cwPattern.matcher(line.toLowerCase());
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String key = matcher.group();
      String value = contractionMap.get(key);
      // appendReplacement treats $ and backslash in the expansion as group references and escapes.
      matcher.appendReplacement(sb, value);
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  private static void constructPattern() {
    StringBuilder cwBuilder = new StringBuilder();
    int count = 0;
    for (String cw : contractionMap.keySet()) {
      if (count++ != 0) {
        cwBuilder.append("|");
      }
      cwBuilder.append("\\b").append(cw).append("\\b");
    }
    cwPattern = Pattern.compile(cwBuilder.toString(), Pattern.CASE_INSENSITIVE);
  }

  private static void loadModel(String path) {
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      String line = reader.readLine();
      while (line != null) {
        // A line without " = " makes arr[1] throw; the catch then ends loading and keeps only the
        // entries read before that line.
        String arr[] = line.toLowerCase().split(" = ");
        contractionMap.put(arr[0], arr[1]);
        line = reader.readLine();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
