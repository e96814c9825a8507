/*
 * Unit tests for DepositUtil's readers of deposit-service JSON replies. They cover check status
 * from risk factors, amounts as cents, front and back images by view type, item numbers and check
 * ids, and the session token. That token is kept in ScanConfig and read back by
 * DepositOperations.buildBaseRequest.
 */
package com.lanlazo.mccplugin.deposit

import com.lanlazo.mccplugin.batch.ScanConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DepositRulesTest {

    /**
     * Builds a reply with one risk factor of the given severity, fixable and confirmable flags,
     * and deposit field codes. Its description is always "why", so a different message in a result
     * comes from DepositUtil.
     */
    private fun item(severity: Int, fixable: Boolean, confirmable: Boolean, vararg fields: Int) = JSONObject().put("RiskFactors",
        JSONArray().put(JSONObject().put("RiskFactorLocalizedDescription", "why").put("DepositFields", JSONArray(fields.toList()))
            .put("Severity", severity).put("IsFixable", fixable).put("IsConfirmable", confirmable)))

    @Test
    fun riskFactorsGiveTheCheckStatus() {
        // Each status is a pair of code and message. Null risk factors give 1 with no message.
        // Severity 3 gives 7 when not fixable and 3 when fixable, with or without fields. Fields 6
        // and 20 give 5, while fields 6 and 8 give 3 with "General error.".
        assertArrayEquals(arrayOf<Any?>(1, null), DepositUtil.parseCheckStatus(JSONObject().put("RiskFactors", JSONObject.NULL)))
        assertArrayEquals(arrayOf<Any?>(7, "why"), DepositUtil.parseCheckStatus(item(3, false, false, 8)))
        assertArrayEquals(arrayOf<Any?>(3, "why"), DepositUtil.parseCheckStatus(item(3, true, false, 8, 14, 19)))
        assertArrayEquals(arrayOf<Any?>(3, "why"), DepositUtil.parseCheckStatus(item(3, true, false)))
        assertArrayEquals(arrayOf<Any?>(5, "why"), DepositUtil.parseCheckStatus(item(3, true, false, 6, 20)))
        assertArrayEquals(arrayOf<Any?>(3, "General error."), DepositUtil.parseCheckStatus(item(3, true, false, 6, 8)))
        // Severity 1 gives 8 when confirmable but 3 when fixable. A reply nested under DepositItem
        // is read the same way: field 7 there gives 5.
        assertArrayEquals(arrayOf<Any?>(8, "why"), DepositUtil.parseCheckStatus(item(1, false, true)))
        assertArrayEquals(arrayOf<Any?>(5, "why"), DepositUtil.parseCheckStatus(JSONObject().put("DepositItem", item(3, true, false, 7))))
        assertArrayEquals(arrayOf<Any?>(3, "why"), DepositUtil.parseCheckStatus(item(1, true, false)))
    }

    @Test
    fun amountsImagesAndItemsAreReadFromReplies() {
        // Dollar amounts become cents, whether they sit at the top level, under DepositItem or in
        // the first entry of DepositItems: 12.34 gives 1234 and 5 gives 500. A reply with no
        // amount gives null.
        assertEquals(1234, DepositUtil.parseCheckAmount(JSONObject().put("Amount", 12.34)))
        assertEquals(500, DepositUtil.parseCheckAmount(JSONObject().put("DepositItem", JSONObject().put("Amount", 5))))
        assertEquals(995, DepositUtil.parseCheckAmount(JSONObject().put("DepositItems", JSONArray().put(JSONObject().put("Amount", 9.95)))))
        assertNull(DepositUtil.parseCheckAmount(JSONObject()))

        val images = JSONObject().put("CheckImages", JSONArray().put(JSONObject().put("CheckImageViewType", 1).put("CheckImage", "back"))
            .put(JSONObject().put("CheckImageViewType", 2).put("CheckImage", "other")).put(JSONObject().put("CheckImageViewType", 0).put("CheckImage", "front")))
        // Images are placed by view type, 0 as front and 1 as back, whatever their order in the
        // array. Type 2 is ignored.
        assertArrayEquals(arrayOf("front", "back"), DepositUtil.extractCheckImages(images))

        // The item number is taken after the last dash. buildCheckId joins prefix and number with
        // a dash. An update succeeds only when an entry with that item number carries ResponseCode
        // "00".
        assertEquals(12, DepositUtil.parseItemNumber("A-B-12"))
        assertEquals("PN1-3", DepositUtil.buildCheckId("PN1", 3))
        val update = JSONObject().put("UpdateItemStatusList", JSONArray().put(JSONObject().put("ItemNumber", 3).put("ResponseCode", "00")))
        assertTrue(DepositUtil.isUpdateSuccessful("PN1-3", update))
        assertFalse(DepositUtil.isUpdateSuccessful("PN1-4", update))
        assertArrayEquals(intArrayOf(1, 2), DepositUtil.parseItemNumbers(JSONObject().put("ItemNumbers", JSONArray(listOf(1, 2)))))
    }

    @Test
    fun sessionTokenIsRenewedFromEachReply() {
        val config = ScanConfig().apply { payNetSessionToken = "t1" }
        DepositUtil.updateSessionToken(JSONObject().put("SessionToken", "t2"), config)
        assertEquals("t2", config.payNetSessionToken)
        // Only a non-empty SessionToken replaces the stored one. An empty or missing token keeps
        // "t2", which the next base request then carries.
        DepositUtil.updateSessionToken(JSONObject().put("SessionToken", ""), config)
        DepositUtil.updateSessionToken(JSONObject(), config)
        assertEquals("t2", config.payNetSessionToken)
        assertEquals("t2", DepositOperations.buildBaseRequest(config).getString("SessionToken"))
    }
}
