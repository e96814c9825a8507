package com.lanlazo.mccplugin.deposit;

import com.lanlazo.mccplugin.batch.AmountFormat;
import com.lanlazo.mccplugin.batch.Check;
import com.lanlazo.mccplugin.batch.PluginSession;
import com.lanlazo.mccplugin.batch.RequestSender;
import com.lanlazo.mccplugin.batch.ScanConfig;

import java.util.ArrayList;
import java.util.Collections;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the requests of the remote deposit workflow to the check deposit
 * service.
 */
public final class DepositOperations extends RequestSender
{

	/**
	 * Constructor
	 * 
	 * @param serviceUrl (String): base url of the deposit service.
	 * @param partnerId (int): stored, not used by the requests.
	 * @param sessionStateId (String): stored, not used by the requests.
	 * @param sessionToken (String): stored, not used by the requests.
	 */
	public DepositOperations(String serviceUrl, int partnerId, 
			String sessionStateId, String sessionToken)
	{
		// Only serviceUrl is read by the requests below; the other three values are kept on the
		// instance.
		this.serviceUrl = serviceUrl;
		this.partnerId = partnerId;
		this.sessionStateId = sessionStateId;
		this.sessionToken = sessionToken;
	}

	
	/**
	 * Get the base JSON information shared by all requests.
	 * 
	 * @param config (ScanConfig): scan configuration for the library.
	 * @return The JSON object containing partner default params.
	 * @throws JSONException 
	 */
	static JSONObject buildBaseRequest(ScanConfig config) throws JSONException
	{
		// SessionToken is read from config.payNetSessionToken when the request is built.
		// updateSessionToken overwrites that key from responses, so each request carries whatever
		// token was stored last.
		JSONObject request = new JSONObject()
		.put("DepositorIPAddress", "0.0.0.0")
		.put("DeviceIdentifier", "0")
		.put("PartnerId", config.payNetPartnerId)
		.put("LanguageId", DepositConstants.languageId)
		.put("SessionStateId", config.payNetSessionStateId)
		.put("SessionToken", config.payNetSessionToken);

		return request;
	}
	
	
  //base url of the deposit service
	String serviceUrl;
	
	private Integer partnerId;
	
	private String sessionStateId;
	
	private String sessionToken;


