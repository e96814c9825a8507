package com.lanlazo.mccplugin.deposit;

import com.lanlazo.mccplugin.batch.ScanConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods that convert between representations of the current check 
 * (i.e. depositItems).
 */
public final class DepositUtil
{
	/**
	 * Isolates just the item number component of the given check ID.
	 * 
	 * @param checkId (String): the ID of the check.
	 * @return int: the number of the item.
	 */
	public static int parseItemNumber(String checkId)
	{
		// Reads the digits after the last '-', so batch IDs may themselves contain '-'. "A-B-12"
		// gives 12. Without a '-', the whole string is parsed. Non-numeric text throws
		// NumberFormatException.
		return Integer.parseInt(
				checkId.substring(checkId.lastIndexOf("-") + 1));
	}

	
	/**
	 * Converts a check amount from cents to amount.
	 * 
	 * @param cents (int): the number of cents included in the payment.
	 * @return Double: the amount represented by the cents.
	 */
	public static Double centsToAmount(int cents)
	{
		// Dividing by 100 always gives a terminating decimal, so divide needs no rounding mode.
		// 12345 gives 123.45.
		return new BigDecimal(cents).divide(new BigDecimal(100)).doubleValue();
	}
	
	
	/**
	 * Returns the check ID formed from the batchId and itemNumber.
	 * 
	 * @param batchId (String): the ID of the batch.
	 * @param itemNumber (int): the item number.
	 * @return String: the check ID.
	 */
	public static String buildCheckId(String batchId, int itemNumber)
	{
		return batchId + "-" + itemNumber;
	}


	/**
	 * Takes a service response and a set of grey images and builds an array
	 * of check items.
	 * 
	 * @param batchId (String): the ID of the batch to format.
	 * @param resultCheck (JSONObject): the object to build the array from.
	 * @param grey (ArrayList<String[]>): the images to use in the build.
	 * @return JSONArray: the array of check items.
	 * @throws JSONException 
	 */
	public static JSONArray buildDepositItems(String batchId,
			JSONObject resultCheck, ArrayList<String[]> grey) throws JSONException
	{
		JSONArray checks = resultCheck.getJSONArray("DepositItems");
		JSONArray out = null;
		if (checks != null)
		{
			out = new JSONArray();
			for (int i = 0; i < checks.length(); i++)
			{
				JSONObject check = buildCheckItem(i + 1, batchId, 
						checks.getJSONObject(i));

				if (grey != null)
				{
					// grey must hold at least as many entries as DepositItems, or get(i) throws.
					// CaptureOrder is the 1-based position in the array.
					String[] gr = grey.get(i);
					check.put("FrontImageGreyscale", gr[0])
							 .put("BackImageGreyscale", gr[1]);
				}

				out.put(i, check);
			}
		}

		return out;
	}


	/**
	 * Creates an individual check item with retrieved check data.
	 * 
	 * @param captureOrder (int): the order in which the items were captured.
	 * @param batchId (String): the ID of the batch.
	 * @param depositItem (JSONObject): the JSON object to convert to a check item.
	 * @return JSONObject: the check item.
	 * @throws JSONException
	 */
	private static JSONObject buildCheckItem(int captureOrder, String batchId, 
			JSONObject depositItem) throws JSONException
	{
		Object[] status = parseCheckStatus(depositItem);
		int checkStatus = (Integer) status[0];
		String statusMessage = (String) status[1];

		JSONObject out = new JSONObject()
										.put("CaptureOrder", captureOrder)
										.put("BatchID", batchId)
										.put("CheckID", 
												buildCheckId(batchId, 
														depositItem.getInt("ItemNumber")))
										.put("CheckStatus", checkStatus)
										.put("StatusMessage", statusMessage)
										.put("CheckAmount", 
												parseCheckAmount(depositItem))
										.put("CheckNumber", 
												parseCheckNumber(depositItem));
		depositItem = (depositItem.has("DepositItem")) ? 
				depositItem.getJSONObject("DepositItem") : depositItem;
		// With org.json, putting null removes the key, so MICR is left out when Micr is absent.
		out.put("MICR", 
				(depositItem.has("Micr")) ? depositItem.getString("Micr") : null);

		return out;
	}


