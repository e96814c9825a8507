package com.bratavik.pmc2022_android_winter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.ListView
import com.onegravity.contactpicker.core.ContactPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import standin.ContactsStandIn

@RunWith(RobolectricTestRunner::class)
class ContactsTest {

    @Before
    fun deviceContacts() {
        // Granted up front so the app's permission check passes and opening Contacts launches the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(ContactsStandIn::class.java, "com.android.contacts")
    }

    /** Opens Contacts, ticks the picker's rows at these positions (none: Back) and returns to the app. */
    private fun MainActivity.pickContacts(vararg rows: Int) {
        openFromDrawer(R.id.nav_contacts)
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(ContactPickerActivity::class.java.name, request.intent.component!!.className)
        // Robolectric does not run the started activity itself, so the picker is built from the
        // same intent the app sent.
        val picker = Robolectric.buildActivity(ContactPickerActivity::class.java, request.intent).setup().get()
        if (rows.isEmpty()) {
            picker.onBackPressed()
        } else {
            val list = picker.findViewById<ListView>(com.onegravity.contactpicker.R.id.cp_contact_list)
            rows.forEach { list.setItemChecked(it, true) }
            // Called with the checked rows set so the picker returns them as its result, as its
            // Done action would.
            picker.onDone(list)
        }
        val result = shadowOf(picker)
        // The picker's result is handed back under the original request intent; an empty Intent
        // stands in when the picker set no data, as after Back.
        shadowOf(this).receiveResult(request.intent, result.resultCode, result.resultIntent ?: Intent())
        idleFor(0)
    }

    @Test
    fun pickedContactsReachTheRidersListAndHomeShows() {
        val activity = startApp()
        activity.logIn()
        // Rows 0 and 1 are the first two contacts in ContactsStandIn; both are new, so the server
        // reports two added.
        activity.pickContacts(0, 1)
        waitUntil("the contacts answer") { ShadowToast.showedToast("Added <2> Updated <0> Skipped <0>") }
        assertEquals(R.id.nav_home, activity.currentDestination())
        // The server keeps contacts per account id and then per email, so the lookup checks that
        // each field arrived under its own key.
        val carol = AppServer.contacts["A1001"]!!["carol@example.org"]!!
        assertEquals("Carol", carol.getString("FirstName"))
        assertEquals("Diaz", carol.getString("LastName"))
        assertEquals("617-555-0101", carol.getString("PhoneNumber"))
        assertEquals("1 Main St", carol.getString("Address1"))
        assertEquals("Boston", carol.getString("City"))
        assertEquals("MA", carol.getString("State"))
        assertEquals("02110", carol.getString("Zip"))
        assertEquals("US", carol.getString("CountryCode"))
        assertTrue(AppServer.contacts["A1001"]!!.containsKey("dan@example.org"))

        // Sending the same two contacts again gives Updated <2>, because their emails already
        // exist for the account.
        activity.pickContacts(0, 1)
        waitUntil("the second answer") { ShadowToast.showedToast("Added <0> Updated <2> Skipped <0>") }
    }

    @Test
    fun backingOutOfThePickerGoesHomeWithNothingSent() {
        val activity = startApp()
        activity.logIn("ben", "snowday")
        // No rows, so the picker is left with Back: Home is shown and nothing is stored for this
        // account.
        activity.pickContacts()
        assertEquals(R.id.nav_home, activity.currentDestination())
        assertNull(AppServer.contacts["B2002"])
    }

    @Test
    fun beforeLoginContactsOpensNoPicker() {
        val activity = startApp()
        // With nobody logged in, choosing Contacts starts no activity and the Contacts screen
        // stays current.
        activity.openFromDrawer(R.id.nav_contacts)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(R.id.nav_contacts, activity.currentDestination())
    }
}
