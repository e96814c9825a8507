/*
 * Robolectric tests of the Home screen, which formats a saved summary JSON into text views and a
 * progress image. showHome writes the summary where the login code keeps it, then moves to FAQ and
 * back so Home is built again from it. The tests cover the defaults before any login, the field
 * mapping and formatting, the days-to-go text, the progress bands and null or missing fields.
 */
package com.bratavik.pmc2022_android_winter

import android.widget.ImageView
import android.widget.TextView
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Raised is half of Goal, so the progress image is the 50 band, and EventOptions V maps to
     * Virtual Rider.
     */
    private val summary = JSONObject("""{"TotalRaised": 12500, "T_Years": 6, "P_Years": 5, "V_Years": 1,
        "Raised": 1250, "Goal": 2500, "PhotoURL": "https://api.example/photos/A1001.png",
        "TimeSlots": "Saturday 9:00", "Instructors": "Kim and Joe", "EventOptions": "V"}""")

    /** Shows Home again with this summary saved, as after a login. */
    private fun MainActivity.showHome(json: JSONObject) {
        // Home reads this value when its view is built, so it is set before the two navigations.
        saveMyPmcResponse = json.toString()
        // Leaving for FAQ first makes opening Home create it again instead of staying on the
        // current instance.
        openFromDrawer(R.id.nav_faq)
        openFromDrawer(R.id.nav_home)
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives the drawable resource id the progress image was created from, so bands are compared by
     * resource.
     */
    private fun MainActivity.progressImage() = shadowOf(findViewById<ImageView>(R.id.progressBar).drawable).createdFromResId

    @Test
    fun withNobodyLoggedInHomeKeepsItsDefaults() {
        val activity = startApp()
        // With nothing saved, the amount shows a space and $0, and the image is the 0 band.
        assertEquals(" $0", activity.text(R.id.TotalRaised))
        assertEquals("Your PMC summary", activity.text(R.id.text_home))
        assertEquals(R.drawable.scale0, activity.progressImage())
    }

    @Test
    fun homeShowsTheSummary() {
        val activity = startApp()
        activity.showHome(summary)
        // The summary's Raised value, 1250, goes to the TotalRaised view, while TotalRaised,
        // 12500, shows in the Raised view with its label; amounts get thousands separators.
        assertEquals(" $1,250", activity.text(R.id.TotalRaised))
        assertEquals("Raised: $12,500", activity.text(R.id.Raised))
        assertEquals("$2,500", activity.text(R.id.Goal))
        assertEquals("Years: 6", activity.text(R.id.Years))
        assertEquals("Rider: 5", activity.text(R.id.RiderYears))
        assertEquals("Volunteer: 1", activity.text(R.id.VolunteerYears))
        assertEquals("Time Slots: Saturday 9:00", activity.text(R.id.Route))
        // Two spaces: the label ends with a space and the value is also preceded by one.
        assertEquals("Instructors:  Kim and Joe", activity.text(R.id.Trans))
        assertEquals("Options: Virtual Rider", activity.text(R.id.Lodge))
        assertEquals(R.drawable.scale50, activity.progressImage())
        // Picasso fetches the photo from the stand-in server
        waitUntil("the photo") { activity.findViewById<ImageView>(R.id.userImage).drawable != null }
    }

    @Test
    fun daysToGoCountFromTodayWithThreeDaysOffFromOctoberToFebruary() {
        val activity = startApp()
        activity.showHome(summary)
        val today = LocalDate.now()
        var days = ChronoUnit.DAYS.between(today, LocalDate.of(2022, 5, 9))
        // Three days come off when today's month is October to February, so the expected text
        // follows the same rule as the screen.
        if (today.monthValue > 9 || today.monthValue < 3) days -= 3
        assertEquals("$days Days to Winter Cycle 2022", activity.text(R.id.daysLeftTextView))
    }

    @Test
    fun progressImageFollowsRaisedOverGoalInFivePercentBands() {
        val activity = startApp()
        val bands = listOf(Pair(0, 2500) to R.drawable.scale0, Pair(124, 2500) to R.drawable.scale0,
            Pair(125, 2500) to R.drawable.scale5, Pair(937, 2500) to R.drawable.scale35,
            Pair(2499, 2500) to R.drawable.scale95, Pair(2500, 2500) to R.drawable.scale100,
            Pair(4000, 2500) to R.drawable.scale100, Pair(10, 0) to R.drawable.scale100)
        for ((figures, image) in bands) {
            // Copied from the summary each time so only Raised and Goal change between rounds.
            activity.showHome(JSONObject(summary.toString()).put("Raised", figures.first).put("Goal", figures.second))
            // The message names the figures, so a failing band shows which pair caused it.
            assertEquals("${figures.first} of ${figures.second}", image, activity.progressImage())
        }
    }

    @Test
    fun missingFieldsShowBlankAndOtherOptionsFenwayPark() {
        val activity = startApp()
        activity.showHome(JSONObject(summary.toString()).put("TimeSlots", JSONObject.NULL)
            .put("Instructors", JSONObject.NULL).put("EventOptions", "F"))
        // A null TimeSlots or Instructors leaves the line as a single space, label included.
        assertEquals(" ", activity.text(R.id.Route))
        assertEquals(" ", activity.text(R.id.Trans))
        // Option F shows as Fenway Park.
        assertEquals("Options: Fenway Park", activity.text(R.id.Lodge))
        activity.showHome(JSONObject(summary.toString()).put("EventOptions", JSONObject.NULL))
        assertEquals(" ", activity.text(R.id.Lodge))
        // The summary has no Team key, and the Team view stays empty rather than a space.
        assertEquals("", activity.text(R.id.Team))
    }
}
