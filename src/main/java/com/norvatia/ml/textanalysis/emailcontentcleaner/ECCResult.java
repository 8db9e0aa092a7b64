/*
 * Holds the text after each cleaning stage and two detail maps. Unlike the package's other result
 * types, its setters return void, so they cannot be chained. getCleanedData picks the output of
 * the latest stage that set one.
 */
package com.norvatia.ml.textanalysis.emailcontentcleaner;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The output of each cleaning stage of one mail, with the zone and sentence labels behind them.
 */
public class ECCResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String signatureRemovedData;
	private String noiseRemovedData;
	private String emailUrlRemovedData;
	/**
	 * HashMap, so its keys come back in no set order.
	 */
	private HashMap<String, Double> signatureDetailMap;
	private HashMap<String, Integer> noiseDetailMap;

	/**
	 * The output of the last stage that gave one: URL removal, else noise removal, else
	 * signature removal; null when none did.
	 */
	public String getCleanedData() {
		// Example: with signature and noise outputs set and the URL output null, the noise output
		// is returned. An empty string still counts as an output, because only null is skipped.
		if (emailUrlRemovedData != null) {
			return emailUrlRemovedData;
		}
		return noiseRemovedData != null ? noiseRemovedData : signatureRemovedData;
	}

	public String getSignatureRemovedData() {
		return signatureRemovedData;
	}

	public void setSignatureRemovedData(String signatureRemovedData) {
		this.signatureRemovedData = signatureRemovedData;
	}

	public String getNoiseRemovedData() {
		return noiseRemovedData;
	}

	public void setNoiseRemovedData(String noiseRemovedData) {
		this.noiseRemovedData = noiseRemovedData;
	}

	public String getEmailUrlRemovedData() {
		return emailUrlRemovedData;
	}

	public void setEmailUrlRemovedData(String emailUrlRemovedData) {
		this.emailUrlRemovedData = emailUrlRemovedData;
	}

	public HashMap<String, Double> getSignatureDetailMap() {
		return signatureDetailMap;
	}

	public void setSignatureDetailMap(HashMap<String, Double> signatureDetailMap) {
		this.signatureDetailMap = signatureDetailMap;
	}

	public HashMap<String, Integer> getNoiseDetailMap() {
		return noiseDetailMap;
	}

	public void setNoiseDetailMap(HashMap<String, Integer> noiseDetailMap) {
		this.noiseDetailMap = noiseDetailMap;
	}
}
