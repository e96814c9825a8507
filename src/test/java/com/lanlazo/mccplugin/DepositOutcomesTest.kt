/*
 * Checks that each deposit request, SOAP or REST, ends with one callback to its caller: a reply,
 * or a cancel when the request cannot be made or gets no answer. Each test starts the plug-in with
 * the configuration a deposit action reads from the session, builds an action and sends
 * updateCheck with a header object carrying base64 JPEG pictures. A helper installs the callback,
 * sends the request and spins the main looper until either callback has been called.
 */
package com.lanlazo.mccplugin

import android.graphics.Bitmap
import com.bratavik.pmc2022_android_winter.checkPicture
import com.bratavik.pmc2022_android_winter.waitUntil
import com.lanlazo.mccplugin.batch.Check
import com.lanlazo.mccplugin.batch.PluginSession
import com.lanlazo.mccplugin.batch.RequestSender
import com.lanlazo.mccplugin.rest.RestDepositAction
import com.lanlazo.mccplugin.soap.SoapDepositAction
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SoapDepositService
import java.io.ByteArrayOutputStream

/** Each deposit request reaches its caller with an outcome, whatever the service answers or fails to. */
@RunWith(RobolectricTestRunner::class)
class DepositOutcomesTest {

    /** What the sender reports for the request it is given: the reply, or "cancelled". */
    private fun RequestSender.outcome(send: RequestSender.() -> Unit): Any {
        // The callback must be set before send, since the answer can arrive while the looper runs;
        // null means no answer yet.
        var outcome: Any? = null
        callback = object : RequestSender.ResultCallback {
            override fun onSuccess(result: JSONObject) { outcome = result }
            override fun onCancel() { outcome = "cancelled" }
        }
        send()
        waitUntil("the outcome") { outcome != null }
        return outcome!!
    }

    /** A picture as the capture hands it on: JPEG, in base64. */
    private fun picture(seed: Int, amountWritten: Boolean = true): String = Check().setFrontImageBytes(ByteArrayOutputStream()
        .also { checkPicture(seed, amountWritten).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()).frontImageBase64

    @Test
    fun soapDepositsReportEveryOutcome() {
        // The SOAP settings: the service URL, the admin and user logins, and a recognition
        // confidence threshold of 50.
        startPlugin(mapOf(MitekParam.MOBILE_DEPOSIT_API_ENABLED to "true", MitekParam.MOBILE_DEPOSIT_SERVER_URL to SoapDepositService.start(),
            MitekParam.MOBILE_DEPOSIT_ADMIN_NAME to "bank-admin", MitekParam.MOBILE_DEPOSIT_ADMIN_PASSWORD to "admin-secret",
            MitekParam.MOBILE_DEPOSIT_USER_NAME to "rider", MitekParam.MOBILE_DEPOSIT_USER_PASSWORD to "rider-secret",
            MitekParam.MOBILE_DEPOSIT_RECOG_AMT_CONF_THRESHOLD to "50", MitekParam.ACCOUNT_NAME to "Rideway for Ann Lee"))
        // no amount entered and none read off the check: below the confidence threshold
        val unread = SoapDepositAction().outcome {
            updateCheck("1", null, JSONObject().put("FrontImageOriginal", picture(41, false)).put("BackImageOriginal", picture(42)))
        } as JSONObject
        // The reply still arrives through onSuccess, with CheckStatus 5 for a check whose amount
        // was neither entered nor read.
        assertEquals(5, unread.getInt("CheckStatus"))

        // a picture missing
        assertEquals("cancelled", SoapDepositAction().outcome { updateCheck("1", null, JSONObject().put("FrontImageOriginal", picture(43))) })

        // the service out of reach
        PluginSession.getInstance().config.mobileDepositServerUrl = "http://127.0.0.1:1/DepositService.asmx"
        // Port 1 on the local host has no listener, so the connection fails and is reported as a
        // cancel rather than lost.
        assertEquals("cancelled", SoapDepositAction().outcome {
            updateCheck("1", null, JSONObject().put("FrontImageOriginal", picture(45)).put("BackImageOriginal", picture(46)).put("EnteredAmount", 900))
        })
    }

    @Test
    fun anOnDemandDepositWithNoReplyIsReported() {
        startPlugin(mapOf(MitekParam.ON_DEMAND_ENABLED to "true", MitekParam.ON_DEMAND_CHECK_URL to "http://127.0.0.1:1/api/ondemand/check",
            MitekParam.HTTP_AUTHORIZATION to "Bearer x"))
        // The action is built with the on-demand URL from the session's configuration, which
        // points at an address with no listener.
        assertEquals("cancelled", RestDepositAction(PluginSession.getInstance().config.onDemandCheckUrl).outcome {
            updateCheck("1", null, JSONObject().put("FrontImageOriginal", picture(47)).put("BackImageOriginal", picture(48)).put("EnteredAmount", 900))
        })
    }
}
