// Stand-in for the PayNet remote deposit JSON service (BASE_URL in PayNet mode), which cannot be
// had here: sessions for a partner, deposit batches whose items are evaluated a moment after they
// are added (risk factors for a picture it cannot read, an amount it cannot read, or a check that
// is in the batch twice), corrections, and the posting of a batch. Every reply renews the
// session token. Started by the tests on a free port.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PayNetService {

    private var server: HttpServer? = null
    lateinit var baseUrl: String

    /** Each session's issued tokens, by session state id. */
    private val sessions = ConcurrentHashMap<String, MutableSet<String>>()
    /** Batches by id, each a map of its items by item number. */
    val batches = ConcurrentHashMap<String, MutableMap<Int, JSONObject>>()
    val posted = ConcurrentHashMap<String, JSONObject>()

    @Synchronized
    fun start(): String {
        if (server == null) serveHttp(::handle).let { server = it.first; baseUrl = it.second }
        batches.clear()
        posted.clear()
        return baseUrl
    }

    /** Opens a session for a partner, as the host's sign-in would: its state id and first token. */
    fun openSession(): Pair<String, String> {
        val stateId = UUID.randomUUID().toString()
        val token = UUID.randomUUID().toString()
        sessions[stateId] = ConcurrentHashMap.newKeySet<String>().apply { add(token) }
        return stateId to token
    }

    private fun reply(exchange: HttpExchange, tokens: MutableSet<String>, code: String, reply: JSONObject = JSONObject()) {
        val token = UUID.randomUUID().toString()
        tokens += token
        exchange.json(200, reply.put("ResponseCode", code).put("SessionToken", token))
    }

    private fun handle(exchange: HttpExchange) {
        val request = JSONObject(exchange.body())
        val tokens = sessions[request.optString("SessionStateId")]
        if (tokens == null || request.optString("SessionToken") !in tokens || request.optInt("PartnerId") <= 0) {
            exchange.json(200, JSONObject().put("ResponseCode", "E01").put("LocalizedMessageText", "The session is not valid."))
            return
        }
        val call = exchange.requestURI.path.removePrefix("/")
        if (call == "createdepositbatch") {
            val id = "PN" + (batches.size + 1)
            batches[id] = ConcurrentHashMap()
            reply(exchange, tokens, "00", JSONObject().put("DepositBatchId", id))
            return
        }
        val batchId = request.optString("DepositBatchId")
        val items = batches[batchId]
        if (items == null) {
            reply(exchange, tokens, "E10", JSONObject().put("LocalizedMessageText", "No such deposit batch."))
            return
        }
        val live = items.values.filter { !it.optBoolean("IsDeleted") }.sortedBy { it.getInt("ItemNumber") }
        when (call) {
            "adddeposititem" -> {
                val number = request.getInt("ItemNumber")
                items[number] = JSONObject().put("ItemNumber", number).put("Amount", request.optDouble("Amount", 0.0))
                    .put("Front", request.optString("FrontBase64Image")).put("Back", request.optString("BackBase64Image"))
                    .put("EvaluatedAt", System.currentTimeMillis() + 200)
                reply(exchange, tokens, "00")
            }
            "getdepositbatchsummary" -> {
                val evaluated = live.filter { it.getLong("EvaluatedAt") <= System.currentTimeMillis() }
                val review = evaluated.count { !evaluate(it, live).isNull("RiskFactors") }
                reply(exchange, tokens, "00", JSONObject().put("ItemNumbers", JSONArray(evaluated.map { it.getInt("ItemNumber") }))
                    .put("OkItemCount", evaluated.size - review).put("NeedReviewItemCount", review))
            }
            "getevaluateddeposititems" -> reply(exchange, tokens, "00",
                JSONObject().put("DepositItems", JSONArray(live.map { evaluate(it, live) })))
            "getcheckimage" -> {
                val item = items[request.getInt("ItemNumber")]!!
                reply(exchange, tokens, "00", JSONObject().put("CheckImages", JSONArray()
                    .put(JSONObject().put("CheckImageViewType", 0).put("CheckImage", CheckPicture.read(item.getString("Front"))!!.greyscale()))
                    .put(JSONObject().put("CheckImageViewType", 1).put("CheckImage", CheckPicture.read(item.getString("Back"))!!.greyscale()))))
            }
            "updatedeposititems" -> {
                val correction = request.getJSONArray("DepositItemCorrections").getJSONObject(0)
                val item = items[correction.getInt("ItemNumber")]!!
                if (correction.getBoolean("IsDeleted")) {
                    item.put("IsDeleted", true)
                } else {
                    if (!correction.isNull("FrontBase64Image")) {
                        item.put("Front", correction.getString("FrontBase64Image")).put("Back", correction.getString("BackBase64Image"))
                    }
                    if (correction.optDouble("Amount", 0.0) > 0) item.put("Amount", correction.getDouble("Amount"))
                    if (correction.optBoolean("IsConfirmed")) item.put("IsConfirmed", true)
                }
                reply(exchange, tokens, "00", JSONObject().put("DepositItem", evaluate(item, live))
                    .put("UpdateItemStatusList", JSONArray().put(JSONObject().put("ItemNumber", item.getInt("ItemNumber")).put("ResponseCode", "00"))))
            }
            "postdepositbatch" -> {
                val numbers = request.getJSONArray("ItemNumbers").let { a -> (0 until a.length()).map { a.getInt(it) } }
                val chosen = numbers.mapNotNull { items[it] }.filter { !it.optBoolean("IsDeleted") }.map { evaluate(it, live) }
                if (chosen.size != numbers.size || chosen.any { !it.isNull("RiskFactors") }) {
                    reply(exchange, tokens, "E20", JSONObject().put("LocalizedMessageText", "Some checks of the deposit need review."))
                    return
                }
                val summary = JSONObject().put("StatusId", 1).put("ReceiptReferenceNo", "R-$batchId")
                    .put("TransactionId", UUID.randomUUID().toString()).put("TransactionDtTm", Instant.now().toString())
                    .put("SubmittedAmount", chosen.sumOf { it.getDouble("Amount") })
                posted[batchId] = summary
                reply(exchange, tokens, "00", JSONObject().put("TransactionSummary", summary))
            }
            else -> reply(exchange, tokens, "E99", JSONObject().put("LocalizedMessageText", "No such call."))
        }
    }

    private fun risk(description: String, fields: JSONArray, severity: Int, fixable: Boolean, confirmable: Boolean) =
        JSONArray().put(JSONObject().put("RiskFactorLocalizedDescription", description).put("DepositFields", fields)
            .put("Severity", severity).put("IsFixable", fixable).put("IsConfirmable", confirmable))

    /** The item as evaluated: read off its pictures, with what needs review as risk factors. */
    private fun evaluate(item: JSONObject, batch: List<JSONObject>): JSONObject {
        val front = CheckPicture.read(item.getString("Front"))
        val back = CheckPicture.read(item.getString("Back"))
        if (item.getDouble("Amount") <= 0 && front?.amountCents != null) item.put("Amount", front.amountCents!! / 100.0)
        val out = JSONObject().put("ItemNumber", item.getInt("ItemNumber")).put("Amount", item.getDouble("Amount"))
            .put("Micr", front?.micr ?: "").put("CheckNumber", front?.checkNumber ?: JSONObject.NULL)
        val duplicate = front != null && !item.optBoolean("IsConfirmed") && batch.any {
            it !== item && it.getInt("ItemNumber") < item.getInt("ItemNumber") && CheckPicture.read(it.getString("Front"))?.micr == front.micr
        }
        return out.put("RiskFactors", when {
            front == null || back == null -> risk("The check could not be read. Please take it again.", JSONArray().put(8), 3, true, false)
            item.getDouble("Amount") <= 0 -> risk("The amount could not be read. Please enter it.", JSONArray().put(6), 3, true, false)
            duplicate -> risk("This check is in the deposit already.", JSONArray(), 1, false, true)
            else -> JSONObject.NULL
        })
    }
}
