package com.bratavik.pmc2022_android_winter

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import standin.StandInServers

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Opens the login screen from the drawer first, so the form fields exist before they are
     * filled in.
     */
    private fun MainActivity.tryLogIn(user: String, password: String) {
        openFromDrawer(R.id.nav_login)
        findViewById<EditText>(R.id.UserName).setText(user)
        findViewById<EditText>(R.id.Password).setText(password)
        findViewById<Button>(R.id.login_button).performClick()
    }

    @Test
    fun loginRegistersTheDeviceSavesTheSessionAndShowsHome() {
        val activity = startApp()
        activity.tryLogIn("ann", "winter22")
        waitUntil("the login Snackbar") { activity.showsText("Successfully logged into Acme") }
        val device = AppServer.devices["A1001"]!!
        // The device is registered with the same FCM registration id the app holds, and that id
        // must not be empty.
        assertEquals(fcmRegistrationID, device.getString("RegistrationID"))
        assertTrue(fcmRegistrationID.isNotEmpty())
        assertEquals("donation_WC", AppServer.notifications["A1001"]!!.getJSONObject(0).getString("recordtype"))
        // The server answers the login with five notifications, the first of type donation_WC.
        assertEquals(5, AppServer.notifications["A1001"]!!.length())
        // The saved session is the login answer as JSON, and its Main_ID is the account the device
        // was registered under.
        val session = JSONObject(prefs!!.getString(LOGIN_SESSION, "")!!)
        assertEquals("A1001", session.getString("Main_ID"))

        waitUntil("the summary") { saveMyPmcResponse != "" }
        // Home opens only after a delay; idling three seconds lets it happen before the screen is
        // checked.
        idleFor(3000)
        assertEquals(R.id.nav_home, activity.currentDestination())
        assertEquals(" $1,250", activity.findViewById<TextView>(R.id.TotalRaised).text.toString())
        assertEquals("Raised: $12,500", activity.findViewById<TextView>(R.id.Raised).text.toString())
        assertEquals("Options: Virtual Rider", activity.findViewById<TextView>(R.id.Lodge).text.toString())
    }

    @Test
    fun leavingLoginBeforeHomeOpensKeepsTheScreenChosen() {
        val activity = startApp()
        activity.tryLogIn("ann", "winter22")
        waitUntil("the summary and the session") { saveMyPmcResponse != "" && prefs!!.getString(LOGIN_SESSION, "") != "" }
        // Choosing FAQ before that delay ends leaves FAQ on screen: the pending switch to Home
        // does not override the user's choice.
        activity.openFromDrawer(R.id.nav_faq)
        idleFor(3000)
        assertEquals(R.id.nav_faq, activity.currentDestination())
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        val activity = startApp()
        activity.tryLogIn("ann", "summer")
        waitUntil("the error toast") { ShadowToast.showedToast("The user name or password is incorrect.") }
        assertEquals(R.id.nav_login, activity.currentDestination())
        // After a rejected login no session is saved, so the default empty string comes back.
        assertEquals("", prefs!!.getString(LOGIN_SESSION, ""))
    }

    @Test
    fun serverDownShowsTheNetworkError() {
        val activity = startApp()
        StandInServers.stop()
        try {
            activity.tryLogIn("ann", "winter22")
            waitUntil("the network toast") {
                ShadowToast.showedToast("Network error - please check your connection and try again.")
            }
        } finally {
            StandInServers.start()
        }
    }

    @Test
    fun fabFetchesTheSummaryAgain() {
        val activity = startApp()
        activity.logIn()
        // The server's copy of the rider changes, so only a new fetch can bring 2000 into the
        // saved summary.
        AppServer.riders["ann"]!!.put("Raised", 2000)
        activity.findViewById<android.view.View>(R.id.fab).performClick()
        waitUntil("the new summary") { JSONObject(saveMyPmcResponse).getInt("Raised") == 2000 }
        assertTrue(activity.showsText("Updating info from PMC..."))
    }

    private fun MainActivity.notify(message: String, amount: String? = null, timeStamp: String? = null) {
        // The broadcast is limited to this app's package; Amount and TimeStamp may be null, as for
        // plain messages.
        sendBroadcast(Intent("com.PMC.Broadcast").setPackage(packageName)
            .putExtra("Message", message).putExtra("Amount", amount).putExtra("TimeStamp", timeStamp))
        // Idling lets the app's receiver handle the broadcast before the test reads the views.
        idleFor(0)
    }

    private fun MainActivity.progressImage() =
        shadowOf(findViewById<ImageView>(R.id.progressBar).drawable).createdFromResId

    @Test
    fun notificationsUpdateTheAmountOnlyWhenNewer() {
        val activity = startApp()
        activity.logIn()
        val raised = activity.findViewById<TextView>(R.id.Raised)

        activity.notify("New donation", "$1,500.00", "2022-01-10 10:00:00")
        // The amount arrives with cents and is shown without them; 1500 of the 2500 goal gives the
        // 60 band.
        assertEquals("$1,500", raised.text.toString())
        assertEquals(" $1,500", activity.findViewById<TextView>(R.id.TotalRaised).text.toString())
        assertEquals(R.drawable.scale60, activity.progressImage())
        assertTrue(ShadowToast.showedToast("New donation"))

        // The same time stamp and an older one both leave the amount as it was, though their
        // messages are still toasted.
        activity.notify("Same again", "$2,000.00", "2022-01-10 10:00:00")
        activity.notify("Older one", "$2,000.00", "2022-01-09 08:00:00")
        assertEquals("$1,500", raised.text.toString())

        activity.notify("Newer one", "$2,500.00", "2022-01-11 09:00:00")
        assertEquals("$2,500", raised.text.toString())
        // 2500 of 2500 reaches the 100 band.
        assertEquals(R.drawable.scale100, activity.progressImage())
        assertTrue(ShadowToast.showedToast("Same again") && ShadowToast.showedToast("Older one"))
    }

    @Test
    fun updatedMessageFetchesTheSummaryAgain() {
        val activity = startApp()
        activity.logIn()
        AppServer.riders["ann"]!!.put("Goal", 5000)
        // This message text, with no amount, makes the app fetch the summary again instead of
        // changing a figure.
        activity.notify("Your PMC information has been updated")
        waitUntil("the new summary") { JSONObject(saveMyPmcResponse).getInt("Goal") == 5000 }
        assertTrue(ShadowToast.showedToast("Your PMC information has been updated"))
    }
}
