/*
 * Runs the SOAP mobile deposit mode end to end in single-capture mode against SoapDepositService.
 * Each test starts the plug-in, types an amount on the single-check review screen and takes
 * pictures in the capture activity. Control then returns up the chain through finishTo, each
 * child's result going to its parent: retake to fix errors, fix errors to capture, capture to
 * review. The 500.00 amount limit in params() decides the over-limit case. screensShown, filled by
 * the delegate in PluginTestSupport, records the screens the plug-in reported.
 */
package com.lanlazo.mccplugin

import android.content.DialogInterface
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bratavik.pmc2022_android_winter.checkPicture
import com.bratavik.pmc2022_android_winter.finishTo
import com.bratavik.pmc2022_android_winter.started
import com.bratavik.pmc2022_android_winter.takeCheck
import com.bratavik.pmc2022_android_winter.waitUntil
import com.bratavik.pmc2022_android_winter.withText
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapFixErrorsActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity
import com.lanlazo.mccplugin.v2.MitekSingleCheckReviewActivity
import com.lanlazo.mccplugin.v2.MitekViewAndZoomImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SoapDepositService

@RunWith(RobolectricTestRunner::class)
class SoapModeTest {

    /**
     * A function rather than a field, so SoapDepositService.start() is called for every test and
     * its returned address becomes the server URL.
     */
    private fun params() = mapOf(MitekParam.MOBILE_DEPOSIT_API_ENABLED to "true",
        MitekParam.MOBILE_DEPOSIT_SERVER_URL to SoapDepositService.start(),
        MitekParam.MOBILE_DEPOSIT_ADMIN_NAME to "bank-admin", MitekParam.MOBILE_DEPOSIT_ADMIN_PASSWORD to "admin-secret",
        MitekParam.MOBILE_DEPOSIT_USER_NAME to "rider", MitekParam.MOBILE_DEPOSIT_USER_PASSWORD to "rider-secret",
        MitekParam.MOBILE_DEPOSIT_CHECK_AMT_LIMIT to "500.00", MitekParam.SINGLE_CAPTURE_ENABLED to "true",
        MitekParam.ACCOUNT_NAME to "Rideway for Ann Lee")

    /** Starts the plug-in, enters the amount and returns the review screen and its capture activity. */
    private fun enterAmount(amount: String): Pair<MitekSingleCheckReviewActivity, Pair<MitekMiSnapPlusTimerActivity, android.content.Intent>> {
        // With single capture on, the review screen is the first one opened. Pressing Next after
        // the amount opens the capture activity, whose request intent is returned so the test can
        // finish it back to the review.
        val (review, _) = startPlugin(params()).started(MitekSingleCheckReviewActivity::class.java)
        review.findViewById<EditText>(R.id.mitek_single_review_enter_amount_edittext).setText(amount)
        review.enterAmountNextOnClick(null)
        return review to review.started(MitekMiSnapPlusTimerActivity::class.java)
    }

