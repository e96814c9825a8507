// Stand-in for the plug-in's default check API (BASE_URL), which cannot be had here: batches of
// checks per account, each check read off its pictures (see CheckImages.kt), kept in memory.
// Started by the tests on a free port; the base URL it returns goes into the BASE_URL parameter.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

object CheckApiService {

    private var server: HttpServer? = null
    lateinit var baseUrl: String

    /** Batches by id: the account and the checks, in capture order. */
    val batches = ConcurrentHashMap<String, JSONObject>()

    @Synchronized
    fun start(): String {
        if (server == null) serveHttp(::handle).let { server = it.first; baseUrl = it.second }
        batches.clear()
        return baseUrl
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/").split("/")
        val body = exchange.body().takeIf { it.isNotBlank() }?.let { JSONObject(it) }
        val batch = path.getOrNull(1)?.let { batches[it] }
        when {
            path == listOf("batch") -> openBatch(exchange, body)
            batch == null -> exchange.json(404, JSONObject().put("Status", 0).put("StatusMessage", "No such batch."))
            path[0] == "batch" && path.size == 2 -> exchange.json(200, JSONObject().put("Checks", batch.getJSONArray("Checks")))
            path[0] == "batch" && path.getOrNull(2) == "post" -> postBatch(exchange, batch, body!!)
            path[0] == "check" && path.size == 2 -> {
                val check = JSONObject().put("CheckID", "${path[1]}-${batch.getJSONArray("Checks").length() + 1}")
                    .put("BatchID", path[1]).put("CaptureOrder", batch.getJSONArray("Checks").length() + 1)
                batch.getJSONArray("Checks").put(check)
                exchange.json(200, read(check, body!!))
            }
            else -> {
                val checks = batch.getJSONArray("Checks")
                val index = (0 until checks.length()).firstOrNull { checks.getJSONObject(it).getString("CheckID") == path[2] }
                when {
                    index == null -> exchange.json(404, JSONObject().put("StatusMessage", "No such check."))
                    path.getOrNull(3) == "flexiblefields" -> {
                        checks.getJSONObject(index).put("FlexibleFields", body!!.getJSONArray("FlexibleFields"))
                        exchange.json(200, JSONObject())
                    }
                    body == null -> {
                        checks.remove(index)
                        exchange.json(200, JSONObject().put("Deleted", path[2]))
                    }
                    else -> exchange.json(200, read(checks.getJSONObject(index), body))
                }
            }
        }
    }

    private fun openBatch(exchange: HttpExchange, body: JSONObject?) {
        val account = body?.optString("AccountID").orEmpty()
        if (account.isEmpty()) {
            exchange.json(200, JSONObject().put("Status", 0).put("StatusMessage", "An account is needed."))
            return
        }
        val id = "B" + (batches.size + 1)
        batches[id] = JSONObject().put("AccountID", account).put("Checks", JSONArray())
        exchange.json(200, JSONObject().put("Status", 1).put("BatchID", id))
    }

    /** Reads a new or corrected check off its pictures and amounts; the stored check is the reply. */
    private fun read(check: JSONObject, request: JSONObject): JSONObject {
        if (request.has("FrontImageOriginal")) {
            check.put("Front", request.getString("FrontImageOriginal")).put("Back", request.getString("BackImageOriginal"))
        }
        val front = CheckPicture.read(check.optString("Front"))
        val back = CheckPicture.read(check.optString("Back"))
        val amount = if (request.has("EnteredAmount")) request.getInt("EnteredAmount")
            else check.optInt("CheckAmount").takeIf { it > 0 } ?: front?.amountCents
        for (key in listOf("FrontImageGreyscale", "BackImageGreyscale", "CheckNumber", "MICR", "StatusMessage")) check.remove(key)
        val limit = if (request.has("CheckAmountLimit")) request.getInt("CheckAmountLimit") else null
        when {
            front == null || back == null -> check.put("CheckStatus", 5).put("CheckAmount", amount ?: 0)
                .put("StatusMessage", "The check could not be read. Please take it again.")
            limit != null && amount != null && amount > limit -> check.put("CheckStatus", 6).put("CheckAmount", amount)
                .put("StatusMessage", "The check is over the amount allowed.")
            else -> check.put("CheckStatus", if (amount == null) 2 else 1).put("CheckAmount", amount ?: 0)
                .put("CheckNumber", front.checkNumber).put("MICR", front.micr)
                .put("FrontImageGreyscale", front.greyscale()).put("BackImageGreyscale", back.greyscale())
                .put("CheckConfirmed", request.optBoolean("CheckConfirmed"))
        }
        return JSONObject(check.toString()).apply { remove("Front"); remove("Back") }
    }

    private fun postBatch(exchange: HttpExchange, batch: JSONObject, body: JSONObject) {
        val checks = batch.getJSONArray("Checks")
        val total = (0 until checks.length()).sumOf { checks.getJSONObject(it).getInt("CheckAmount") }
        val incomplete = (0 until checks.length()).count { checks.getJSONObject(it).getInt("CheckStatus") !in 1..2 }
        if (incomplete > 0 || total != body.getInt("BatchTotal") || checks.length() != body.getJSONArray("CheckIDs").length()) {
            exchange.json(200, JSONObject().put("Status", 0).put("StatusMessage", "The deposit does not match its checks."))
            return
        }
        batch.put("Posted", true)
        exchange.json(200, JSONObject().put("Status", 1).put("ExtraData", JSONObject()
            .put("DepositTotal", total).put("CheckCount", checks.length()).put("PostedAt", Instant.now().toString())))
    }
}
