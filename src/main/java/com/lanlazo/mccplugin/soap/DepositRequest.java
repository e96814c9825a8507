/*
 * Builds the XML body of a SOAP deposit-check request. Callers set the four credentials through
 * withCredentials and the images and entered amount through the package-private fields, then call
 * buildEnvelope. buildEnvelope reads those fields at that moment and passes each string value
 * through escapeXml before inserting it into a fixed template. The amount is inserted as an
 * integer, and every other element, such as the zero account and routing numbers and the image
 * result options, is a literal.
 */
package com.lanlazo.mccplugin.soap;

/**
 * SOAP deposit check request object
 */
public final class DepositRequest {

	/**
	 * Sent under EndUserAuthentication, while the org pair below goes under
	 * OrganizationAdminAuthentication.
	 */
	private String userUsername;
	private String userPassword;

	private String orgUsername;
	private String orgPassword;

	String frontImage;
	String backImage;
	/**
	 * Starts at 0, so an envelope built without setting it reports 0 cents entered.
	 */
	Integer amountInCents = 0;

	/**
	 * Overwrites all four credentials and returns this, so it chains directly after the
	 * constructor.
	 */
	public final DepositRequest withCredentials(
			String userUsername, String userPassword,
			String orgUsername, String orgPassword) {
		this.userUsername = userUsername;
		this.userPassword = userPassword;
		this.orgUsername = orgUsername;
		this.orgPassword = orgPassword;
		return this;
	}

	/**
	 * Must be called after the images and amount are set; later changes to the fields do not alter
	 * a string already returned.
	 */
	public final String buildEnvelope() {

		final String templatePre =	"<soapenv:Envelope " +
				"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:mit=\"http://www.lanlazo.com/\">" +
				"<soapenv:Header/><soapenv:Body><mit:DepositCheckRequest><mit:DepositCheckServiceRequest>" +
				"<mit:OrganizationAdminAuthentication>" +
				"<mit:Username>" + escapeXml(orgUsername) + "</mit:Username>" +
				"<mit:Password>" + escapeXml(orgPassword) + "</mit:Password></mit:OrganizationAdminAuthentication>" +
				"<mit:EndUserAuthentication><mit:Username>" + escapeXml(userUsername) + "</mit:Username>" +
				"<mit:Password>" + escapeXml(userPassword) + "</mit:Password>" +
				"<mit:AccountNumber>0</mit:AccountNumber>" +
				"<mit:RoutingNumber>0</mit:RoutingNumber></mit:EndUserAuthentication><mit:CheckImage>" +
				"<mit:Base64FrontImage>" + escapeXml(frontImage) + "</mit:Base64FrontImage><mit:Base64BackImage>" + escapeXml(backImage) + "</mit:Base64BackImage>" +
				"</mit:CheckImage>" +
				"<mit:CheckAmountEnteredInCents>" + amountInCents + "</mit:CheckAmountEnteredInCents>" +
				"<mit:EndUserDevice><mit:DeviceKey>0</mit:DeviceKey><mit:DeviceDescription>0</mit:DeviceDescription></mit:EndUserDevice>" +
				"<mit:ResultOptions><mit:CheckImageResultOptions>" +
				"<mit:IncludeFrontOriginal>false</mit:IncludeFrontOriginal>" +
				"<mit:IncludeBackOriginal>false</mit:IncludeBackOriginal>" +
				"<mit:IncludeFrontGreyscale>true</mit:IncludeFrontGreyscale>" +
				"<mit:IncludeBackGreyscale>true</mit:IncludeBackGreyscale>" +
				"<mit:IncludeFrontBitonal>false</mit:IncludeFrontBitonal>" +
				"<mit:IncludeBackBitonal>false</mit:IncludeBackBitonal></mit:CheckImageResultOptions>" +
				"<mit:InstrumentationOptions><mit:IncludePerformanceData>false</mit:IncludePerformanceData></mit:InstrumentationOptions>" +
				"<mit:IncludeFlexibleFields>false</mit:IncludeFlexibleFields>" +
				"<mit:TerminalType>0</mit:TerminalType></mit:ResultOptions></mit:DepositCheckServiceRequest></mit:DepositCheckRequest>" +
				"</soapenv:Body></soapenv:Envelope>";

		return templatePre;
	}

	/**
	 * Escapes XML special characters so that a value cannot alter the envelope's structure.
	 */
	private static String escapeXml(String value) {
		// A null value is returned as null rather than escaped.
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first. Otherwise the ampersand added by each later entity
		// would be escaped again, turning < into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
