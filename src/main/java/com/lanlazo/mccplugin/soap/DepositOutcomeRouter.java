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
	 * @param allowRecogAmount whether the recognized amount confidence threshold applies
	 * @param amountEntered    the amount entered by the user, checked against the ceiling when set
	 * @param status           the parsed deposit response
	 * @param callback         receives the outcome
	 */
	public static void routeOutcome(boolean allowRecogAmount,
									Integer amountEntered,
									DepositResponseParser status,
									DepositCallback callback) {

		final ScanConfig traits = PluginSession.getInstance().config;
		final String processingStatus = status.processingStatus;
		final Integer amountValue = status.amountValue;
		final Integer recognizedAmount = status.recognizedAmount; // confidence of the recognized amount

		// A processing status other than Rejected or Passed, including null, triggers no callback.
		if ("Rejected".equals(processingStatus)) {
			callback.onRejected();
		} else if ("Passed".equals(processingStatus)) {
			// Checks run in the order threshold, ceiling, duplicate, and the first match returns.
			// With a threshold set, a missing confidence counts as below it.
			if (allowRecogAmount && (traits.recogAmountThreshold != null) && (recognizedAmount == null || recognizedAmount < traits.recogAmountThreshold)) {
				// Confidence in the recognized amount is below the threshold.
				callback.onBelowThreshold();
				return;
			}
			if (traits.checkAmountCeiling != null) {
				// An entered amount of 0 counts as none. With a ceiling of 50000 and 0 entered, a
				// recognized 60000 is over the limit.
				if (amountEntered == null || amountEntered == 0) {
					// No user provided amount, use recognized amount.
					if (amountValue != null && amountValue > traits.checkAmountCeiling) {
						callback.onOverLimit();
						return;
					}
				} else if (amountEntered > traits.checkAmountCeiling) {
					callback.onOverLimit();
					return;
				}
			}
			if (status.micr != null && status.checkNumber != null && status.checkNumber.length() > 0) {
				synchronized (lock) {
					// Look for a cached check with the same MICR.
					int mPos = 0;
					int mEnd = PluginSession.getInstance().cache.size();
					String micr = status.micr;
					for (int i = mPos; i < mEnd; i++) {
						Check temp = (Check) PluginSession.getInstance().cache.get(i);
						// Only cached checks with status 1 count, and only the MICR is compared,
						// not the check number. The check being sent is uploading, so an update
						// does not find itself.
						if (temp.status == Check.STATUS_COMPLETE && !temp.isUploading() && micr.equals(temp.micr)) {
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
