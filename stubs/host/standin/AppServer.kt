// Stand-in for the app's own servers (https://api.example, https://service.ride-app.example and
// https://service.donations.example), which cannot be had here. Riders come from stubs/riders.json;
// tokens, devices, notification settings, contacts, donors and donations are kept in memory.
package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

object AppServer {

    /** Riders by user name, as read from the data file. */
    val riders = ConcurrentHashMap<String, JSONObject>()
    private val tokens = ConcurrentHashMap<String, JSONObject>()
    private val mitekTokens = ConcurrentHashMap.newKeySet<String>()
    /** What setNotificationDevice and setNotifications recorded, by Main_ID. */
    val devices = ConcurrentHashMap<String, JSONObject>()
    val notifications = ConcurrentHashMap<String, JSONArray>()
    /** Each rider's contacts, by Main_ID, keyed by what identifies the contact. */
    val contacts = ConcurrentHashMap<String, MutableMap<String, JSONObject>>()
    /** Donors by the MICR line of their checks, and donations by check id. */
    val donors = ConcurrentHashMap<String, JSONObject>()
    val donations = ConcurrentHashMap<String, JSONObject>()

    private val summaryKeys = listOf("TotalRaised", "T_Years", "P_Years", "V_Years", "Raised", "Goal",
        "TimeSlots", "Instructors", "EventOptions")
    private val donorKeys = listOf("Name1", "Name2", "Address1", "Address2", "City", "State", "Zip", "Email")

    /** Starts the store afresh: riders from the data file, nothing else kept. */
    fun load(file: File) {
        for (map in listOf(riders, tokens, devices, notifications, contacts, donors, donations)) map.clear()
        mitekTokens.clear()
        val list = JSONArray(file.readText())
        for (i in 0 until list.length()) {
            val rider = list.getJSONObject(i)
            riders[rider.getString("UserName")] = rider
        }
    }