    private fun MitekSingleCheckReviewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun checkIsDepositedReviewedChangedZoomedAndSubmitted() {
        val (review, capture) = enterAmount("120.50")
        capture.first.takeCheck(checkPicture(31, amountWritten = false), checkPicture(32))
        // Only once capture finishes to the review does the review show the typed amount and a
        // check number.
        capture.first.finishTo(review, capture.second)
        assertEquals("120.50", review.text(R.id.mitek_single_review_check_amt))
        // The check number is checked only as four digits, not as a fixed value.
        assertTrue(review.text(R.id.mitek_single_review_check_num).matches(Regex("\\d{4}")))

        review.changeAmountOnClick(null)
        // The dialog's amount field is found by its current text, which shows the earlier amount
        // with a currency sign.
        val input = latestDialog().window!!.decorView.withText("$120.50") as EditText
        input.setText("")
        // Typed digits are read as cents, so 9900 becomes 99.00. The test waits for the label
        // because it is not read straight after the tap.
        input.setText("9900")
        latestDialog().tap(DialogInterface.BUTTON_POSITIVE)
        waitUntil("the new amount") { review.text(R.id.mitek_single_review_check_amt) == "99.00" }

        review.imageOnClick(review.findViewById(R.id.mitek_single_review_front_image))
        // The zoom screen is built by hand from the intent the review recorded, since Robolectric
        // does not launch it.
        val zoom = Robolectric.buildActivity(MitekViewAndZoomImageActivity::class.java,
            shadowOf(review).nextStartedActivity).setup().get()
        assertNotNull(zoom.findViewById<ImageView>(R.id.mitek_zoom_check_image).drawable)
        zoom.cancelImageOnClick(null)
        assertTrue(zoom.isFinishing)

        review.submitCheckOnClick(null)
        waitUntil("the submit") { review.isFinishing }
        // A submitted deposit ends with exit_type 2, whereas the paths that leave without
        // depositing end with 1.
        assertEquals(2, review.pluginResult().getIntExtra("exit_type", 0))
        assertTrue(screensShown.containsAll(listOf(MitekScreen.SINGLE_CHECK_REVIEW, MitekScreen.IMAGE_VIEW)))
    }

    @Test
    fun rejectedCheckIsRetakenFromTheFixErrorsScreen() {
        val (review, capture) = enterAmount("75.00")
        // An empty 320×140 front bitmap is what sends capture to the fix-errors screen instead of
        // back to the review.
        capture.first.takeCheck(android.graphics.Bitmap.createBitmap(320, 140, android.graphics.Bitmap.Config.ARGB_8888), checkPicture(34))
        val (fix, fixRequest) = capture.first.started(MitekMiSnapFixErrorsActivity::class.java)
        val row = fix.findViewById<ListView>(R.id.mitek_error_listview).getChildAt(0)
        assertNotNull(row.withText("The front of the check could not be read. Please take it again."))
        assertTrue(screensShown.contains(MitekScreen.ERROR_REVIEW))

        // Retake opens a fresh capture activity from the fix-errors screen. Its result is passed
        // to fix errors, then to the first capture, then to the review, in that order.
        row.withText("Retake")!!.performClick()
        val (retake, retakeRequest) = fix.started(MitekMiSnapPlusTimerActivity::class.java)
        retake.takeCheck(checkPicture(33, amountWritten = false), checkPicture(34))
        retake.finishTo(fix, retakeRequest)
        fix.finishTo(capture.first, fixRequest)
        capture.first.finishTo(review, capture.second)
        // The amount typed before the retake survives it unchanged.
        assertEquals("75.00", review.text(R.id.mitek_single_review_check_amt))
    }

    @Test
    fun checkOverTheLimitIsRemovedAndTheDepositEnds() {
        // 600.00 is above the 500.00 limit set in params(), so the check comes back as over the
        // limit.
        val (review, capture) = enterAmount("600.00")
        capture.first.takeCheck(checkPicture(35, amountWritten = false), checkPicture(36))
        val (fix, fixRequest) = capture.first.started(MitekMiSnapFixErrorsActivity::class.java)
        val row = fix.findViewById<ListView>(R.id.mitek_error_listview).getChildAt(0)
        assertNotNull(row.withText("This check is over the amount allowed for mobile deposit."))
        row.findViewById<android.view.View>(R.id.mitek_error_remove_single_button).performClick()
        assertEquals("Remove this check and end the deposit?", latestDialog().message())
        // Confirming removes the only check. After the chain finishes, the review ends the plug-in
        // with exit_type 1.
        latestDialog().tap(DialogInterface.BUTTON_POSITIVE)
        fix.finishTo(capture.first, fixRequest)
        capture.first.finishTo(review, capture.second)
        waitUntil("the plug-in to end") { review.isFinishing }
        assertEquals(1, review.pluginResult().getIntExtra("exit_type", 0))
    }
}
