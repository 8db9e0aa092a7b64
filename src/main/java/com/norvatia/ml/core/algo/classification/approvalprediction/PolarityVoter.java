package com.norvatia.ml.core.algo.classification.approvalprediction;

/**
 * This class votes for polarity for various classes
 * 
 */
public class PolarityVoter {

	/**
	 * Enum to describe polarity.
	 */
	public enum POLARITY {
		/**
		 * getValue is the number predictApprovalStatus returns, so these values are the
		 * prediction's output scale.
		 */
		POSITIVE (1.0), NEGATIVE (0), NEUTRAL (-1) ;
		
		private double value;
		
		POLARITY (double value) {
			this.value = value;
		}

		/**
		 * @return the value
		 */
		public double getValue () {
			return this.value;
		}
	}
	
	
	/**
	 * This function returns polarity of sentence from polarity.
	 * @param polarity
	 * @return
	 */
	public static POLARITY calculatePolarityFromValue (int polarity) {
		// Only the sign counts and the magnitude is ignored; zero gives NEUTRAL.
		if (polarity < 0)
			return POLARITY.NEGATIVE;
		else if (polarity > 0)
			return POLARITY.POSITIVE;
		else
			return POLARITY.NEUTRAL;
	}
	
	/**
	 * This function returns polarity of sentence from polarity value.
	 * It also performs revert of polarity if 'doRevert' is true.
	 * @param polarityValue
	 * @param doRevert
	 * @return
	 */
	public static POLARITY calculatePolarityFromValue (int polarityValue, boolean doRevert) {
		POLARITY polarity = calculatePolarityFromValue (polarityValue);
		
		// NEUTRAL is never reverted; only POSITIVE and NEGATIVE swap.
		if (doRevert  && polarity == POLARITY.POSITIVE) {
			polarity = POLARITY.NEGATIVE;
		} else if (doRevert  && polarity == POLARITY.NEGATIVE) {
			polarity = POLARITY.POSITIVE;
		}
		
		return polarity;
	}
	

}
