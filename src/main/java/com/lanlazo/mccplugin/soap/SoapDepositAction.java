/*
 * Deposits checks through a SOAP endpoint and answers the batch operations of RequestSender
 * without any network call. submitCheck and updateCheck both build a DepositRequest from the
 * configured credentials and the request's images and amount, send it with postSoap, parse the
 * reply with DepositResponseParser and let DepositOutcomeRouter pick one of five outcomes. Each
 * outcome becomes a JSON result passed to callback.onSuccess with a CheckStatus code: 1 deposited,
 * 3 rejected, 5 below the confidence threshold, and 6 for both over limit and duplicate, told
 * apart only by the message. A failed request is reported through callback.onCancel instead.
 */
package com.lanlazo.mccplugin.soap;

import com.lanlazo.mccplugin.R;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ScanConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoapDepositAction extends RequestSender {

	/**
	 * Deposits the check described by the request message over SOAP and reports the outcome.
	 * Uses the DepositOutcomeRouter and DepositRequest classes.
	 *
	 * @param jsonRequestMessage the check to deposit
	 */
	@Override
	public void submitCheck(final int captureOrder, final String batchId, final JSONObject jsonRequestMessage) {
		// Any exception, including a missing image key, is reported as a failure.
		try {
			final ScanConfig config = PluginSession.getInstance().config;

			// The user name and password fill the end-user pair, and the admin name and password
			// fill the organization pair.
			DepositRequest request = new DepositRequest()
					.withCredentials(config.mobileDepositUserName, config.mobileDepositUserPassword, config.mobileDepositAdminName, config.mobileDepositAdminPassword);

			request.frontImage = jsonRequestMessage.getString("FrontImageOriginal");
			request.backImage = jsonRequestMessage.getString("BackImageOriginal");

			// Without EnteredAmount the request keeps its default of 0 cents.
			if(jsonRequestMessage.has("EnteredAmount"))
				request.amountInCents = jsonRequestMessage.getInt("EnteredAmount");

			postSoap(
					config.mobileDepositServerUrl,
					"http://www.lanlazo.com/DepositCheckRequest",
					config.httpTimeout,
					config.httpAuthorization,
					config.httpHeaders,
					request.buildEnvelope(),
					null,
					new RequestSender.StatusListener() {
						@Override
						public void onStatus(int status, String message) {
							// Parse the response.
							DepositResponseParser response = new DepositResponseParser(message);
							// Copied out so the anonymous callbacks below can report them; any of
							// them may be null when the reply lacked the element.
							final String iqaMessage = response.iqaMessage;
							final String transactionId = response.transactionId;
							final String frontImage = response.cleanedFrontImage;
							final String backImage = response.cleanedBackImage;
							final String checkNumber = response.checkNumber;
							final Integer amountValue = response.amountValue;
							final String micr = response.micr;


							// The threshold is always applied here. The amount passed is 0 when
							// none was entered, which the router treats as no amount, so it checks
							// the recognized amount against the ceiling. For example, with a
							// ceiling of 50000 and no entered amount, a recognized 60000 gives
							// onOverLimit and CheckStatus 6.
							DepositOutcomeRouter.routeOutcome(true, request.amountInCents, response, new DepositOutcomeRouter.DepositCallback() {
								@Override
								public void onSuccess() {
									try {
										// Reports the recognized amount, not the entered one, and
										// includes the MICR, which the update path leaves out.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", transactionId)
												.put("CheckStatus", 1)
												.put("FrontImageGreyscale", frontImage)
												.put("BackImageGreyscale", backImage)
												.put("CheckNumber", checkNumber)
												.put("CheckAmount", amountValue)
												.put("MICR", micr)
										);
									} catch (JSONException je) {
									}
								}

								public void onRejected() {
									try {
										// The status message is the IQA message from the reply. A
										// reply that failed to parse also arrives here, because
										// the parser marks it Rejected; its message and ID are
										// then whatever was read before the error.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", transactionId)
												.put("CheckStatus", 3)
												.put("StatusMessage", iqaMessage)
										);
									} catch (JSONException je) {
									}
								}

								public void onBelowThreshold() {
									try {
										// The message comes from the app's string resources, not
										// from the reply.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", transactionId)
												.put("CheckStatus", 5)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_recog_amt_below_threshold_instruct_msg))
										);
									} catch (JSONException je) {
									}
								}

								public void onOverLimit() {
									try {
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", transactionId)
												.put("CheckStatus", 6)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_amt_over_limit_instruct_msg))
										);
									} catch (JSONException je) {
									}
								}

								public void onDuplicate() {
									try {
										// Reached when a completed cached check that is not
										// uploading has the same MICR as this reply.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", transactionId)
												.put("CheckStatus", 6)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_duplicate_check))
										);
									} catch (JSONException je) {
									}
								}
							});
						}
					},
					new RequestSender.StatusListener() {
						@Override
						public void onStatus(int status, String message) {
							// Status and message are ignored; every failure becomes a cancel.
							callback.onCancel();
						}
					}, null);
		} catch(Exception e) {
			callback.onCancel();
		}
	}

	@Override
	public final void loadChecks(String batchId) {
		// Replies with a fixed batch "1" and an empty check list, whatever the batch id.
		try {
			JSONObject returnData = new JSONObject()
					.put("Status", 1)
					.put("BatchID", "1")
					.put("Checks", new JSONArray());
			this.callback.onSuccess(returnData);
		} catch (JSONException e) {

		}
	}

	/**
	 * Has an empty body, so it sends nothing and calls no callback.
	 */
	@Override
	public final void updateFlexibleFields(String batchId, String checkId, JSONObject fields) {

	}

	@Override
	public final void deleteCheck(String batchId, String checkId) {
		// Sends nothing and echoes the given batch and check IDs with status 1.
		try {
			JSONObject returnData = new JSONObject()
					.put("Status", 1)
					.put("BatchID", batchId)
					.put("CheckID", checkId);
			this.callback.onSuccess(returnData);
		} catch (JSONException e) {

		}
	}

	/**
	 * Deposits the check described by the request body over SOAP and reports the outcome.
	 * Uses the DepositOutcomeRouter and DepositRequest classes.
	 *
	 * @param requestBody the check to deposit
	 */
	@Override
	public void updateCheck(String batchId, final String checkId, final JSONObject requestBody) {
		try {
			final ScanConfig config = PluginSession.getInstance().config;

			// Without an entered amount, enteredAmount is null and routeOutcome applies the
			// confidence threshold to the recognized amount.
			Integer enteredAmount = requestBody.has("EnteredAmount") ? requestBody.getInt("EnteredAmount") : null;

			// A missing image key is reported as a failure.
			if (!requestBody.has("FrontImageOriginal") || !requestBody.has("BackImageOriginal")) {
				// Returns before any request is built, so no SOAP call is made.
				callback.onCancel();
				return;
			}

			// Built only after both image keys are confirmed present, so the getString calls below
			// do not fail for a missing key.
			DepositRequest request = new DepositRequest()
					.withCredentials(config.mobileDepositUserName, config.mobileDepositUserPassword, config.mobileDepositAdminName, config.mobileDepositAdminPassword);

			request.frontImage = requestBody.getString("FrontImageOriginal");
			request.backImage = requestBody.getString("BackImageOriginal");

			// Only a present amount replaces the default 0, so the envelope gets 0 when none was
			// entered.
			if(enteredAmount != null) request.amountInCents = enteredAmount;

			postSoap(
					config.mobileDepositServerUrl,
					"http://www.lanlazo.com/DepositCheckRequest",
					config.httpTimeout,
					config.httpAuthorization,
					config.httpHeaders,
					request.buildEnvelope(),
					null,
					new RequestSender.StatusListener() {
						@Override
						public void onStatus(int status, String message) {

							// Parse the response.
							DepositResponseParser response = new DepositResponseParser(message);
							final String iqaMessage = response.iqaMessage;
							final String resultId = response.transactionId;
							final String frontImage = response.cleanedFrontImage;
							final String backImage = response.cleanedBackImage;
							final String checkNumber = response.checkNumber;
							final Integer amountValue = response.amountValue;

							// The threshold applies only when EnteredAmount is absent, but the
							// router's ceiling check treats 0 like no amount. So EnteredAmount 0
							// skips the threshold yet compares the recognized amount with the
							// ceiling. EnteredAmount 2000 with a ceiling of 1500 gives onOverLimit
							// once the reply has passed, whatever was recognized.
							DepositOutcomeRouter.routeOutcome(enteredAmount == null, enteredAmount, response, new DepositOutcomeRouter.DepositCallback() {
								@Override
								public void onSuccess() {
									// No entered amount, or one of 0, counts as none, so the
									// recognized amount is reported instead. For example, 0
									// entered and 1250 recognized reports 1250 cents.
									try {
										// The result carries no MICR, unlike the one from
										// submitCheck.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", resultId)
												.put("CheckStatus", 1)
												.put("FrontImageGreyscale", frontImage)
												.put("BackImageGreyscale", backImage)
												.put("CheckNumber", checkNumber)
												.put("CheckAmount", (enteredAmount != null && enteredAmount != 0) ? enteredAmount : amountValue)
										);
									} catch (JSONException je) {
									}
								}

								public void onRejected() {
									try {
										// A reply that failed to parse is also marked Rejected by
										// the parser and lands here.
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", resultId)
												.put("CheckStatus", 3)
												.put("StatusMessage", iqaMessage)
										);
									} catch (JSONException je) {
									}
								}

								public void onBelowThreshold() {
									try {
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", resultId)
												.put("CheckStatus", 5)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_recog_amt_below_threshold_instruct_msg))
										);
									} catch (JSONException je) {
									}
								}

								public void onOverLimit() {
									try {
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", resultId)
												.put("CheckStatus", 6)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_amt_over_limit_instruct_msg))
										);
									} catch (JSONException je) {
									}
								}

								public void onDuplicate() {
									try {
										SoapDepositAction.this.callback.onSuccess(new JSONObject()
												.put("CheckID", resultId)
												.put("CheckStatus", 6)
												.put("StatusMessage", PluginSession.getInstance().resources.getText(R.string.mitek_error_duplicate_check))
										);
									} catch (JSONException je) {
									}
								}
							}); // end callback

						} // end onStatus
					},
					new RequestSender.StatusListener() {
						// A transport failure is passed on as an error.
						@Override
						public void onStatus(int status, String message) {
							callback.onCancel();
						}
					},
					null
			);
		} catch (JSONException e) {
			// Only JSON errors are caught here, unlike submitCheck, which catches every exception.
			callback.onCancel();
		}
	}

	@Override
	public final void confirmBatch(String batchId, JSONObject json) {
		// With the flag on, replies with status 1, the given batch ID and empty ExtraData; no
		// request is sent.
		final ScanConfig config = PluginSession.getInstance().config;
		// Nothing is sent when the checks list is disabled.
		if(config.exitWithChecksListEnabled) {
			try {
				this.callback.onSuccess(new JSONObject()
								.put("Status", 1)
								.put("BatchID", batchId)
								.put("ExtraData", new JSONObject())
				);
			} catch (JSONException je) {
				// do nothing...
			}
		}
	}

	/**
	 * The json is ignored, and the reply is always status 1 for batch "1".
	 */
	@Override
	public final void openBatch(JSONObject json) {
		try {
			// No request is sent; the reply is built locally.
			this.callback.onSuccess(new JSONObject()
							.put("Status", 1)
							.put("BatchID", "1")
			);
		} catch (JSONException je) {
			// do nothing
		}
	}
}
