// Stand-in for the on-premise mobile deposit SOAP service (MOBILE_DEPOSIT_SERVER_URL), which
// cannot be had here: it takes the DepositCheck envelope, checks its organisation admin and end
// user credentials against its own small user store, and answers what it reads off the pictures
// (see CheckImages.kt): Passed with the read fields and cleaned-up images, or Rejected with the
// reason. Started by the tests on a free port.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.util.UUID

object SoapDepositService {

    /** The service's own users: organisation admins, and the end users allowed to deposit. */
    val admins = mapOf("bank-admin" to "admin-secret")
    val users = mapOf("rider" to "rider-secret")

    private var server: HttpServer? = null
    lateinit var url: String

    /** The deposits taken, by transaction id. */
    val deposits = java.util.concurrent.ConcurrentHashMap<String, String>()

    @Synchronized
    fun start(): String {
        if (server == null) serveHttp(::handle).let { server = it.first; url = it.second + "/DepositService.asmx" }
        deposits.clear()
        return url
    }

    /** The text of the first element with this local name (any prefix) in the XML. */
    private fun element(xml: String, name: String): String? =
        Regex("<(?:\\w+:)?$name>(.*?)</(?:\\w+:)?$name>", RegexOption.DOT_MATCHES_ALL).find(xml)?.groupValues?.get(1)
            ?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&quot;", "\"")?.replace("&apos;", "'")?.replace("&amp;", "&")

    private fun send(exchange: HttpExchange, status: Int, body: String) = exchange.send(status, "text/xml; charset=utf-8",
        ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>$body</soap:Body></soap:Envelope>")
            .toByteArray(Charsets.UTF_8))

    private fun field(name: String, value: String, confidence: Int) = "<CheckReadFieldResponse><FieldName>$name</FieldName>" +
        "<FieldValue>$value</FieldValue><Confidence>$confidence</Confidence></CheckReadFieldResponse>"

    private fun image(type: String, data: String) =
        "<DepositCheckTransactionImageResponse><ImageType>$type</ImageType><ImageData>$data</ImageData></DepositCheckTransactionImageResponse>"

    private fun handle(exchange: HttpExchange) {
        val envelope = exchange.body()
        val admin = element(envelope, "OrganizationAdminAuthentication").orEmpty()
        val user = element(envelope, "EndUserAuthentication").orEmpty()
        if (exchange.requestHeaders.getFirst("SOAPAction") != "http://www.lanlazo.com/DepositCheckRequest" ||
            admins[element(admin, "Username")] != element(admin, "Password") ||
            users[element(user, "Username")] != element(user, "Password")) {
            send(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Authentication failed.</faultstring></soap:Fault>")
            return
        }
        val front = CheckPicture.read(element(envelope, "Base64FrontImage"))
        val back = CheckPicture.read(element(envelope, "Base64BackImage"))
        val entered = element(envelope, "CheckAmountEnteredInCents")?.toIntOrNull() ?: 0
        val id = UUID.randomUUID().toString()
        val response = if (front == null || back == null) {
            "<ProcessingStatus>Rejected</ProcessingStatus><IQAMessage>The ${if (front == null) "front" else "back"} " +
                "of the check could not be read. Please take it again.</IQAMessage>" +
                "<TransactionResponse><TransactionId>$id</TransactionId></TransactionResponse>"
        } else {
            // An amount read off the check is sure; the entered one is taken on trust.
            val read = front.amountCents
            val amount = read ?: entered
            "<ProcessingStatus>Passed</ProcessingStatus><IQAMessage></IQAMessage><TransactionResponse>" +
                "<TransactionId>$id</TransactionId><ReadFields>" +
                field("RecognizedAmount", "%d.%02d".format(amount / 100, amount % 100), if (read != null) 95 else 0) +
                field("CheckNumber", front.checkNumber.toString(), 90) + field("MICR", front.micr, 90) +
                "</ReadFields><TransactionImages>" + image("CleanedUpFront", front.greyscale()) +
                image("CleanedUpBack", back.greyscale()) + "</TransactionImages></TransactionResponse>"
        }
        deposits[id] = response
        send(exchange, 200, "<DepositCheckResponse xmlns=\"http://www.lanlazo.com/\"><DepositCheckServiceResponse>" +
            response + "</DepositCheckServiceResponse></DepositCheckResponse>")
    }
}
