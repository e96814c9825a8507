// Stand-in for the on-demand check service (https://my.mobiledeposit.com/api/ondemand/check),
// which cannot be had here. It takes a check's front and back pictures and amount from a caller
// holding a token that GetMitekToken issued, and answers what it reads off the pictures.
package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

object OnDemandCheckService {

    /** The checks taken, by transaction reference id. */
    val checks = java.util.concurrent.ConcurrentHashMap<String, JSONObject>()

    fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/api/ondemand/check") {
            exchange.json(404, JSONObject().put("Description", "No such call."))
            return
        }
        if (!AppServer.isMitekToken(exchange.bearer())) {
            exchange.json(401, JSONObject().put("Description", "The token is not valid."))
            return
        }
        val request = JSONObject(exchange.body())
        val front = CheckPicture.read(request.optJSONObject("FrontImage")?.optString("Image"))
        val back = CheckPicture.read(request.optJSONObject("BackImage")?.optString("Image"))
        val amount = request.optString("Amount").toBigDecimalOrNull()
        val reason = when {
            front == null -> "The front of the check could not be read. Please take it again."
            back == null -> "The back of the check could not be read. Please take it again."
            amount == null || amount.signum() <= 0 -> "The amount of the check is missing."
            else -> null
        }
        if (reason != null) {
            exchange.json(400, JSONObject().put("errors", JSONArray().put(
                JSONObject().put("reason", reason).put("isFixable", true))))
            return
        }
        val id = UUID.randomUUID().toString()
        val reply = JSONObject()
            .put("transactionReferenceId", id)
            .put("frontImage", JSONObject().put("image", front!!.greyscale()))
            .put("backImage", JSONObject().put("image", back!!.greyscale()))
            .put("checkNumber", front.checkNumber.toString())
            .put("amount", amount!!.setScale(2).toPlainString())
            .put("micr", front.micr)
            .put("postDateTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString())
        checks[id] = reply
        exchange.json(200, reply)
    }
}
