package com.lanlazo.mccplugin.soap;

import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.ScanConfig;

/**
 * This class contains logic related to the following outcomes:
 * rejected, below recognized amount threshold, over limit, or duplicate, and success.
 */
public final class DepositOutcomeRouter {

	/**
	 * Shared by all calls so that duplicate scans of the cache do not interleave.
	 */
	private static Object lock = new Object();

	protected interface DepositCallback {
		public void onSuccess();
		public void onRejected();
		public void onBelowThreshold();
		public void onOverLimit();
		public void onDuplicate(); // duplicate MICR
	}

	/**
	 * Routes a parsed deposit response to the matching callback.
	 *
	 * @param applyThreshold   whether the recognized amount confidence threshold applies
	 * @param amountEntered    the amount entered by the user, checked against the ceiling when set
	 * @param response         the parsed deposit response
	 * @param callback         receives the outcome
	 */
	public static void routeOutcome(boolean applyThreshold,
									Integer amountEntered,
									DepositResponseParser response,
									DepositCallback callback) {

		final ScanConfig config = PluginSession.getInstance().config;
		final String processingStatus = response.processingStatus;
		final Integer amountValue = response.amountValue;
		final Integer amountConfidence = response.amountConfidence;

		// A processing status other than Rejected or Passed, including null, triggers no callback.
		if ("Rejected".equals(processingStatus)) {
			callback.onRejected();
		} else if ("Passed".equals(processingStatus)) {
			// Checks run in the order threshold, ceiling, duplicate, and the first match returns.
			// With a threshold set, a missing confidence counts as below it.
			if (applyThreshold && (config.recogAmountThreshold != null) && (amountConfidence == null || amountConfidence < config.recogAmountThreshold)) {
				// Confidence in the recognized amount is below the threshold.
				callback.onBelowThreshold();
				return;
			}
			if (config.checkAmountCeiling != null) {
				// An entered amount of 0 counts as none. With a ceiling of 50000 and 0 entered, a
				// recognized 60000 is over the limit.
				if (amountEntered == null || amountEntered == 0) {
					// No user provided amount, use recognized amount.
					if (amountValue != null && amountValue > config.checkAmountCeiling) {
						callback.onOverLimit();
						return;
					}
				} else if (amountEntered > config.checkAmountCeiling) {
					callback.onOverLimit();
					return;
				}
			}
			if (response.micr != null && response.checkNumber != null && response.checkNumber.length() > 0) {
				synchronized (lock) {
					// Look for a cached check with the same MICR.
					int start = 0;
					int end = PluginSession.getInstance().cache.size();
					String micr = response.micr;
					for (int i = start; i < end; i++) {
						Check cached = (Check) PluginSession.getInstance().cache.get(i);
						// Only cached checks with status 1 count, and only the MICR is compared,
						// not the check number. The check being sent is uploading, so an update
						// does not find itself.
						if (cached.status == Check.STATUS_COMPLETE && !cached.isUploading() && micr.equals(cached.micr)) {
							callback.onDuplicate();
							return;
						}
					}
				}
			}
			callback.onSuccess();
		}

	}
}