	/**
	 * Adds a scanned check to the deposit batch, sending its front and back
	 * images and the entered amount, then reads the batch summary to confirm
	 * that the item was accepted.
	 * 
	 * @param captureOrder (int): the item number of the check in the batch.
	 * @param batchId (String): the ID of the deposit batch.
	 * @param json (JSONObject): the scanned check data.
	 */
	@Override
	public void submitCheck(final int captureOrder, final String batchId, 
			JSONObject json)
	{
		final ScanConfig config = PluginSession.getInstance().config;
		JSONObject requestJson = null;
		try
		{
			// IsFirstItem is true only for item number 1. Amount is 0 when no EnteredAmount was
			// captured.
			requestJson = buildBaseRequest(config)
					.put("DepositBatchId", batchId)
					.put("ItemNumber", captureOrder)
					.put("Amount", 
							(json.has("EnteredAmount")) ? 
								AmountFormat.toPlainDecimal(
										json.getInt("EnteredAmount")) : 0)
					.put("CheckImageCategory", DepositConstants.checkImageCategory)
					.put("ImagePreprocessState", DepositConstants.imagePreprocessState)
					.put("IsFirstItem", (captureOrder == 1))
					.put("FrontBase64Image", json.get("FrontImageOriginal"))
					.put("BackBase64Image", json.get("BackImageOriginal"));
		}
		catch (final JSONException e)
		{
			callback.onCancel();
			return;
		}

		postJson(config.httpTimeout, 
				(serviceUrl + "/adddeposititem"), config.httpAuthorization, 
				config.httpHeaders, requestJson, 
				null, 
				new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					if (!DepositUtil.isSuccessResponse(obj))
					{
						callback.onCancel();
						return;
					}

					// This follow-up request is built inside the add-item callback. It therefore
					// picks up any session token stored after the add-item response was received.
					JSONObject summaryRequest = buildBaseRequest(config)
							.put("DepositBatchId", batchId);
					postJson(config.httpTimeout, 
							(serviceUrl + "/getdepositbatchsummary"), 
							config.httpAuthorization, config.httpHeaders, 
							summaryRequest, 
							new Validator()
					{
						// Returns false only when the summary lists captureOrder among its item
						// numbers. The duplicate-item code and unparsable responses both count as
						// valid.
						@Override
						public boolean isValid(String response)
						{
							try
							{
								JSONObject obj = new JSONObject(response);
								String resultStatus = obj.getString("ResponseCode");
								if (DepositConstants.duplicateItemResponseCode.equals(resultStatus)) 
								{
									return true;
								}

								int[] numbers = DepositUtil.parseItemNumbers(obj);
								for (int i = 0; i < numbers.length; i++)
								{
									if (captureOrder == numbers[i])
									{
										return false;
									}
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							return true;
						}
					}, 
					new StatusListener()
					{
						@Override
						public void onStatus(int status, String response)
						{
							try
							{
								JSONObject obj = new JSONObject(response);

								// The item is reported as added once the batch holds at least one
								// OK or review item. Anything else is reported as an error.
								if (obj.getInt("OkItemCount") > 0 ||
										obj.getInt("NeedReviewItemCount") > 0)
								{
									JSONObject result = new JSONObject() 
									.put("BatchID", batchId)
									.put("CheckID", DepositUtil.buildCheckId(batchId, captureOrder));
									callback.onSuccess(result);
								}
								else
								{
									callback.onCancel();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								callback.onCancel();
							}
						}
					}, 
					new StatusListener() 
					{

						@Override
						public void onStatus(int status, String response)
						{
							callback.onCancel();
						}
					}, 
					new StatusListener()
					{
						@Override
						public void onStatus(int status, final String response)
						{
							try
							{
								JSONObject obj = new JSONObject(response);
								DepositUtil.updateSessionToken(obj, config);
							}
							catch (JSONException ignored) {}
						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					callback.onCancel();
				}
			}
		}, 
		new StatusListener() 
		{

			@Override
			public void onStatus(int status, String response)
			{
				callback.onCancel();
			}
		}, 
		new StatusListener()
		{
			// The last listener of every request only stores a new session token from the
			// response. The listener before it reports failure through onError.
			@Override
			public void onStatus(int status, final String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				}
				catch (JSONException ignored) {}
			}
		});
	}

	
	/**
	 * Fetches the evaluated items of a deposit batch, requests the check
	 * images of every item without risk factors and reports all items once
	 * an image entry exists for each of them.
	 * 
	 * @param batchId (String): the ID of the deposit batch.
	 */
	@Override
	public void loadChecks(final String batchId)
	{

		final ScanConfig config = PluginSession.getInstance().config;

		JSONObject requestJson = null;
		try
		{
			requestJson = buildBaseRequest(config)
					.put("DepositBatchId", batchId)
					.put("DepositItemStatus", -1);
		}
		catch (final JSONException ignored)
		{}

		postJson(config.httpTimeout, 
				(serviceUrl + "/getevaluateddeposititems"), config.httpAuthorization, 
				config.httpHeaders, requestJson, null, new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					final JSONObject obj = new JSONObject(response);
					
					if (!DepositUtil.isSuccessResponse(obj))
					{
						callback.onCancel();
						return;
					}
					
					PluginSession.getInstance();
					// Every entry in DepositItems must end up with its entry in imgs, at the item's
					// own index. The polling thread waits until no slot is empty. A response
					// without DepositItems is an empty batch.
					final JSONArray items = obj.has("DepositItems") ? 
							obj.getJSONArray("DepositItems") : new JSONArray();

					final ArrayList<String[]> imgs = new ArrayList<String[]>(
							Collections.nCopies(items.length(), (String[]) null));
					for (int i = 0; i < items.length(); i++)
					{
						final int index = i;
						JSONObject item = (JSONObject) items.get(i);
						
						// Items with risk factors get no image request. The {null, null}
						// placeholder still fills their slot. For 3 items where 1 has risk
						// factors, 1 placeholder is set now and 2 getcheckimage requests are
						// sent.
						if (!item.isNull("RiskFactors"))
						{
							imgs.set(index, new String[] { null, null });
							continue;
						}
						
						JSONObject reqJson = buildBaseRequest(config)
								.put("DepositBatchId", batchId)
								.put("ItemNumber", item.get("ItemNumber"))
								.put("CheckImageType", 
										DepositConstants.checkImageType)
								.put("CheckImageViewType", 
										DepositConstants.imageViewTypeDefault);

						postJson(config.httpTimeout, 
								(serviceUrl + "/getcheckimage"), 
								config.httpAuthorization, config.httpHeaders, reqJson, 
								null, 
								new StatusListener()
						{
							@Override
							public void onStatus(int status, final String response)
							{
								try
								{
									JSONObject obj = new JSONObject(response);
									String[] images = DepositUtil.extractCheckImages(obj);									
									imgs.set(index, images);
								}
								catch (JSONException e)
								{
									// An unreadable answer still fills the slot, with no images.
									imgs.set(index, new String[] { null, null });
								}
							}
						}, 
						new StatusListener() 
						{
							@Override
							public void onStatus(int status, final String response)
							{
								// The placeholder fills the slot, so the polling thread still
								// reports the batch after this error.
								imgs.set(index, new String[] { null, null });
								callback.onCancel();
							}
						}, 
						new StatusListener()
						{
							@Override
							public void onStatus(int status, final String response)
							{
								try
								{
									JSONObject obj = new JSONObject(response);
									DepositUtil.updateSessionToken(obj, config);
								}
								catch (JSONException ignored) {}
							}
						});
					}

					// Waits on its own thread, checking every 500 ms, so the response callback
					// returns immediately. The batch is reported once imgs holds one entry per
					// item.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								while (imgs.contains(null))
								{
									try
									{
										Thread.sleep(500);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}

								JSONObject out = new JSONObject().put("Status", 1)
										.put("BatchID", batchId)
										.put("Checks", DepositUtil.buildDepositItems(batchId, obj.put("DepositItems", items), imgs));
								callback.onSuccess(out);
							}
							catch (final JSONException ignored) {}
						}
					}).start();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, 
		new StatusListener() 
		{

			@Override
			public void onStatus(int status, String response) 
			{
				callback.onCancel();
			}
		}, 
		new StatusListener()
		{
			@Override
			public void onStatus(int status, final String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				}
				catch (JSONException ignored) {}
			}
		});
	}


	/**
	 * Does nothing in this implementation.
	 */
	@Override
	public void updateFlexibleFields(String batchId, String checkId,
			JSONObject fields)
	{

	}

	
	/**
	 * Deletes a check from a deposit batch.
	 * 
	 * @param batchId (String): the ID of the deposit batch.
	 * @param checkId (String): the ID of the check to delete.
	 */
	@Override
	public void deleteCheck(final String batchId, final String checkId)
	{
		final ScanConfig config = PluginSession.getInstance().config;

		JSONObject requestJson = null;
		try
		{
			// Deletes one item by sending a single correction with IsDeleted set. The item number
			// is the text after the last '-' of checkId.
			requestJson = buildBaseRequest(config)
					.put("DepositBatchId", batchId)
					.put("DepositItemStatus", 0)
					.put("DepositItemCorrections", 
							new JSONArray().put(0, 
									new JSONObject().put("ItemNumber", 
											DepositUtil.parseItemNumber(checkId))
									.put("Amount", 0)
									.put("Micr", JSONObject.NULL)
									.put("BackBase64Image", JSONObject.NULL)
									.put("CheckImageCategory", 0)
									.put("FixedRiskFactorIds", 
											new JSONArray())
									.put("FrontBase64Image", JSONObject.NULL)
									.put("ImagePreprocessState", 0)
									.put("IsConfirmed", false)
									.put("IsDeleted", true)));
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
		}

		postJson(config.httpTimeout, 
				(serviceUrl + "/updatedeposititems"), config.httpAuthorization, 
				config.httpHeaders, requestJson, 
				null, 
				new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					
					// Both the overall response code and the item's entry in UpdateItemStatusList
					// must be successful.
					if (!DepositUtil.isSuccessResponse(obj))
					{
						callback.onCancel();
						return;
					} 
					else if (!DepositUtil.isUpdateSuccessful(checkId, obj))
					{
						callback.onCancel();
						return;
					}

					JSONObject out = new JSONObject().put("Status", 1)
							.put("BatchID", batchId)
							.put("CheckID", checkId);
					callback.onSuccess(out);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, 
		new StatusListener() 
		{

			@Override
			public void onStatus(int status, String response)
			{
				callback.onCancel();
			}
		}, 
		new StatusListener()
		{
			@Override
			public void onStatus(int status, final String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				}
				catch (JSONException ignored) {}
			}
		});
	}


	/**
	 * Sends the corrected data of a check (MICR, front and back images,
	 * amount and confirmation) and reports the resulting check status.
	 * 
	 * @param batchId (String): the ID of the deposit batch.
	 * @param checkId (String): the ID of the check to update.
	 * @param json (JSONObject): all of the check data to send in the request.
	 */
	@Override
	public void updateCheck(final String batchId, final String checkId,
			JSONObject json)
	{
		PluginSession session = PluginSession.getInstance();
		final ScanConfig config = session.config;
		// Item numbers start at 1 and the cache index starts at 0. For example, "B7-3" reads
		// cache.get(2).
		final Check check = (Check) session.cache.get(
				DepositUtil.parseItemNumber(checkId) - 1);
		JSONObject requestJson = null;
		try
		{
			JSONObject checkItem = new JSONObject()
					.put("ItemNumber", DepositUtil.parseItemNumber(checkId))
					.put("Micr", json.getString("MICR"))
					.put("CheckImageCategory", 
							DepositConstants.checkImageCategory)
					.put("FixedRiskFactorIds", 
							new JSONArray())
					.put("ImagePreprocessState", 
							DepositConstants.imagePreprocessState)
					.put("IsDeleted", false);

			// Images are sent only when both sides are present. Otherwise both are sent as JSON
			// null.
			if (json.has("FrontImageOriginal") && 
					json.has("BackImageOriginal"))
			{
				checkItem.put("FrontBase64Image", 
						json.getString("FrontImageOriginal"))
				.put("BackBase64Image", 
						json.getString("BackImageOriginal"));
			}
			else 
			{
				checkItem.put("FrontBase64Image", JSONObject.NULL)
				.put("BackBase64Image", JSONObject.NULL);
			}
				
			// Amounts are in cents and sent as a decimal; 12345 becomes 123.45. Without
			// EnteredAmount, the cached check amount is used.
			checkItem.put("Amount", 
					(json.has("EnteredAmount")) ? 
							DepositUtil.centsToAmount(
									json.getInt("EnteredAmount")) : 
						DepositUtil.centsToAmount(check.amount));
			

			if (json.has("CheckConfirmed"))
			{
				checkItem.put("IsConfirmed", 
						json.getBoolean("CheckConfirmed"));
			}
			else 
			{
				checkItem.put("IsConfirmed", false);
			}

			requestJson = buildBaseRequest(config)
					.put("DepositBatchId", batchId)
					.put("DepositItemStatus", 
							DepositConstants.depositItemStatusAccept)
					.put("DepositItemCorrections", 
							new JSONArray().put(0, checkItem));
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		postJson(config.httpTimeout, 
				(serviceUrl + "/updatedeposititems"), config.httpAuthorization, 
				config.httpHeaders, requestJson, 
				null, 
				new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try 
				{
					JSONObject obj = new JSONObject(response);
					if (!DepositUtil.isSuccessResponse(obj))
					{
						callback.onCancel();
						return;
					}
					else if (!DepositUtil.isUpdateSuccessful(checkId, obj))
					{
						callback.onCancel();
						return;
					}

					Object[] parsedStatus = DepositUtil.parseCheckStatus(obj);
					int checkStatus = (Integer) parsedStatus[0];
					String statusMessage = (String) parsedStatus[1];
					// Status 1 means the item has no risk factors. Only then is the amount
					// reported; other statuses carry the risk factor message.
					if (checkStatus != Check.STATUS_COMPLETE)
					{
						JSONObject out = new JSONObject().put("Status", 1)
								.put("StatusMessage", statusMessage)
								.put("BatchID", batchId)
								.put("CheckID", checkId)
								.put("CheckStatus", checkStatus);
						callback.onSuccess(out);
					}
					else 
					{
						JSONObject out = new JSONObject().put("Status", 1)
								.put("BatchID", batchId)
								.put("CheckID", checkId)
								.put("CheckStatus", 1)
								.put("CheckAmount", DepositUtil.parseCheckAmount(obj));
						callback.onSuccess(out);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		},
		new StatusListener() 
		{

			@Override
			public void onStatus(int status, String response)
			{
				callback.onCancel();
			}
		}, new StatusListener()
				{
			@Override
			public void onStatus(int status, final String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				}
				catch (JSONException ignored) {}
			}
		});
	}


	/**
	 * Submits the given checks of a batch for deposit.
	 * 
	 * @param batchId (String): the ID of the batch to submit.
	 * @param json (JSONObject): contains the "CheckIDs" of the checks to 
	 * submit.
	 */
	@Override
	public void confirmBatch(String batchId, JSONObject json)
	{
		final ScanConfig config = PluginSession.getInstance().config;
		JSONObject requestJson = null;
		try 
		{
			JSONArray jsonArray = new JSONArray();

			JSONArray checkIds = json.getJSONArray("CheckIDs");
			for (int i = 0; i < checkIds.length(); i++) 
			{
				// Each check ID is reduced to its item number; "B7-4" becomes 4.
				jsonArray.put(i, (DepositUtil.parseItemNumber(checkIds.getString(i))));
			}

			requestJson = buildBaseRequest(config)
					.put("DepositBatchId", batchId)
					.put("ItemNumbers", jsonArray);
		} 
		catch (JSONException e) 
		{
			callback.onCancel();
			return;
		}

		postJson(config.httpTimeout, 
				serviceUrl + "/postdepositbatch", config.httpAuthorization, 
				config.httpHeaders, requestJson, 
				null, 
				new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					// A rejected submit is reported through onResult with Status 0 and the
					// service's message, not through onError.
					if (!DepositUtil.isSuccessResponse(obj))
					{
						JSONObject result = new JSONObject().put("Status", 0)
								.put("BatchID", batchId)
								.put("StatusMessage", obj.getString("LocalizedMessageText"));
						callback.onSuccess(result);
					}
					else 
					{
						JSONObject result = obj.getJSONObject("TransactionSummary");
						// The value is not kept. A missing StatusId throws here, and no result is
						// reported.
						result.getInt("StatusId");

						JSONObject extraData = new JSONObject()
								.put("ReceiptReferenceNo", result.getString("ReceiptReferenceNo"))
								.put("TransactionId", result.getString("TransactionId"))
								.put("TransactionDtTm", result.getString("TransactionDtTm"))
								.put("SubmittedAmount", result.getDouble("SubmittedAmount"));

						JSONObject out = new JSONObject().put("Status", 1)
								.put("BatchID", batchId)
								.put("ExtraData", extraData);
						callback.onSuccess(out);
					}
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}, 
		new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				callback.onCancel();
			}
		}, 
		new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				} 
				catch (JSONException ignored) {}
			}
		});
	}


	/**
	 * Create a new deposit batch.
	 * 
	 * @param extraParams (JSONObject): not used.
	 */
	@Override
	public void openBatch(JSONObject extraParams)	
	{
		final ScanConfig config = PluginSession.getInstance().config;
		
		JSONObject requestJson = null;
		try
		{
			requestJson = buildBaseRequest(config)
					.put("DepositToAccountNumberIndex", 0)
					.put("Scanner", new JSONObject()
							.put("Make", "TestApp")
							.put("Model", "TestApp")
							.put("ScannerTypeId", 8)
							.put("SerialNumber", "XXX"));
		}
		catch (final JSONException ignored)
		{
		}
		
		postJson(config.httpTimeout, 
				(serviceUrl + "/createdepositbatch"), config.httpAuthorization, 
				config.httpHeaders, requestJson, 
				null, 
				new StatusListener()
		{
			@Override
			public void onStatus(int status, String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					String resultStatus = obj.getString("ResponseCode");

					// Same test as DepositUtil.isSuccessResponse, written inline.
					if (!DepositConstants.successResponseCode.equals(resultStatus))
					{
						callback.onCancel();
						return;
					}

					JSONObject out = new JSONObject().put("Status", 1)
							.put("BatchID", obj.getString("DepositBatchId"));
					callback.onSuccess(out);
				}
				catch (JSONException e)
				{
					callback.onCancel();
				}
			}
		}, 
		new StatusListener() 
		{

			@Override
			public void onStatus(int status, String response)
			{
				callback.onCancel();
			}
		}, 
		new StatusListener()
		{
			@Override
			public void onStatus(int status, final String response)
			{
				try
				{
					JSONObject obj = new JSONObject(response);
					DepositUtil.updateSessionToken(obj, config);
				}
				catch (JSONException ignored) {}
			}
		});
	}
}
