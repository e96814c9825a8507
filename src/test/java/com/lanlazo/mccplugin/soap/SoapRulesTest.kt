/*
 * Tests DepositResponseParser, which reads a DepositCheck SOAP reply, and DepositOutcomeRouter,
 * which picks one callback from the parsed reply. The router decides using the entered amount, the
 * recognition threshold and amount ceiling, and the checks already in the batch. It reads the
 * config and cache from the PluginSession singleton, so outcome() replaces both before every case
 * to keep cases from leaking into each other.
 */
package com.lanlazo.mccplugin.soap

import com.lanlazo.mccplugin.batch.Check
import com.lanlazo.mccplugin.batch.CheckBatch
import com.lanlazo.mccplugin.batch.PluginSession
import com.lanlazo.mccplugin.batch.ScanConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoapRulesTest {

    /**
     * The reply uses an m: prefix and has a nested Extra element. The MICR confidence is empty and
     * the back image is listed before the front, so the parser must match by name and image type
     * rather than by position.
     */
    private fun response(status: String, amount: String = "12.34", confidence: String = "95", micr: String = "T1T2A3") =
        """<s:Envelope xmlns:s="http://schemas.xmlsoap.org/soap/envelope/"><s:Body><m:DepositCheckResponse xmlns:m="http://www.lanlazo.com/">
        <m:DepositCheckServiceResponse><m:ProcessingStatus>$status</m:ProcessingStatus><m:IQAMessage>Too dark</m:IQAMessage>
        <m:TransactionResponse><m:TransactionId>T-9</m:TransactionId><m:Extra><m:X>1</m:X></m:Extra><m:ReadFields>
        <m:CheckReadFieldResponse><m:FieldName>RecognizedAmount</m:FieldName><m:FieldValue>$amount</m:FieldValue><m:Confidence>$confidence</m:Confidence></m:CheckReadFieldResponse>
        <m:CheckReadFieldResponse><m:FieldName>CheckNumber</m:FieldName><m:FieldValue>1042</m:FieldValue><m:Confidence>90</m:Confidence></m:CheckReadFieldResponse>
        <m:CheckReadFieldResponse><m:FieldName>MICR</m:FieldName><m:FieldValue>$micr</m:FieldValue><m:Confidence></m:Confidence></m:CheckReadFieldResponse>
        </m:ReadFields><m:TransactionImages><m:DepositCheckTransactionImageResponse><m:ImageType>CleanedUpBack</m:ImageType><m:ImageData>BACK</m:ImageData></m:DepositCheckTransactionImageResponse>
        <m:DepositCheckTransactionImageResponse><m:ImageType>CleanedUpFront</m:ImageType><m:ImageData>FRONT</m:ImageData></m:DepositCheckTransactionImageResponse>
        </m:TransactionImages></m:TransactionResponse></m:DepositCheckServiceResponse></m:DepositCheckResponse></s:Body></s:Envelope>"""

    @Test
    fun responsesAreReadWhateverTheirPrefix() {
        val parsed = DepositResponseParser(response("Passed"))
        assertEquals("Passed", parsed.processingStatus)
        assertEquals("Too dark", parsed.iqaMessage)
        assertEquals("T-9", parsed.transactionId)
        // The recognized amount "12.34" is stored as 1234 cents, and the confidence as a number.
        assertEquals(1234, parsed.amountValue)
        assertEquals(95, parsed.amountConfidence)
        assertEquals("1042", parsed.checkNumber)
        assertEquals("T1T2A3", parsed.micr)
        assertEquals("FRONT", parsed.cleanedFrontImage)
        assertEquals("BACK", parsed.cleanedBackImage)
        // Text that is not XML gives a "Rejected" status rather than an exception.
        assertEquals("Rejected", DepositResponseParser("<broken").processingStatus)
        // read fields missing: the rest is still read
        val unread = DepositResponseParser(response("Passed").replace(Regex("<m:CheckReadFieldResponse>.*?</m:CheckReadFieldResponse>"), ""))
        assertEquals("Passed", unread.processingStatus)
        assertNull(unread.amountValue)
        assertEquals("FRONT", unread.cleanedFrontImage)
    }

    /** The outcome routed for this response, with this configuration and these checks in the cache. */
    private fun outcome(xml: String, entered: Int?, threshold: Int? = null, ceiling: Int? = null,
                        allowThreshold: Boolean = true, vararg cached: Check): String {
        // Amounts are in cents, so a ceiling of 50000 means 500.00. routed stays "none" if the
        // router calls no callback.
        PluginSession.getInstance().config = ScanConfig().apply { recogAmountThreshold = threshold; checkAmountCeiling = ceiling }
        PluginSession.getInstance().cache = CheckBatch().apply { cached.forEach { add(it) } }
        var routed = "none"
        DepositOutcomeRouter.routeOutcome(allowThreshold, entered, DepositResponseParser(xml), object : DepositOutcomeRouter.DepositCallback {
            override fun onSuccess() { routed = "success" }
            override fun onRejected() { routed = "rejected" }
            override fun onBelowThreshold() { routed = "below threshold" }
            override fun onOverLimit() { routed = "over limit" }
            override fun onDuplicate() { routed = "duplicate" }
        })
        return routed
    }

    @Test
    fun outcomesAreRoutedInOrder() {
        val deposited = Check().apply { status = 1; micr = "T1T2A3" }
        // Same status and MICR as the deposited check; the only difference is that beginUpload was
        // called.
        val uploading = Check().apply { status = 1; micr = "T1T2A3"; beginUpload() }
        assertEquals("rejected", outcome(response("Rejected"), 100))
        // A Pending reply calls no callback at all.
        assertEquals("none", outcome(response("Pending"), 100))
        // A confidence below the threshold, or no confidence at all, counts as below threshold.
        // With allowThreshold false the same reply succeeds.
        assertEquals("below threshold", outcome(response("Passed", confidence = "40"), 100, threshold = 50))
        assertEquals("below threshold", outcome(response("Passed", confidence = ""), 100, threshold = 50))
        assertEquals("success", outcome(response("Passed", confidence = "40"), 100, threshold = 50, allowThreshold = false))
        // A non-zero entered amount is compared to the ceiling: 60000 is over. With 0 entered, the
        // recognized 600.00 is compared instead, but with 100 entered the recognized amount is not
        // checked.
        assertEquals("over limit", outcome(response("Passed"), 60000, ceiling = 50000))
        assertEquals("over limit", outcome(response("Passed", amount = "600.00"), 0, ceiling = 50000))
        assertEquals("success", outcome(response("Passed", amount = "600.00"), 100, ceiling = 50000))
        // A reply is a duplicate only when a cached check with status 1 has the same MICR and is
        // not uploading.
        assertEquals("duplicate", outcome(response("Passed"), 100, cached = arrayOf(deposited)))
        assertEquals("success", outcome(response("Passed"), 100, cached = arrayOf(uploading)))
        assertEquals("success", outcome(response("Passed", micr = "T9T9A9"), 100, cached = arrayOf(deposited)))
    }
}
