package com.lanlazo.mccplugin.rest;

import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ScanConfig;
import com.lanlazo.mccplugin.soap.SoapDepositAction;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the superclass to deposit checks over REST instead of SOAP.
 */
public final class RestDepositAction extends SoapDepositAction {
	private String checkUrl;

	public RestDepositAction(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	/**
	 * Returns null for a null or empty string and for any text Integer.parseInt rejects, such as
	 * letters or a value beyond int range. A bad check number then does not stop the result from
	 * being reported. For example, "0042" yields 42.
	 */
	static Integer parseCheckNumber(String checkNumberString) {
		if(checkNumberString == null || checkNumberString.length() == 0)
			return null;

		try {
			return Integer.parseInt(checkNumberString);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Ignores the capture order and batch id, and posts the images and amount from the request
	 * message as JSON. A missing image or EnteredAmount key throws JSONException, which is caught
	 * below, so nothing is posted.
	 */
	@Override
	public final void submitCheck(int captureOrder, String batchId, JSONObject jsonRequestMessage) {
		try {
			final ScanConfig config = PluginSession.getInstance().config;

			final String frontOriginal = jsonRequestMessage.getString("FrontImageOriginal");
			final String backOriginal = jsonRequestMessage.getString("BackImageOriginal");
			Integer enteredAmount = jsonRequestMessage.getInt("EnteredAmount");

			final JSONObject postData = new JSONObject()
					.put("FrontImage", new JSONObject().put("Image", frontOriginal))
					.put("BackImage", new JSONObject().put("Image", backOriginal))
					.put("Amount", AmountFormat.toPlainDecimal(enteredAmount));

			final RequestSender.StatusListener httpSuccess = new RequestSender.StatusListener() {
				@Override
				public void onStatus(int httpResponseCode, String httpResponse) {
					if (httpResponse != null) {
						StringBuilder responseText = new StringBuilder(httpResponse);

						// Masks the image values in a copy of the response text.
						String[] wordsToRemove = new String[]{
								"\"image\"",
								"\"image\""
						};

						// The key is listed twice and each search resumes from the last masked
						// value, so the first two occurrences are masked.
						int r = 0;
						for(int i = 0; i < wordsToRemove.length; i++) {

							int index = responseText.indexOf(wordsToRemove[i], r);
							if(index != -1) {

								// Find the value that follows the key ("abc":"def" where "abc" is the key and
								// "def" is the value), assuming no nesting.
								int startAfterKey, startBlockChar, openQuoteChar, startContentChar, endContentChar;

								startAfterKey = index+wordsToRemove[i].length();
								startBlockChar = responseText.indexOf(":", startAfterKey);

								openQuoteChar = responseText.indexOf("\"", startBlockChar);
								if(openQuoteChar != -1) {
									startContentChar = openQuoteChar + 1;

									// The mask carries the value length plus one. A four-character
									// value with quotes at 10 and 15 becomes ***5***.
									endContentChar = responseText.indexOf("\"", startContentChar);

									// Replace the value with a masked string
									responseText.replace(startContentChar, endContentChar, "***" + (endContentChar - openQuoteChar) + "***");

									r = openQuoteChar;
								}
							}

						} // for all words

					} // if not null

					// This parse reads the original response text, not the masked copy. Any
					// missing key throws JSONException and the failure is reported.
					try {
						// Act on the response.
						JSONObject jsonResponse = new JSONObject(httpResponse);
						String resultId = jsonResponse.getString("transactionReferenceId");
						String frontOCRed = jsonResponse.getJSONObject("frontImage").getString("image");
						String backOCRed = jsonResponse.getJSONObject("backImage").getString("image");
						Integer checkNumber = parseCheckNumber(jsonResponse.getString("checkNumber"));
						Integer checkAmount = AmountFormat.parseToCents(jsonResponse.getString("amount"));
						// The letters T, V and A in the MICR become d, c and b in the reported
						// code line, so T12A3T becomes d12b3d. A null MICR stays null.
						String micr = jsonResponse.isNull("micr") ? null : jsonResponse.getString("micr");

						String transactionReferenceId = jsonResponse.getString("transactionReferenceId");
						String postDateTime = jsonResponse.getString("postDateTime");

						// Format the MICR.
						String codeLine = ((micr == null) ? null : micr.replace("T", "d").replace("V", "c").replace("A", "b"));

						// Report the deposited check.
						RestDepositAction.this.callback.onSuccess(new JSONObject()
								.put("CheckID", resultId)
								.put("CheckStatus", 1)
								.put("FrontImageGreyscale", frontOCRed)
								.put("BackImageGreyscale", backOCRed)
								.put("CheckNumber", checkNumber)
								.put("CheckAmount", checkAmount)
								.put("MICR", codeLine)
								.put("BatchExtraData", new JSONObject()
										.put("TransactionReferenceId", transactionReferenceId)
										.put("PostDateTime", postDateTime)
								)
						);
					} catch (JSONException e) {
						e.printStackTrace();
						RestDepositAction.this.callback.onCancel();
					}
				}
			};

			final RequestSender.StatusListener httpFailure = new RequestSender.StatusListener() {
				@Override
				public void onStatus(int httpResponseCode, String httpResponse) {
					// A failure without a body, such as a timeout, is reported as it is.
					if (httpResponse == null) {
						RestDepositAction.this.callback.onCancel();
						return;
					}
					try {
						// Only a 400 with a body is read as an errors array. The first error's
						// reason is reported with status 3.
						if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST && httpResponse != null) {
							JSONObject jsonResponse = new JSONObject(httpResponse);
							JSONArray errors = jsonResponse.getJSONArray("errors");
							if (errors != null) {
								JSONObject error = errors.getJSONObject(0);
								String reason = error.getString("reason");
								Boolean fixable = error.getBoolean("isFixable");

								RestDepositAction.this.callback.onSuccess(new JSONObject()
										.put("CheckID", "1")
										.put("CheckStatus", 3)
										.put("StatusMessage", reason)
								);
							}
						} else {
							// Any other failure is expected to carry a Description key, reported
							// with status 7. CheckID is the fixed "1" in both failure results.
							JSONObject jsonResponse = new JSONObject(httpResponse);
							String message = jsonResponse.getString("Description");
							RestDepositAction.this.callback.onSuccess(new JSONObject()
									.put("CheckID", "1")
									.put("CheckStatus", 7)
									.put("StatusMessage", message)
							);
						}
					} catch(JSONException e) {
						e.printStackTrace();
						RestDepositAction.this.callback.onCancel();
					}
				}
			};

			RestDepositAction.this.postJson(config.httpTimeout, config.onDemandCheckUrl, config.httpAuthorization, null,
					postData, null, httpSuccess, httpFailure, null);

		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The batch and check IDs are ignored. The deposit runs as submitCheck with capture order 1
	 * and no batch id.
	 */
	@Override
	public final void updateCheck(String batchId, String checkId, JSONObject jsonRequestMessage) {
		submitCheck(1, null, jsonRequestMessage);
	}
}
