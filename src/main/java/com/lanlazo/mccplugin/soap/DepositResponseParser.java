/*
 * Reads a SOAP deposit response into package-private fields that SoapDepositAction and
 * DepositOutcomeRouter then read. The constructor runs a namespace-aware pull parser over the
 * whole string and hands each DepositCheckServiceResponse element to parseDepositResponse, which
 * descends through TransactionResponse into read fields and images using nested loops. Each loop
 * advances until it meets an END_TAG, so every handler it calls must leave the parser on the
 * END_TAG of the element it consumed; readText, parseReadField, parseTransactionImages and
 * skipElement all do. Unknown elements are skipped whole, and absent ones leave their fields null.
 */
package com.lanlazo.mccplugin.soap;

import com.lanlazo.mccplugin.batch.AmountFormat;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a SOAP deposit response.
 */
public final class DepositResponseParser {

	/**
	 * With a null namespace, require checks only the event type and local name, so elements match
	 * whatever prefix the response uses.
	 */
	private static final String namespace = null;

	String iqaMessage;
	String processingStatus;
	/**
	 * Null when RecognizedAmount is absent or its confidence text is empty.
	 */
	Integer amountConfidence;
	/**
	 * Recognized amount in cents, converted with AmountFormat.parseToCents.
	 */
	Integer amountValue;
	String checkNumber;     // for duplicate checking
	String micr;            // for duplicate checking

	// identifying info
	String transactionId;

	// Images
	String cleanedFrontImage;
	String cleanedBackImage;

	/**
	 * A read field of the response, with its confidence.
	 */
	private final class ReadField {

		public String fieldName;
		public String fieldValue;
		public Integer confidence;

		public ReadField(String fieldName, String fieldValue, String confidence) {
			this.fieldName = fieldName;
			this.fieldValue = fieldValue;

			// An absent Confidence element, or one read as the empty string by readText, gives
			// null instead of a number.
			this.confidence = ((confidence == null || confidence.length() <= 0) ? null : new Integer(confidence));
		}

	}


	/**
	 * An image of the response with its type.
	 */
	private final class ImageEntry {

		public String kind;
		public String data;

		public ImageEntry(String kind, String data) {
			this.kind = kind;
			this.data = data;
		}

	}

