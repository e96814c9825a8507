package com.bratavik.pmc2022_android_winter

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsToolbarFabHomeDrawerMenuAndChannel() {
        // The toolbar title, the FAB and text_home are checked straight after setup, so the start
        // destination must be Home without any navigation.
        val activity = startApp()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
        assertEquals("Home", activity.supportActionBar!!.title)
        assertNotNull(activity.findViewById<View>(R.id.text_home))

        // the hamburger opens the drawer on a top-level screen
        activity.onSupportNavigateUp()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer's open animation is stepped by hand: each turn moves the main looper clock
        // one 16 ms frame and lets the drawer compute its next scroll, so 60 turns give it about
        // 960 ms to settle before isDrawerOpen is asked.
        repeat(60) { idleFor(16); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // Six entries, the same six ids that eachDrawerEntryOpensItsScreenWithItsTitle walks
        // through.
        assertEquals(6, activity.findViewById<NavigationView>(R.id.nav_view).menu.size())

        // A fake menu lets onCreateOptionsMenu inflate the options menu without a real toolbar;
        // true means the menu is to be shown.
        val menu = RoboMenu(activity)
        assertTrue(activity.onCreateOptionsMenu(menu))
        assertEquals("Settings", menu.getItem(0).title)

        val channels = activity.getSystemService(NotificationManager::class.java)
        // The channel is looked up by its id, so this fails with a null if the start path did not
        // create it.
        assertEquals("PMC updates", channels.getNotificationChannel("pmc_updates").name)
    }

    @Test
    fun startStoresTheFcmTokenAndAsksForContacts() {
        val activity = startApp()
        // fcmRegistrationID is a top-level value filled during start; the toast must carry that
        // same token.
        assertTrue(fcmRegistrationID.isNotEmpty())
        assertTrue(ShadowToast.showedToast("FCM registration Token: $fcmRegistrationID"))
        assertEquals(Manifest.permission.READ_CONTACTS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun contactsRationaleIsShownBeforeTheRequest() {
        // The rationale flag has to be set before startApp, because the permission check runs
        // during the activity's start.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        val activity = startApp()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Read Contacts permission", shadowOf(dialog).title)
        // Still null while the dialog is up, so the request is made only after the user accepts.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // A zero-length idle runs what the click posted without moving the clock.
        idleFor(0)
        assertEquals(Manifest.permission.READ_CONTACTS,
            shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun eachDrawerEntryOpensItsScreenWithItsTitle() {
        val activity = startApp()
        // mapOf keeps insertion order, so Login is visited before Home and the loop leaves the app
        // on Home; each menu id is also the id of the destination it opens.
        val screens = mapOf(R.id.nav_mypmc to "My PMC", R.id.nav_mobile_deposit to "Mobile Deposit",
            R.id.nav_contacts to "Contacts", R.id.nav_faq to "FAQ", R.id.nav_login to "Login", R.id.nav_home to "Home")
        for ((id, title) in screens) {
            activity.openFromDrawer(id)
            assertEquals(id, activity.currentDestination())
            assertEquals(title, activity.supportActionBar!!.title)
        }
    }

    @Test
    fun faqShowsItsSnackbarAndLoadsItsPage() {
        val activity = startApp()
        activity.openFromDrawer(R.id.nav_faq)
        // showsText walks the window's decor view, which also holds the Snackbar's text.
        assertTrue(activity.showsText("Trying to view page FAQ"))
        // ShadowWebView records the URL handed to loadUrl without any network access.
        assertEquals("https://secure.charity-ride.example/home/faq",
            shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun myPmcShowsItsText() {
        val activity = startApp()
        activity.openFromDrawer(R.id.nav_mypmc)
        assertEquals("This is Fundraising Fragment", activity.findViewById<TextView>(R.id.text).text.toString())
    }
}
