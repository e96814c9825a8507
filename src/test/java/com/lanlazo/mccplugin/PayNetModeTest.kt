package com.lanlazo.mccplugin

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.bratavik.pmc2022_android_winter.checkPicture
import com.bratavik.pmc2022_android_winter.finishTo
import com.bratavik.pmc2022_android_winter.started
import com.bratavik.pmc2022_android_winter.takeCheck
import com.bratavik.pmc2022_android_winter.waitUntil
import com.bratavik.pmc2022_android_winter.withText
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapFixErrorsActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapInstructionActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity
import com.lanlazo.mccplugin.v2.MitekBatchReviewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.PayNetService

@RunWith(RobolectricTestRunner::class)
class PayNetModeTest {

    @Test
    fun batchIsEvaluatedFixedAndPosted() {
        // The session's state id and token must exist before startPlugin, since they are passed in
        // as parameters.
        val (stateId, token) = PayNetService.let { it.start(); it.openSession() }
        val host = startPlugin(mapOf(MitekParam.PAYNET_ENABLED to "true", MitekParam.BASE_URL to PayNetService.baseUrl,
            MitekParam.PAYNET_PARTNER_ID to "42", MitekParam.PAYNET_SESSION_STATE_ID to stateId,
            MitekParam.PAYNET_SESSION_TOKEN to token, MitekParam.ACCOUNT_NAME to "Rideway for Ann Lee"))
        val (review, request) = host.started(MitekBatchReviewActivity::class.java)

        // the second check's amount cannot be read: it waits on the fix-errors screen
        val (capture, captureRequest) = review.started(MitekMiSnapPlusTimerActivity::class.java)
        capture.takeCheck(checkPicture(41), checkPicture(42))
        // Drawn without the amount box, so this check's amount cannot be read.
        capture.takeCheck(checkPicture(43, amountWritten = false), checkPicture(44))
        val (instructions, instructionsRequest) = capture.started(MitekMiSnapInstructionActivity::class.java)
        // Done on the instructions screen ends capturing, after which the capture activity opens
        // fix-errors.
        instructions.doneButtonOnClick(null)
        instructions.finishTo(capture, instructionsRequest)

        val (fix, fixRequest) = capture.started(MitekMiSnapFixErrorsActivity::class.java)
        val list = fix.findViewById<ListView>(R.id.mitek_error_listview)
        // Only the unreadable check is listed; the first one passed.
        assertEquals(1, list.count)
        val row = list.getChildAt(0)
        // The !! makes the test fail if this message is not shown in the row.
        row.withText("The amount could not be read. Please enter it.")!!
        row.findViewById<EditText>(R.id.mitek_error_amount_edittext).setText("30.00")
        // Resubmit sends the check again with the amount typed in by hand.
        row.withText("Resubmit")!!.performClick()
        fix.finishTo(capture, fixRequest)
        capture.finishTo(review, captureRequest)
        // After the fix both checks are in the batch.
        assertEquals("2", review.findViewById<TextView>(R.id.mitek_batch_review_total_size).text.toString())

        review.submitButtonOnClick(null)
        waitUntil("the post") { review.isFinishing }
        val result = review.pluginResult()
        assertEquals(2, result.getIntExtra("exit_type", 0))
        val summary = PayNetService.posted.getValue("PN1")
        val extraData = JSONObject(result.getStringExtra("extraData")!!)
        assertEquals(summary.getString("TransactionId"), extraData.getString("TransactionId"))
        // The amounts are doubles, so they are compared within 0.001.
        assertEquals(summary.getDouble("SubmittedAmount"), extraData.getDouble("SubmittedAmount"), 0.001)
        review.finishTo(host, request)
    }
}