    fun isMitekToken(token: String?) = token != null && token in mitekTokens

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        when {
            path == "/token" -> token(exchange)
            path.startsWith("/photos/") -> photo(exchange, path.removePrefix("/photos/").removeSuffix(".png"))
            else -> {
                val rider = tokens[exchange.bearer()]
                if (rider == null) {
                    // getMyWCSummary answers with Message, the other calls with error_description
                    exchange.json(401, errorBody("Authorization has been denied for this request.")
                        .put("Message", "Authorization has been denied for this request."))
                    return
                }
                when (path) {
                    "/api/app/setNotificationDevice" -> {
                        devices[rider.getString("Main_ID")] = JSONObject(exchange.body())
                        exchange.json(200, JSONObject())
                    }
                    "/api/app/setNotifications" -> {
                        notifications[rider.getString("Main_ID")] = JSONObject(exchange.body()).getJSONArray("items")
                        exchange.json(200, JSONObject())
                    }
                    "/api/app/getMyWCSummary" -> summary(exchange, rider)
                    "/api/app/AddContacts" -> addContacts(exchange, rider)
                    "/api/app/GetMitekToken" -> {
                        val mitekToken = UUID.randomUUID().toString()
                        mitekTokens += mitekToken
                        exchange.json(200, JSONObject().put("Data", mitekToken))
                    }
                    "/api/app/LookupDonor" -> lookupDonor(exchange)
                    "/api/app/SaveCheckDonation" -> saveDonation(exchange, rider)
                    "/api/app/CancelCheckDonation" -> cancelDonation(exchange)
                    else -> exchange.json(404, errorBody("No such call: $path"))
                }
            }
        }
    }

    private fun token(exchange: HttpExchange) {
        val form = formFields(exchange.body())
        val rider = riders[form["username"]]
        if (form["grant_type"] != "password") {
            exchange.json(400, JSONObject().put("error", "unsupported_grant_type")
                .put("error_description", "The grant type is not supported."))
        } else if (rider == null || rider.getString("Password") != form["password"]) {
            exchange.json(400, JSONObject().put("error", "invalid_grant")
                .put("error_description", "The user name or password is incorrect."))
        } else {
            val accessToken = UUID.randomUUID().toString()
            tokens[accessToken] = rider
            exchange.json(200, JSONObject().put("access_token", accessToken).put("token_type", "bearer")
                .put("userName", rider.getString("UserName")).put("Main_ID", rider.getString("Main_ID"))
                .put("ProfileName", rider.opt("ProfileName") ?: JSONObject.NULL))
        }
    }

    private fun summary(exchange: HttpExchange, rider: JSONObject) {
        val reply = JSONObject()
        for (key in summaryKeys) reply.put(key, rider.opt(key) ?: JSONObject.NULL)
        reply.put("PhotoURL", "https://api.example/photos/${rider.getString("Main_ID")}.png")
        exchange.json(200, reply)
    }

    /** A rider's photo: a plain square in a colour of its own. */
    private fun photo(exchange: HttpExchange, mainId: String) {
        if (riders.values.none { it.getString("Main_ID") == mainId }) {
            exchange.json(404, errorBody("No photo for $mainId"))
            return
        }
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        image.graphics.apply { color = Color(mainId.hashCode() or 0x404040); fillRect(0, 0, 64, 64); dispose() }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        exchange.send(200, "image/png", out.toByteArray())
    }

    /** A contact is known by its e-mail, else its phone number, else its name. */
    private fun contactKey(contact: JSONObject): String? =
        listOf("Email", "PhoneNumber").firstNotNullOfOrNull { contact.optString(it).takeIf { v -> v.isNotBlank() } }
            ?: listOf("FirstName", "LastName").joinToString(" ") { contact.optString(it) }.trim().takeIf { it.isNotEmpty() }

    private fun addContacts(exchange: HttpExchange, rider: JSONObject) {
        val list = JSONObject(exchange.body()).optJSONArray("Contacts")
        if (list == null) {
            exchange.json(400, errorBody("Contacts are missing."))
            return
        }
        val known = contacts.getOrPut(rider.getString("Main_ID")) { ConcurrentHashMap() }
        var added = 0
        var updated = 0
        var skipped = 0
        for (i in 0 until list.length()) {
            val contact = list.getJSONObject(i)
            val key = contactKey(contact)
            when {
                key == null -> skipped++
                known.put(key, contact) == null -> added++
                else -> updated++
            }
        }
        exchange.json(200, JSONObject().put("Added", added).put("Updated", updated).put("Skipped", skipped))
    }

    /** The check as posted, with the donor saved before for its MICR line, or no donor. */
    private fun lookupDonor(exchange: HttpExchange) {
        val check = JSONObject(exchange.body())
        val micr = check.optString("MICR")
        if (micr.isEmpty()) {
            exchange.json(400, errorBody("The check has no MICR line."))
            return
        }
        check.remove("FrontImageGreyScale")
        val donor = donors[micr]
        for (key in donorKeys + "DonorID") check.put(key, donor?.opt(key) ?: JSONObject.NULL)
        exchange.json(200, check)
    }

    private fun saveDonation(exchange: HttpExchange, rider: JSONObject) {
        val donation = JSONObject(exchange.body())
        val checkId = donation.optString("CheckID")
        val micr = donation.optString("MICR")
        if (checkId.isEmpty() || micr.isEmpty()) {
            exchange.json(400, errorBody("The donation has no check."))
            return
        }
        val donorId = donation.optString("DonorID").takeUnless { donation.isNull("DonorID") }
            ?: "D" + (donors.size + 1)
        val donor = JSONObject().put("DonorID", donorId)
        for (key in donorKeys) donor.put(key, donation.optString(key).ifEmpty { null } ?: JSONObject.NULL)
        donors[micr] = donor
        donation.put("DonorID", donorId).put("RiderID", rider.getString("Main_ID"))
        donations[checkId] = donation
        exchange.json(200, JSONObject().put("DonationID", checkId).put("DonorID", donorId))
    }

    private fun cancelDonation(exchange: HttpExchange) {
        val checkId = JSONObject(exchange.body()).optString("CheckID")
        if (donations.remove(checkId) == null) {
            exchange.json(404, errorBody("No donation for check $checkId."))
        } else {
            exchange.json(200, JSONObject().put("Cancelled", checkId))
        }
    }
}