	/**
	 * Constructs a deposit response parser by parsing results immediately.
	 * The constructor initializes state variables appropriately using an XML document.
	 *
	 * @param xml the XML of the SOAP response
	 */
	public DepositResponseParser(String xml) {
		// Parse errors are printed and leave unparsed fields null. Fields read before the error
		// keep their values, and the response counts as rejected, so it still has an outcome.
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			xpp.setInput(new StringReader(xml));

			int event = xpp.next();

			while(event != XmlPullParser.END_DOCUMENT) {
				// Only DepositCheckServiceResponse is handled; the loop runs to END_DOCUMENT, so a
				// second such element would overwrite any fields it also contains.
				if(xpp.getEventType() == XmlPullParser.START_TAG && "DepositCheckServiceResponse".equals(xpp.getName())) {
					parseDepositResponse(xpp);
				}
				event = xpp.next();
			}

		} catch (IOException e) {
			e.printStackTrace();
			processingStatus = "Rejected";
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			processingStatus = "Rejected";
		}
	}

	private void parseDepositResponse(XmlPullParser xpp) throws IOException, XmlPullParserException {
		xpp.require(XmlPullParser.START_TAG, namespace, "DepositCheckServiceResponse");

		int event = xpp.next();

		// Exits at the first END_TAG at this level, which is the closing
		// DepositCheckServiceResponse because each branch consumes its child through that child's
		// own END_TAG.
		while(event != XmlPullParser.END_TAG) {
			if(xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if("ProcessingStatus".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "ProcessingStatus");
					String text = readText(xpp);
					xpp.require(XmlPullParser.END_TAG, namespace, "ProcessingStatus");
					processingStatus = text;
				} else if("IQAMessage".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "IQAMessage");
					String text = readText(xpp);
					xpp.require(XmlPullParser.END_TAG, namespace, "IQAMessage");
					iqaMessage = text;
				} else if("TransactionResponse".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "TransactionResponse");
					// Same loop pattern one level down; it ends on the closing TransactionResponse
					// tag.
					event = xpp.next();
					while(event != XmlPullParser.END_TAG) {
						if(xpp.getEventType() == XmlPullParser.START_TAG) {
							String name2 = xpp.getName();
							if("TransactionId".equals(name2)) {
								xpp.require(XmlPullParser.START_TAG, namespace, "TransactionId");
								String text2 = readText(xpp);
								xpp.require(XmlPullParser.END_TAG, namespace, "TransactionId");
								transactionId = text2;
							} else if("ReadFields".equals(name2)) {
								xpp.require(XmlPullParser.START_TAG, namespace, "ReadFields");
								// Keyed by FieldName, so a repeated field name keeps only the last
								// entry read.
								HashMap<String,ReadField> readField = new HashMap<String,ReadField>();
								event = xpp.next();
								while(event != XmlPullParser.END_TAG) {
									if(xpp.getEventType() == XmlPullParser.START_TAG) {
										String name3 = xpp.getName();
										if("CheckReadFieldResponse".equals(name3)) {
											ReadField field = parseReadField(xpp);
											readField.put(field.fieldName, field);
										} else {
											skipElement(xpp);
										}
									}
									event = xpp.next();
								}
								// A missing RecognizedAmount, CheckNumber or MICR entry leaves its
								// values null. amountConfidence holds the confidence and
								// amountValue the amount in cents.
								if (readField.containsKey("RecognizedAmount")) {
									amountConfidence = readField.get("RecognizedAmount").confidence;
									amountValue = AmountFormat.parseToCents(readField.get("RecognizedAmount").fieldValue);
								}
								if (readField.containsKey("CheckNumber"))
									checkNumber = readField.get("CheckNumber").fieldValue;
								if (readField.containsKey("MICR"))
									micr = readField.get("MICR").fieldValue;
							} else if("TransactionImages".equals(name2)) {
								parseTransactionImages(xpp);
							} else {
								skipElement(xpp);
							}
						}
						event = xpp.next();
					}
				} else {
					skipElement(xpp);
				}
			}
			event = xpp.next();
		}
	}

	/**
	 * Collects FieldName, FieldValue and Confidence in any order; a missing child leaves its value
	 * null, and the parser ends on the closing CheckReadFieldResponse tag.
	 */
	private ReadField parseReadField(XmlPullParser xpp) throws IOException, XmlPullParserException {
		xpp.require(XmlPullParser.START_TAG, namespace, "CheckReadFieldResponse");
		int status;
		String fieldName = null;
		String fieldValue = null;
		String confidence = null;
		status = xpp.next();
		while(status != XmlPullParser.END_TAG) {
			if(xpp.getEventType() == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if("FieldName".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "FieldName");
					String text3 = readText(xpp);
					xpp.require(XmlPullParser.END_TAG, namespace, "FieldName");
					fieldName = text3;
				} else if("FieldValue".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "FieldValue");
					String text3 = readText(xpp);
					xpp.require(XmlPullParser.END_TAG, namespace, "FieldValue");
					fieldValue = text3;
				} else if("Confidence".equals(name)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "Confidence");
					String text3 = readText(xpp);
					xpp.require(XmlPullParser.END_TAG, namespace, "Confidence");
					confidence = text3;
				} else {
					skipElement(xpp);
				}
			}
			status = xpp.next();
		}
		return new ReadField(fieldName, fieldValue, confidence);
	}

	/**
	 * Keeps only images whose ImageType is CleanedUpFront or CleanedUpBack; other types are read
	 * and dropped, and a later image of the same type replaces an earlier one.
	 */
	private void parseTransactionImages(XmlPullParser xpp) throws IOException, XmlPullParserException {
		xpp.require(XmlPullParser.START_TAG, namespace, "TransactionImages");
		int event2 = xpp.next();
		while(event2 != XmlPullParser.END_TAG) {
			if(xpp.getEventType() == XmlPullParser.START_TAG) {
				String name3 = xpp.getName();
				if("DepositCheckTransactionImageResponse".equals(name3)) {
					xpp.require(XmlPullParser.START_TAG, namespace, "DepositCheckTransactionImageResponse");
					int event3 = xpp.next();
					String type = null;
					String data = null;
					while(event3 != XmlPullParser.END_TAG) {
						if(xpp.getEventType() == XmlPullParser.START_TAG) {
							String name4 = xpp.getName();
							if("ImageType".equals(name4)) {
								xpp.require(XmlPullParser.START_TAG, namespace, "ImageType");
								String text4 = readText(xpp);
								xpp.require(XmlPullParser.END_TAG, namespace, "ImageType");
								type = text4;
							} else if("ImageData".equals(name4)) {
								xpp.require(XmlPullParser.START_TAG, namespace, "ImageData");
								String text4 = readText(xpp);
								xpp.require(XmlPullParser.END_TAG, namespace, "ImageData");
								data = text4;
							} else {
								skipElement(xpp);
							}
						}
						event3 = xpp.next();
					}
					// An entry with no ImageType has a null kind and matches neither branch.
					ImageEntry entry = new ImageEntry(type, data);
					if("CleanedUpFront".equals(entry.kind)) {
						cleanedFrontImage = entry.data;
					} else if("CleanedUpBack".equals(entry.kind)) {
						cleanedBackImage = entry.data;
					}
				} else {
					skipElement(xpp);
				}
			}
			event2 = xpp.next();
		}
	}


	/**
	 * Consumes the current element and all its descendants, leaving the parser on its matching
	 * END_TAG. For example, on <a><b/></a> the depth goes 1, then 2 at <b>, 1 at </b>, and 0 at
	 * </a>, where it stops. Text and other events do not change the depth.
	 */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			// Called anywhere but on a start tag, the depth count would not match an element, so
			// it refuses.
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				default:

			}
		}
	}

	/**
	 * Expects to be on a start tag. If the next event is text, returns it and moves to the end
	 * tag; for an empty element the next event is already the end tag and the empty string is
	 * returned. Either way the caller's following require sees END_TAG.
	 */
	private static String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
		String result = "";
		if (xpp.next() == XmlPullParser.TEXT) {
			result = xpp.getText();
			xpp.nextTag();
		}
		return result;
	}

}
