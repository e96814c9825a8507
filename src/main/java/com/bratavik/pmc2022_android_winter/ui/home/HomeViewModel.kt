/*
 * Turns a saved JSON profile into the home screen. updateUIfromJson reads fixed keys, loads the
 * photo with Picasso, and writes year counts, amounts and options into TextViews. It also counts
 * the days to a fixed date and picks one of twenty-one progress images in 5% steps.
 * updateRaisedFromNotification refreshes only the amounts and the progress image from a currency
 * string, taking the goal from the shared saveMyPmcResponse. Both methods look up widgets by id in
 * the passed view, so that view must be the home layout's root. The two date helpers are not used
 * by the other methods here and need API 26.
 */
package com.bratavik.pmc2022_android_winter.ui.home

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModel
import com.bratavik.pmc2022_android_winter.R
import com.bratavik.pmc2022_android_winter.bIsHistoryNotification
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Calendar
import org.json.JSONObject

class HomeViewModel : ViewModel() {

    /**
     * Parses d with the DateTimeFormatter pattern given in format; text that does not match the
     * pattern throws DateTimeParseException.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun getLocalDateFromString(d: String, format:String) : LocalDate {

        val dd = LocalDate.parse(d, DateTimeFormatter.ofPattern(format))
        return dd
    }

    /**
     * Whole days from fromDate to toDate, negative when toDate is earlier: the 10th to the 1st of
     * a month gives -9.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public fun getDaysDif (fromDate: LocalDate, toDate: LocalDate) : Long
    {
        return ChronoUnit.DAYS.between(fromDate, toDate)
    }

    public fun updateUIfromJson(json: String, view: View): Unit {

        // An empty string leaves every widget as the layout set it; any other text must be a JSON
        // object, or JSONObject throws.
        if (json.isEmpty()) {
            return
        }

        val jsonObject = JSONObject(json)

        // get throws JSONException if any of these keys is missing, so all ten must be present,
        // though a JSON null value is allowed and arrives as JSONObject.NULL.
        val TotalRaised: Any = jsonObject.get("TotalRaised")
        val TCYears: Any = jsonObject.get("T_Years")
        val PCYears: Any = jsonObject.get("P_Years")
        val VCYears: Any = jsonObject.get("V_Years")
        val Raised: Any = jsonObject.get("Raised")
        val Goal: Any = jsonObject.get("Goal")
        val PhotoURL: Any = jsonObject.get("PhotoURL")
        val TimeSlots: Any = jsonObject.get("TimeSlots")
        val Instructors: Any = jsonObject.get("Instructors")
        val EventOptions: Any = jsonObject.get("EventOptions")


        val userImage : ImageView = view.findViewById<ImageView>(R.id.userImage)
        // Picasso fetches and sets the image asynchronously, so this returns before the photo
        // appears.
        Picasso.get().load(PhotoURL.toString()).into(userImage)


        val formatTotal = NumberFormat.getCurrencyInstance()
        // Formats with the default locale's grouping, then cuts at the first "." to drop decimals;
        // with a "." decimal separator, 1234.5 becomes "1,234.5" and then "1,234".
        val us = NumberFormat.getInstance().format(Raised)
        val total = view.findViewById<TextView>(R.id.TotalRaised)
        total.text = " $" + us.substringBefore(".")

        val tyears = view.findViewById<TextView>(R.id.Years)
        tyears.text  = "Years: " + TCYears

        val pyears = view.findViewById<TextView>(R.id.RiderYears)
        pyears.text  = "Rider: " + PCYears

        val vyears = view.findViewById<TextView>(R.id.VolunteerYears)
        vyears.text  = "Volunteer: " + VCYears


        val formattedR = NumberFormat.getInstance().format(TotalRaised)
        val raised = view.findViewById<TextView>(R.id.Raised)
        raised.text  = "Raised: $" + formattedR.substringBefore(".")

        val g = NumberFormat.getInstance().format(Goal)
        val goal = view.findViewById<TextView>(R.id.Goal)
        goal.text  = "$" + g.substringBefore(".")


        val lStr = TimeSlots.toString()

        val location = view.findViewById<TextView>(R.id.Route)

        // JSONObject.NULL prints as "null", so a null TimeSlots blanks the field instead of
        // showing that word.
        if (lStr != "null")
            location.text  = "Time Slots: " + lStr
        else
            location.text  = " "


        val inStr = Instructors.toString()

        val trans = view.findViewById<TextView>(R.id.Trans)

        if (inStr != "null")
            trans.text  = "Instructors:  " + inStr
        else
            trans.text  = " "

        val leStr = EventOptions.toString()

        val lodge = view.findViewById<TextView>(R.id.Lodge)

        if (leStr != "null")
            // Only a V in either case selects the virtual option; any other non-null value shows
            // the fixed alternative text.
            if (leStr == "V" || leStr == "v") {
                lodge.text = "Options: Virtual Rider"
            } else {
                lodge.text = "Options: Fenway Park"
            }

        else
            lodge.text  = " "

        

        val team = view.findViewById<TextView>(R.id.Team)

        val rest = view.findViewById<TextView>(R.id.Restricted)

        // The team and restriction fields are cleared on every refresh; this data sets neither.
        team.text = ""
        rest.text = ""


        // cal keeps today's date and the current time of day; the month goes to a 1-based m and
        // back, so the set call leaves the date as it was.
        val cal = Calendar.getInstance()

        val y = cal.get(Calendar.YEAR)
        val m = cal.get(Calendar.MONTH) + 1 // for 0 indexed
        cal.set(y, m - 1, cal.get(Calendar.DAY_OF_MONTH))
        var millsNow = cal.getTimeInMillis()

        val calcall = Calendar.getInstance()

        // Calendar months are 0-based, so 4 is the fifth month; the time of day is kept from now,
        // so the difference below is in whole days apart from daylight-saving shifts.
        calcall.set(2022, 4, 9)

        var millsLater = calcall.getTimeInMillis()
        // Integer division truncates toward zero: 10.5 days of milliseconds gives 10, and a target
        // that has already passed gives a negative count.
        var days = ((millsLater - millsNow) / (1000 * 60 * 60 * 24)).toInt()


        //
        //  October through February: subtract 3 days
        //
        if ((m > 9) || (m < 3))
            // m is 1-based, so this covers months 10, 11, 12, 1 and 2; a 10-day gap becomes 7.
            days = days - 3


        val daystogo = view.findViewById<TextView>(R.id.daysLeftTextView)

        var daystogo2 = days.toString() + " Days to Winter Cycle 2022"
        daystogo.text = daystogo2


        //
        // update image / update progress circle
        //

        val progressBar = view.findViewById<ImageView>(R.id.progressBar)

        val rr = Raised.toString().toDouble()
        val ge = Goal.toString().toDouble()

        // Percentage of goal: 1250 raised of 5000 gives 25.0, which selects scale25.
        var progress = (rr / ge * 100)
        System.out.println(progress);

        // The bands are half-open 5% steps, so exactly 5.0 picks scale5. 100 and above, including
        // Infinity from a zero goal, picks scale100. A negative value, or NaN from zero raised of
        // a zero goal, matches no band, and the old image stays.
        if (progress >= 0 && progress < 5)
        {
            progressBar.setImageResource(R.drawable.scale0)
        }
        else
        if (progress >= 5 && progress < 10)
        {
            progressBar.setImageResource(R.drawable.scale5)
        }
        else
        if (progress >= 10 && progress < 15)
        {
            progressBar.setImageResource(R.drawable.scale10)
        }

        else if (progress >= 15 && progress < 20.0)
        {
            progressBar.setImageResource(R.drawable.scale15)
        }
        else if (progress >= 20 && progress < 25.0)
        {
            progressBar.setImageResource(R.drawable.scale20)
        }
        else if (progress >= 25 && progress < 30.0)
        {
            progressBar.setImageResource(R.drawable.scale25)
        }
        else if (progress >= 30 && progress < 35.0)
        {
            progressBar.setImageResource(R.drawable.scale30)
        }
        else if (progress >= 35 && progress < 40.0)
        {
            progressBar.setImageResource(R.drawable.scale35)
        }
        else if (progress >= 40 && progress < 45.0)
        {
            progressBar.setImageResource(R.drawable.scale40)
        }
        else if (progress >= 45 && progress < 50.0)
        {
            progressBar.setImageResource(R.drawable.scale45)
        }
        else if (progress >= 50 && progress < 55.0)
        {
            progressBar.setImageResource(R.drawable.scale50)
        }
        else if (progress >= 55 && progress < 60.0)
        {
            progressBar.setImageResource(R.drawable.scale55)
        }
        else if (progress >= 60 && progress < 65.0)
        {
            progressBar.setImageResource(R.drawable.scale60)
        }
        else if (progress >= 65 && progress < 70.0)
        {
            progressBar.setImageResource(R.drawable.scale65)
        }
        else if (progress >= 70 && progress < 75.0)
        {
            progressBar.setImageResource(R.drawable.scale70)
        }
        else if (progress >= 75 && progress < 80.0)
        {
            progressBar.setImageResource(R.drawable.scale75)
        }
        else if (progress >= 80 && progress < 85.0)
        {
            progressBar.setImageResource(R.drawable.scale80)
        }
        else if (progress >= 85 && progress < 90.0)
        {
            progressBar.setImageResource(R.drawable.scale85)
        }
        else if (progress >= 90 && progress < 95.0)
        {
            progressBar.setImageResource(R.drawable.scale90)
        }
        else if (progress >= 95 && progress < 100.0)
        {
            progressBar.setImageResource(R.drawable.scale95)
        }
        else if (progress >= 100)
        {
            progressBar.setImageResource(R.drawable.scale100)
        }

        // Clears the app-wide bIsHistoryNotification flag once the full refresh has run.
        bIsHistoryNotification = false;
    }

    /**
     * Refreshes the amounts and the progress image from a formatted amount without re-reading the
     * rest of the profile JSON.
     */
    public fun updateRaisedFromNotification(amount: String, view: View) {

        //update image

        val progressBar = view.findViewById<ImageView>(R.id.progressBar)

        //
        //  need to pull Goal out of saved json
        //

        val p = amount
        // Drops the first character, taken to be the currency sign, then the commas: "$2,500.75"
        // becomes "2500.75".
        val p1 = p.substring(1)
        val ss = p1.replace(",", "")

        // The goal comes from the shared saveMyPmcResponse, which must hold valid JSON with a Goal
        // key, or this throws JSONException.
        val SavedJsonObject = JSONObject(saveMyPmcResponse)

        val Goal: Any = SavedJsonObject.get("Goal")

        // BigDecimal.toInt drops the fraction, so 2500.75 is shown as "2,500" in a locale with
        // comma grouping.
        val x = NumberFormat.getInstance().format(BigDecimal(ss).toInt())

        val raised = view.findViewById<TextView>(R.id.Raised)
        raised.text  = "$" + x


        val total = view.findViewById<TextView>(R.id.TotalRaised)

        total.text = " $" + x.substringBefore(".")


        val a1 = ss
        val g = Goal.toString()

        // Uses the unrounded amount, so "$2,500.75" against a goal of 5000 gives about 50.015 and
        // selects scale50.
        val progress = (a1.toDouble() / g.toDouble() * 100)

        System.out.println(progress)

        // Same 5% banding as in updateUIfromJson.
        if (progress >= 0 && progress < 5)
        {
            progressBar.setImageResource(R.drawable.scale0)
        }
        else
        if (progress >= 5 && progress < 10)
        {
            progressBar.setImageResource(R.drawable.scale5)
        }
        else
        if (progress >= 10 && progress < 15)
        {
            progressBar.setImageResource(R.drawable.scale10)
        }

        else if (progress >= 15 && progress < 20.0)
        {
            progressBar.setImageResource(R.drawable.scale15)
        }
        else if (progress >= 20 && progress < 25.0)
        {
            progressBar.setImageResource(R.drawable.scale20)
        }
        else if (progress >= 25 && progress < 30.0)
        {
            progressBar.setImageResource(R.drawable.scale25)
        }
        else if (progress >= 30 && progress < 35.0)
        {
            progressBar.setImageResource(R.drawable.scale30)
        }
        else if (progress >= 35 && progress < 40.0)
        {
            progressBar.setImageResource(R.drawable.scale35)
        }
        else if (progress >= 40 && progress < 45.0)
        {
            progressBar.setImageResource(R.drawable.scale40)
        }
        else if (progress >= 45 && progress < 50.0)
        {
            progressBar.setImageResource(R.drawable.scale45)
        }
        else if (progress >= 50 && progress < 55.0)
        {
            progressBar.setImageResource(R.drawable.scale50)
        }
        else if (progress >= 55 && progress < 60.0)
        {
            progressBar.setImageResource(R.drawable.scale55)
        }
        else if (progress >= 60 && progress < 65.0)
        {
            progressBar.setImageResource(R.drawable.scale60)
        }
        else if (progress >= 65 && progress < 70.0)
        {
            progressBar.setImageResource(R.drawable.scale65)
        }
        else if (progress >= 70 && progress < 75.0)
        {
            progressBar.setImageResource(R.drawable.scale70)
        }
        else if (progress >= 75 && progress < 80.0)
        {
            progressBar.setImageResource(R.drawable.scale75)
        }
        else if (progress >= 80 && progress < 85.0)
        {
            progressBar.setImageResource(R.drawable.scale80)
        }
        else if (progress >= 85 && progress < 90.0)
        {
            progressBar.setImageResource(R.drawable.scale85)
        }
        else if (progress >= 90 && progress < 95.0)
        {
            progressBar.setImageResource(R.drawable.scale90)
        }
        else if (progress >= 95 && progress < 100.0)
        {
            progressBar.setImageResource(R.drawable.scale95)
        }
        else if (progress >= 100)
        {
            progressBar.setImageResource(R.drawable.scale100)
        }

    }
}
