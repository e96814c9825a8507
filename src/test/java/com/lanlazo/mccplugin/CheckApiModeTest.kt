package com.lanlazo.mccplugin

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.bratavik.pmc2022_android_winter.checkPicture
import com.bratavik.pmc2022_android_winter.finishTo
import com.bratavik.pmc2022_android_winter.started
import com.bratavik.pmc2022_android_winter.waitUntil
import com.lanlazo.mccplugin.batch.AmountFormat
import com.lanlazo.mccplugin.batch.Check
import com.lanlazo.mccplugin.batch.PluginSession
import com.lanlazo.mccplugin.batch.ResultCallbacks
import com.lanlazo.mccplugin.v2.CheckItemAdapter
import com.lanlazo.mccplugin.v2.MitekBatchReviewActivity
import com.lanlazo.mccplugin.v2.MitekCheckDetailActivity
import com.lanlazo.mccplugin.v2.MitekCheckDetailWithFFActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal
import standin.CheckApiService

@RunWith(RobolectricTestRunner::class)
class CheckApiModeTest {

    private fun params(vararg more: Pair<Int, String>) = mapOf(MitekParam.BASE_URL to CheckApiService.start() + "/",
        MitekParam.ACCOUNT_ID to "ACC-7", MitekParam.ACCOUNT_NAME to "Rideway for Ann Lee") + more

    private fun MitekBatchReviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * single() throws unless exactly one batch is stored, so every test here must open just one
     * batch.
     */
    private fun storedChecks() = CheckApiService.batches.values.single().getJSONArray("Checks")

    @Test
    fun batchIsCapturedReviewedEditedAndSubmitted() {
        val host = startPlugin(params())
        val (review, request) = host.started(MitekBatchReviewActivity::class.java)
        review.captureChecks(checkPicture(11) to checkPicture(12), checkPicture(13) to checkPicture(14))
        assertEquals("2", review.text(R.id.mitek_batch_review_total_size))
        val checks = storedChecks()
        // The expected total is built from the amounts the server stored, in cents, formatted the
        // same way the screen formats it.
        val total = checks.getJSONObject(0).getInt("CheckAmount") + checks.getJSONObject(1).getInt("CheckAmount")
        assertEquals(AmountFormat.toGroupedDecimal(total), review.text(R.id.mitek_batch_review_total_amount))
        assertEquals("Rideway for Ann Lee", review.text(R.id.mitek_batch_review_account_name))

        // open the first check and change its amount
        val list = review.findViewById<ListView>(R.id.mitek_batch_review_listview)
        list.performItemClick(list.getChildAt(0), 0, 0)
        val (detail, detailRequest) = review.started(MitekCheckDetailActivity::class.java)
        // typed as the user would: cleared, then the digits, which the field reads as cents
        detail.findViewById<EditText>(R.id.mitek_detail_check_amount).apply { setText(""); setText("4500") }
        detail.saveButtonOnClick(null)
        detail.finishTo(review, detailRequest)
        assertEquals(4500, storedChecks().getJSONObject(0).getInt("CheckAmount"))

        // long-press the second and delete it
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(1), 1, 1)
        review.deleteButtonOnClick(list.getChildAt(1).findViewById<android.view.ViewGroup>(R.id.mitek_review_delete_layout).getChildAt(1))
        // The delete goes through the service, so the count is awaited rather than read at once.
        waitUntil("the delete") { review.text(R.id.mitek_batch_review_total_size) == "1" }
        assertEquals(1, storedChecks().length())
        // Only the edited check is left, so the total is its 4500 cents shown as 45.00.
        assertEquals("45.00", review.text(R.id.mitek_batch_review_total_amount))

