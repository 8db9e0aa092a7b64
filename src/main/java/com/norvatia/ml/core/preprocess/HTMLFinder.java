/*
 * Counts and lists the elements Jsoup finds in a string, for deciding whether text is HTML; parse
 * failures are printed and reported as null.
 */
package com.norvatia.ml.core.preprocess;

import com.norvatia.ml.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HTMLFinder {
	

	public static Integer countHTMLElements(String originalText) {
		try{
			Document doc = Jsoup.parse(originalText);
			
			Elements elements = doc.select("*");
			int count = elements.size();
			
			for(Element el:elements) {
				if(el.nodeName().matches(Patterns.EMAIL_ADDRESS.toString())) {
					count--;
				}
			}
			
			// Jsoup selects the document root plus the html, head and body it always supplies, so
			// four are subtracted and plain text counts as zero.
			return count-4;
			
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isHTML(String content,int minElementCount) {
		boolean res = true;
		try {
			// If counting fails, unboxing the null result throws, the catch swallows it, and the
			// method answers true.
			Integer noOfElements = countHTMLElements(content);
			if (noOfElements > minElementCount) {
				res = true;
			} else {
				res = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return res;
	}
	
	public static List<String> findHTMLTags(String content) {
		try{
			Document doc = Jsoup.parse(content);
			
			Elements elements = doc.select("*");
			
			List<String> htmlTags=new ArrayList<String>();
			for(Element el:elements) {
				htmlTags.add(el.nodeName());
			}
			
			return htmlTags;
			
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
		
	}

}
