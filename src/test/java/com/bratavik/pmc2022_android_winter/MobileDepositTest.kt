package com.bratavik.pmc2022_android_winter

import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.EditText
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapInstructionActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity
import com.lanlazo.mccplugin.v2.MitekSingleCheckReviewActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import standin.OnDemandCheckService

@RunWith(RobolectricTestRunner::class)
class MobileDepositTest {

    /** Opens Mobile Deposit and enters the amount in the plug-in; returns the capture activity. */
    private fun MainActivity.startDeposit(amount: String): Triple<MitekSingleCheckReviewActivity, Intent, Pair<MitekMiSnapPlusTimerActivity, Intent>> {
        // The drawer entry starts the plug-in's review activity for a result; started waits for
        // that request and builds the activity from its intent.
        openFromDrawer(R.id.nav_mobile_deposit)
        val (review, request) = started(MitekSingleCheckReviewActivity::class.java)
        review.findViewById<EditText>(com.lanlazo.mccplugin.R.id.mitek_single_review_enter_amount_edittext).setText(amount)
        // The null view argument is ignored by the handler here; pressing Next is what makes the
        // review start the timed capture activity.
        review.enterAmountNextOnClick(null)
        // The review and its request intent are returned so that the caller can later hand the
        // review's result back to the main activity.
        return Triple(review, request, review.started(MitekMiSnapPlusTimerActivity::class.java))
    }

    /** Deposits a check in the plug-in and returns what it hands back to the app. */
    private fun MainActivity.depositCheck(amount: String, front: Bitmap, back: Bitmap): Intent {
        val (review, request, capture) = startDeposit(amount)
        capture.first.takeCheck(front, back)
        capture.first.finishTo(review, capture.second)
        // The review finishes by itself once it has the capture's result; its result intent is
        // read before being passed on, because the caller returns it.
        waitUntil("the plug-in to finish") { review.isFinishing }
        val result = shadowOf(review).resultIntent
        review.finishTo(this, request)
        return result
    }

    private fun MainActivity.text(id: Int) = findViewById<EditText>(id).text.toString()

    @Test
    fun checkIsDepositedLookedUpSavedAndItsDonorFoundAgain() {
        val activity = startApp()
        activity.logIn()
        val result = activity.depositCheck("120.50", checkPicture(1), checkPicture(2))
        // A completed capture hands back exit_type 2; backing out in
        // backingOutOfTheCaptureGoesHome gives 1.
        assertEquals(2, result.getIntExtra("exit_type", 0))
        val extraData = JSONObject(result.getStringExtra("extraData")!!)
        val check = extraData.getJSONArray("checksList").getJSONObject(0)
        val taken = OnDemandCheckService.checks[extraData.getString("TransactionReferenceId")]!!
        assertEquals(taken.getString("postDateTime"), extraData.getString("PostDateTime"))
        // The amount "120.50" typed in the plug-in comes back in cents: 120.50 × 100 = 12050.
        assertEquals(12050, check.getInt("CheckAmount"))

        // Moves the clock on so that the app's delayed donor lookup is sent.
        idleFor(1000)
        waitUntil("the donor lookup") { ShadowToast.showedToast("Successfully received donor info from Rideway") }
        assertEquals("120.50", activity.text(R.id.checkAmount))
        // A first-time check writer has no donor on record, so the name field stays empty.
        assertEquals("", activity.text(R.id.Name1))
        activity.findViewById<Button>(R.id.depositButton).performClick()
        // With Name1 empty the save is refused locally and only the toast shows.
        assertTrue(ShadowToast.showedToast("Need to specify NAME"))

        activity.findViewById<EditText>(R.id.Name1).setText("Grace")
        activity.findViewById<EditText>(R.id.email).setText("grace@example.org")
        activity.findViewById<Button>(R.id.depositButton).performClick()
        waitUntil("the donation") { ShadowToast.showedToast("Successfully saved donation") }
        assertEquals(R.id.nav_home, activity.currentDestination())
        // Donations are stored under the CheckID the plug-in reported.
        val donation = AppServer.donations[check.getString("CheckID")]!!
        assertEquals("Grace", donation.getString("Name1"))
        // The MICR line is carried from the check into the donation, and that saved record is what
        // the second lookup finds.
        assertEquals(check.getString("MICR"), donation.getString("MICR"))

        // the same check writer again: the donor saved the first time is found
        activity.depositCheck("75.00", checkPicture(1), checkPicture(3))
        idleFor(1000)
        waitUntil("the second lookup") { activity.text(R.id.Name1) == "Grace" }
        assertEquals("grace@example.org", activity.text(R.id.email))
        // The amount comes from the new check, not from the donor saved before.
        assertEquals("75.00", activity.text(R.id.checkAmount))
    }

    @Test
    fun aCheckOf250NeedsTheDonorsAddressOrEmailAndAnEditedAmountIsSentInCents() {
        val activity = startApp()
        activity.logIn()
        // At 250.00 the form asks for more than a name; the first test's 120.50 needed only Name1.
        val result = activity.depositCheck("250.00", checkPicture(4), checkPicture(5))
        val checkId = JSONObject(result.getStringExtra("extraData")!!).getString("TransactionReferenceId")
        // tapped before the donor lookup answers: nothing is saved yet
        activity.findViewById<Button>(R.id.depositButton).performClick()
        waitUntil("the donor lookup") { ShadowToast.showedToast("Successfully received donor info from Rideway") }
        assertTrue(AppServer.donations.isEmpty())

        activity.findViewById<EditText>(R.id.Name1).setText("Grace")
        activity.findViewById<Button>(R.id.depositButton).performClick()
        assertTrue(ShadowToast.showedToast("Need to specify NAME and either EMAIL or ADDRESS"))

        activity.findViewById<EditText>(R.id.email).setText("grace@example.org")
        // The amount is edited by hand, and 250.5 is sent as the string "25050" in cents under
        // ChangedAmount.
        activity.findViewById<EditText>(R.id.checkAmount).setText("250.5")
        activity.findViewById<Button>(R.id.depositButton).performClick()
        waitUntil("the donation") { ShadowToast.showedToast("Successfully saved donation") }
        assertEquals("25050", AppServer.donations[checkId]!!.getString("ChangedAmount"))
    }

    @Test
    fun backingOutOfTheCaptureGoesHome() {
        val activity = startApp()
        activity.logIn()
        val (review, request, capture) = activity.startDeposit("20.00")
        // The capture activity first opens its instructions screen; pressing back there stands for
        // the user giving up.
        val (instructions, instructionsRequest) = capture.first.started(MitekMiSnapInstructionActivity::class.java)
        instructions.onBackPressed()
        // Each result is passed up one level in turn: instructions to capture, capture to review,
        // review to the app.
        instructions.finishTo(capture.first, instructionsRequest)
        capture.first.finishTo(review, capture.second)
        waitUntil("the plug-in to finish") { review.isFinishing }
        assertEquals(1, shadowOf(review).resultIntent.getIntExtra("exit_type", 0))
        review.finishTo(activity, request)
        // After a cancelled capture the app navigates back to Home.
        assertEquals(R.id.nav_home, activity.currentDestination())
    }
}