        review.submitButtonOnClick(null)
        waitUntil("the submit") { review.isFinishing }
        val result = review.pluginResult()
        assertEquals(2, result.getIntExtra("exit_type", 0))
        assertEquals("B1", result.getStringExtra("batchID"))
        // DepositTotal is in cents, matching the one remaining check.
        assertEquals(4500, JSONObject(result.getStringExtra("extraData")!!).getInt("DepositTotal"))
        // containsAll checks only that these screens were reported, not their order or whether
        // others came too.
        assertTrue(screensShown.containsAll(listOf(MitekScreen.BATCH_REVIEW, MitekScreen.TIMER, MitekScreen.MISNAP, MitekScreen.CHECK_DETAIL)))
        review.finishTo(host, request)
    }

    @Test
    fun theHostsDelegateChangesEachRequestAndReply() {
        val host = startPlugin(params(), object : MitekDelegateAbstract() {
            // The pre-send hook sees each outgoing request; only the upload carrying the front
            // image gets EnteredAmount 1234, which the server then stores as the check's amount.
            override fun mitek_PreHttpSend(headers: JSONObject) = headers.apply { if (has("FrontImageOriginal")) put("EnteredAmount", 1234) }
            // The post-send hook rewrites the reply, so the review shows 25.00 from the altered
            // reply while the server still holds 1234.
            override fun mitek_PostHttpSend(headers: JSONObject) = headers.apply { if (has("CheckAmount")) put("CheckAmount", 2500) }
        })
        val (review, _) = host.started(MitekBatchReviewActivity::class.java)
        review.captureChecks(checkPicture(31) to checkPicture(32))
        assertEquals(1234, storedChecks().getJSONObject(0).getInt("CheckAmount"))
        assertEquals("25.00", review.text(R.id.mitek_batch_review_total_amount))
    }

    @Test
    fun flexibleFieldsAreSavedAndTheLimitsStopWithTheirMessages() {
        // Limits of one check and $1.00, plus two flexible fields of which only Pledge is
        // required.
        val host = startPlugin(params(MitekParam.BATCH_SIZE_LIMIT to "1", MitekParam.BATCH_AMOUNT_LIMIT to "1.00",
            MitekParam.FLEXIBLE_FIELDS to """[{"name":"Memo","type":"string20"},{"name":"Pledge","type":"money","required":true}]"""))
        val (review, _) = host.started(MitekBatchReviewActivity::class.java)
        review.captureChecks(checkPicture(21) to checkPicture(22), done = false)

        review.addMenuItemOnClick(null)
        // The batch already holds its one allowed check, so adding another is refused with this
        // message.
        assertEquals("This deposit holds as many checks as it can.", latestDialog().message())

        val list = review.findViewById<ListView>(R.id.mitek_batch_review_listview)
        list.performItemClick(list.getChildAt(0), 0, 0)
        // With flexible fields configured the plug-in opens the detail screen variant that shows
        // them.
        val (detail, detailRequest) = review.started(MitekCheckDetailWithFFActivity::class.java)
        val inputs = detail.findViewById<LinearLayout>(R.id.mitek_detail_ff_parent_layout)
        // One input per configured flexible field, in the configured order.
        assertEquals(2, inputs.childCount)
        detail.saveButtonOnClick(null)
        // Saving is refused until the required Pledge field has a value.
        assertEquals("Please fill in Pledge.", latestDialog().message())
        inputs.findViewById<EditText>(R.id.mitek_detail_ff_string_edittext).setText("For the ride")
        inputs.findViewById<EditText>(R.id.mitek_detail_ff_money_edittext).setText("25.00")
        detail.saveButtonOnClick(null)
        detail.finishTo(review, detailRequest)
        val fields = storedChecks().getJSONObject(0).getJSONArray("FlexibleFields")
        assertEquals("For the ride", fields.getJSONObject(0).getString("Value"))
        // The money field "25.00" is stored in cents as 2500; the string field is stored as typed.
        assertEquals(2500, fields.getJSONObject(1).getInt("Value"))

        review.submitButtonOnClick(null)
        // The captured check's amount is more than the $1.00 limit, so the submit stops with the
        // limit message.
        assertEquals("The deposit total may not exceed $1.00.", latestDialog().message())
        latestDialog().tap(DialogInterface.BUTTON_POSITIVE)
    }

    /** What the batch reports to its listener: null for success, else the error. */
    private fun outcome(call: (ResultCallbacks.ResultListener) -> Unit): String? {
        // The sentinel tells "no answer yet" apart from null, which means success.
        var outcome: String? = "none yet"
        call(object : ResultCallbacks.ResultListener {
            override fun onSuccess(response: HashMap<String, Any>?) { outcome = null }
            override fun onError(error: String?) { outcome = error }
        })
        // The listener is called on the main looper, so it has to be run until an answer arrives.
        waitUntil("the batch's answer") { outcome != "none yet" }
        return outcome
    }

    @Test
    fun aBatchIsOpenedAndLoadedAsTheServerHasIt() {
        startPlugin(params(MitekParam.FLEXIBLE_FIELDS to """[{"name":"Memo","type":"string20"},{"name":"Rate","type":"decimal"}]"""))
        val cache = PluginSession.getInstance().cache
        // An empty account id makes openBatch fail before any batch id is set.
        PluginSession.getInstance().config.accountId = ""
        assertEquals("An account is needed.", outcome { cache.openBatch(it) })
        assertNull(cache.batchId)

        // the server's batch, whose second check was deleted
        CheckApiService.batches["B7"] = JSONObject().put("AccountID", "ACC-7").put("Checks", JSONArray()
            .put(JSONObject().put("CheckID", "B7-1").put("BatchID", "B7").put("CheckStatus", 1).put("CheckAmount", 1000).put("CaptureOrder", 1)
                .put("FlexibleFields", JSONArray().put(JSONObject().put("Name", "Memo").put("Value", "For the ride"))
                    .put(JSONObject().put("Name", "Rate").put("Value", 2.35))))
            .put(JSONObject().put("CheckID", "B7-3").put("BatchID", "B7").put("CheckStatus", 1).put("CheckAmount", 2000).put("CaptureOrder", 3)))
        // The batch id is set directly, standing in for an earlier openBatch.
        cache.batchId = "B7"
        assertNull(outcome { cache.loadChecks(it) })
        assertEquals("B7-3", cache.findByOrder(3).checkId)
        val fields = cache.findByOrder(1).flexibleFields
        assertEquals("For the ride", fields[0].value)
        // A "decimal" field is read as a BigDecimal; equals also compares scale, so 2.35 must keep
        // two places.
        assertEquals(BigDecimal("2.35"), fields[1].value)
        // A check with no FlexibleFields from the server still gets one entry per configured
        // field, with a null value.
        assertEquals(null, cache.findByOrder(3).flexibleFields[0].value)
    }

    @Test
    fun reviewRowsShowTheirOwnItemWhenReused() {
        val host = startPlugin(params())
        val adapter = CheckItemAdapter(host, listOf(Check().apply { beginProcessing() }, Check().apply { checkNumber = 1042 }))
        val parent = FrameLayout(host)
        // The row built for position 0, a check still processing, is handed back as convertView
        // for position 1; the reused row must show the second check's own number and layout.
        val check = adapter.getView(1, adapter.getView(0, null, parent), parent)
        assertEquals("# 1042", check.findViewById<TextView>(R.id.mitek_review_check_number).text.toString())
        assertEquals(View.VISIBLE, check.findViewById<View>(R.id.mitek_review_check_layout).visibility)
    }
}
