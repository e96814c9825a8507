/*
 * Tests how MitekMCCPlugin.setParameters turns a parameter map into the ScanConfig held by the
 * PluginSession singleton. It covers which sender RequestSender.create builds from that config,
 * which maps let startActivityForResult open a screen, and the defaults that single capture and
 * on-demand force. The four mode maps are fixed fields that tests combine with +, where a later
 * pair replaces an earlier value for the same key. Each setParameters call replaces the shared
 * session config, so every check reads the config from the call just before it. The last test
 * drives the batch review screen against CheckApiService.
 */
package com.lanlazo.mccplugin

import android.app.Activity
import android.content.DialogInterface
import com.bratavik.pmc2022_android_winter.checkPicture
import com.bratavik.pmc2022_android_winter.finishTo
import com.bratavik.pmc2022_android_winter.started
import com.lanlazo.mccplugin.api.CheckApiClient
import com.lanlazo.mccplugin.batch.PluginSession
import com.lanlazo.mccplugin.batch.RequestSender
import com.lanlazo.mccplugin.deposit.DepositOperations
import com.lanlazo.mccplugin.rest.RestDepositAction
import com.lanlazo.mccplugin.soap.SoapDepositAction
import com.lanlazo.mccplugin.v2.MitekBatchReviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CheckApiService
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class PluginParametersTest {

    /**
     * The mode maps point at a server that is never started, and this file uses them only to build
     * a config or open the first screen. The last test gives the check API map a working URL by
     * overriding BASE_URL.
     */
    private val soap = mapOf(MitekParam.MOBILE_DEPOSIT_API_ENABLED to "true", MitekParam.MOBILE_DEPOSIT_SERVER_URL to "http://127.0.0.1:9/soap",
        MitekParam.MOBILE_DEPOSIT_USER_NAME to "rider", MitekParam.MOBILE_DEPOSIT_USER_PASSWORD to "p",
        MitekParam.MOBILE_DEPOSIT_ADMIN_NAME to "admin", MitekParam.MOBILE_DEPOSIT_ADMIN_PASSWORD to "q")
    private val payNet = mapOf(MitekParam.PAYNET_ENABLED to "true", MitekParam.BASE_URL to "http://127.0.0.1:9",
        MitekParam.PAYNET_PARTNER_ID to "42", MitekParam.PAYNET_SESSION_STATE_ID to "s", MitekParam.PAYNET_SESSION_TOKEN to "t")
    private val onDemand = mapOf(MitekParam.ON_DEMAND_ENABLED to "true", MitekParam.ON_DEMAND_CHECK_URL to "https://my.mobiledeposit.com/api/ondemand/check",
        MitekParam.HTTP_AUTHORIZATION to "Bearer x")
    private val checkApi = mapOf(MitekParam.BASE_URL to "http://127.0.0.1:9/api//", MitekParam.ACCOUNT_ID to "ACC-7",
        MitekParam.ACCOUNT_NAME to "Rideway")

    /**
     * Reads the config back from PluginSession rather than from the plug-in, so it sees whatever
     * the latest setParameters left on the shared session.
     */
    private fun config(params: Map<Int, String>) = MitekMCCPlugin().setParameters(HashMap(params)).let { PluginSession.getInstance().config }

    /** Whether the plug-in starts a screen for these parameters; what it printed. */
    private fun starts(params: Map<Int, String>): Pair<Boolean, String> {
        // Needs a live host activity, because the plug-in can only start its screen from an
        // activity that Robolectric records.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val printed = ByteArrayOutputStream()
        val out = System.out
        // Captures System.out so the printed "MCC SDK Error" can be checked, and restores it in
        // finally even when startActivityForResult throws.
        System.setOut(PrintStream(printed))
        try {
            MitekMCCPlugin().setParameters(HashMap(params)).setDelegate(object : MitekDelegateAbstract() {})
                .startActivityForResult(host, 7)
        } finally {
            System.setOut(out)
        }
        // Robolectric does not launch started activities. A recorded next intent is the only sign
        // that the plug-in started a screen.
        return (shadowOf(host).nextStartedActivity != null) to printed.toString()
    }

    @Test
    fun eachModePicksItsSenderWithMobileDepositFirst() {
        assertTrue(RequestSender.create(config(soap)) is SoapDepositAction)
        // With both SOAP and PayNet enabled, the SOAP sender is chosen, so mobile deposit takes
        // priority.
        assertTrue(RequestSender.create(config(soap + payNet)) is SoapDepositAction)
        assertTrue(RequestSender.create(config(payNet)) is DepositOperations)
        assertTrue(RequestSender.create(config(onDemand)) is RestDepositAction)
        assertTrue(RequestSender.create(config(checkApi)) is CheckApiClient)
        assertEquals("http://127.0.0.1:9/api/", config(checkApi).baseUrl)
        assertEquals("ACC-7", config(checkApi).accountId)
        assertEquals("admin", config(soap).mobileDepositAdminName)
    }

    @Test
    fun eachModeStartsOnlyWithItsRequiredParameters() {
        for (params in listOf(soap, payNet, onDemand, checkApi)) {
            assertTrue(starts(params).first)
            // mapOf keeps insertion order, so the last key is the last one listed: the admin
            // password, the session token, HTTP_AUTHORIZATION and ACCOUNT_NAME, in that order.
            val missing = params.keys.last()
            val (started, printed) = starts(params - missing)
            assertFalse("without $missing", started)
            assertTrue(printed.contains("MCC SDK Error"))
        }
        // An empty account name counts as missing, not as present.
        assertFalse(starts(checkApi + (MitekParam.ACCOUNT_NAME to "")).first)
        // a parameter that does not parse leaves no configuration
        assertFalse(starts(checkApi + (MitekParam.BATCH_SIZE_LIMIT to "ten")).first)
        // A failed parse clears the session config rather than leaving the previous test's config
        // in place.
        assertNull(PluginSession.getInstance().config)
    }

    @Test
    fun singleCaptureAndOnDemandSetTheirDefaults() {
        // Single capture forces a batch size of 1 and exit on zero checks, and turns the timer off
        // even though TIMER_ENABLED is true.
        val single = config(checkApi + (MitekParam.SINGLE_CAPTURE_ENABLED to "true") + (MitekParam.TIMER_ENABLED to "true"))
        assertEquals(1, single.batchSizeLimit)
        assertTrue(single.exitOnZeroChecksEnabled)
        assertFalse(single.timerEnabled)
        // On-demand implies single capture and also turns off review, despite REVIEW_ENABLED being
        // true. HTTP_AUTHORIZATION is kept as given.
        val demand = config(onDemand + (MitekParam.REVIEW_ENABLED to "true"))
        assertEquals(1, demand.batchSizeLimit)
        assertTrue(demand.singleCaptureEnabled)
        assertFalse(demand.timerEnabled)
        assertFalse(demand.reviewEnabled)
        assertEquals("Bearer x", demand.httpAuthorization)
        // Without single capture the batch size limit falls back to 10.
        assertEquals(10, config(checkApi).batchSizeLimit)
    }

    @Test
    fun backOnTheReviewAsksBeforeLeaving() {
        // The pair replaces the unused base URL with the address CheckApiService.start() returns.
        // Two checks are captured so the review has something to discard; confirming the dialog
        // ends the plug-in with exit_type 1.
        val host = startPlugin(checkApi + (MitekParam.BASE_URL to CheckApiService.start()))
        val (review, request) = host.started(MitekBatchReviewActivity::class.java)
        review.captureChecks(checkPicture(51) to checkPicture(52))
        review.onBackPressed()
        assertEquals("Leave and discard this deposit?", latestDialog().message())
        latestDialog().tap(DialogInterface.BUTTON_POSITIVE)
        assertTrue(review.isFinishing)
        assertEquals(1, review.pluginResult().getIntExtra("exit_type", 0))
        review.finishTo(host, request)
    }
}