	/**
	 * Replaces the stored session token with the one in a response, if it has one.
	 * 
	 * @param src (JSONObject): the object to search for the new session token.
	 * @param config (ScanConfig): the scan configuration of the library.
	 */
	public static void updateSessionToken(JSONObject src, ScanConfig config)
	{
		if (src.has("SessionToken"))
		{
			try
			{
				String newToken = src.getString("SessionToken");
				// An empty token leaves the current session token in place.
				if (newToken == null || newToken.length() <= 0)
				{
					return;
				}

				config.payNetSessionToken = newToken;
			}
			catch (JSONException ignored) {}
		}
	}


	/**
	 * Verifies that an item has been updated.
	 * 
	 * @param checkID (String): the ID of the check.
	 * @param src (JSONObject): the item to search for the update list.
	 * @return boolean: if the item has been updated.
	 * @throws JSONException 
	 */
	public static boolean isUpdateSuccessful(String checkID, JSONObject src) 
			throws JSONException
	{
		if (src.has("UpdateItemStatusList"))
		{
			// Only the first status entry is checked. A missing list or a different item number
			// gives false.
			JSONObject obj = src.getJSONArray("UpdateItemStatusList")
					.getJSONObject(0);
			if (obj.getInt("ItemNumber") == parseItemNumber(checkID))
			{
				return DepositConstants.successResponseCode.equals(obj
						.getString("ResponseCode"));
			}
		}

		return false;
	}


	/**
	 * Validates that the service returned a response successfully.
	 * 
	 * @param obj (JSONObject): the response of the service.
	 * @return boolean: if the response was successful.
	 * @throws JSONException
	 */
	public static boolean isSuccessResponse(JSONObject obj) throws JSONException
	{
		return DepositConstants.successResponseCode.equals(
				obj.getString("ResponseCode"));
	}


	/**
	 * Parses through a returned object to get the check's status.
	 * 
	 * @param resultCheck (JSONObject): full result from the check scanning
	 * service.
	 * @return Object[]: the check's status and status message.
	 * @throws JSONException
	 */
	public static Object[] parseCheckStatus(JSONObject resultCheck) 
			throws JSONException
	{
		Object[] out = null;

		resultCheck = (resultCheck.has("DepositItem")) ? 
				resultCheck.getJSONObject("DepositItem") : resultCheck;
		// A missing or JSON-null RiskFactors gives status 1 with no message. Otherwise only the
		// first risk factor decides the status.
		if (resultCheck.isNull("RiskFactors"))
		{
			out = new Object[] { 1, null };
		}
		else
		{
			JSONObject riskFactor = resultCheck.getJSONArray("RiskFactors")
					.getJSONObject(0);

			String desc = 
					riskFactor.getString("RiskFactorLocalizedDescription");
			JSONArray fieldIDs = riskFactor.getJSONArray("DepositFields");
			int severity = riskFactor.getInt("Severity");
			boolean isFixable = riskFactor.getBoolean("IsFixable");
			boolean isConfirmable = riskFactor.getBoolean("IsConfirmable");

			// For severity 3: not fixable gives 7. If all field IDs are in {8,14,17,18,19}, the
			// result is 3 with the description; an empty list also lands here. If all are in
			// {6,7,13,20}, the result is 5. Any other mix gives 3 "General error.".
			if (severity == DepositConstants.severityGeneralError)
			{
				if (!isFixable)
				{
					out = new Object[] { 7, desc };
				}
				else
				{
					boolean allErrorFields = true;
					for (int j = 0; j < fieldIDs.length(); j++)
					{

						int fieldID = fieldIDs.getInt(j);
						if (fieldID == 8 || 
								fieldID == 14 || 
								fieldID == 17 || 
								fieldID == 18 || 
								fieldID == 19)
						{
							allErrorFields = true;
						}
						else
						{
							allErrorFields = false;
							break;
						}
					}

					if (allErrorFields)
					{
						out = new Object[] { 3, desc };
					}
					else
					{
						boolean allIqaFields = true;
						for (int j = 0; j < fieldIDs.length(); j++)
						{
							int fieldID = fieldIDs.getInt(j);
							if (fieldID == 6 || 
									fieldID == 7 || 
									fieldID == 13 || 
									fieldID == 20)
							{
								allIqaFields = true;
							}
							else
							{
								allIqaFields = false;
								break;
							}
						}

						if (allIqaFields)
						{
							out = new Object[] { 5, desc };
						}
						else 
						{
							out = new Object[] { 3, "General error." };
						}
					}
				}
			}
			else if (isConfirmable)
			{
				out = new Object[] { 8, desc };
			}
			else
			{
				// Neither severity 3 nor confirmable: an error with the description.
				out = new Object[] { 3, desc };
			}
		}

		return out;
	}


