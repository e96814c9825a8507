/*
 * Holds the values that deposit requests send and that response checks compare against, such as
 * response codes, image view types and the general-error severity.
 */
package com.lanlazo.mccplugin.deposit;

/**
 * Defines the constant values used by the deposit classes.
 */
public final class DepositConstants
{
	public static int languageId = 9;
	public static String successResponseCode = "00";
	public static String duplicateItemResponseCode = "E88";
	/**
	 * Fields without an initializer hold Java's default of 0, which the code sends or compares
	 * against.
	 */
	public static int depositItemStatusAccept;
	public static int checkImageType;
	public static int checkImageCategory = 1;
	public static int imagePreprocessState = 2;
	public static int frontImageViewType;
	public static int backImageViewType = 1;
	public static int imageViewTypeDefault = 2;
	public static int severityGeneralError = 3;

}