	/**
	 * Pulls the check images out of the passed object if they exist.
	 * 
	 * @param src (JSONObject): the full result from the check scanning service.
	 * @return String[]: an array of the two images.
	 */
	public static String[] extractCheckImages(JSONObject src)
	{
		// Always two slots, front then back. A view type that is not found stays null, and a parse
		// error keeps whatever was already filled.
		String[] out = new String[2];
		try
		{
			JSONArray array = src.getJSONArray("CheckImages");

			if (array != null)
			{
				for (int j = 0; j < array.length(); j++)
				{
					JSONObject image = (JSONObject) array.get(j);
					int imageViewType = image.getInt("CheckImageViewType");
					// Any other view type is skipped. A later image with the same type replaces an
					// earlier one.
					if (imageViewType == DepositConstants.frontImageViewType)
					{
						out[0] = image.getString("CheckImage");
					}
					else if (imageViewType == DepositConstants.backImageViewType)
					{
						out[1] = image.getString("CheckImage");
					}
				}
			}
		}
		catch (JSONException ignored) {}

		return out;
	}
	
	
	/**
	 * Retrieves the amount of a given check in cents.
	 * 
	 * @param src (JSONObject): the full result from the check scanning service.
	 * @return Integer: the amount of the check.
	 * @throws JSONException
	 */
	public static Integer parseCheckAmount(JSONObject src) throws JSONException
	{
		if (src.has("DepositItem"))
		{
			src = src.getJSONObject("DepositItem");
		}
		else if (src.has("DepositItems"))
		{
			// A DepositItems array must hold exactly one item, or the assertion fails.
			Assert.assertEquals(1, src.getJSONArray("DepositItems").length());
			src = src.getJSONArray("DepositItems").getJSONObject(0);
		}

		if (src.has("Amount"))
		{
			// The double is converted exactly and then rounded HALF_UP to cents. For example,
			// 12.34 is stored as 12.33999…, scaled to 1233.99…, and rounded to 1234. A missing
			// Amount returns null.
			BigDecimal amountBD = new BigDecimal(src.getDouble("Amount"));
			amountBD = amountBD.scaleByPowerOfTen(2).setScale(
					0, RoundingMode.HALF_UP);
			return amountBD.intValue();
		}


		return null;
	}


	/**
	 * Retrieves the check number.
	 * 
	 * @param resultCheck (JSONObject): the Json check object to retrieve from.
	 * @return Integer: the parsed check number.
	 * @throws JSONException
	 */
	private static Integer parseCheckNumber(JSONObject resultCheck) throws JSONException
	{
		resultCheck = (resultCheck.has("DepositItem")) ? resultCheck.getJSONObject("DepositItem") : resultCheck;

		if (resultCheck.has("CheckNumber"))
		{
			try
			{
				// A CheckNumber that is not an integer gives null, the same as a missing one.
				return resultCheck.getInt("CheckNumber");
			}
			catch (JSONException ignored)
			{
				return null;
			}
		}

		return null;
	}


	/**
	 * Retrieves an array of item numbers from the given object.
	 * 
	 * @param resultCheck (JSONObject): the full result from the check scanning
	 * service.
	 * @return int[]: the array of item numbers.
	 * @throws JSONException
	 */
	public static int[] parseItemNumbers(JSONObject resultCheck) throws JSONException
	{
		if (resultCheck.has("ItemNumbers"))
		{
			JSONArray readArray = resultCheck.getJSONArray("ItemNumbers");
			int[] itemNumbers = new int[readArray.length()];

			for (int i = 0; i < readArray.length(); i++)
			{
				itemNumbers[i] = readArray.getInt(i);
			}

			return itemNumbers;
		}

		// Returns null, not an empty array, when ItemNumbers is absent.
		return null;
	}
}
