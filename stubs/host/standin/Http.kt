// Part of the stand-in servers of stubs/ (see StandInServers.kt): reading requests, writing replies.
package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONObject
import java.net.URLDecoder

internal fun HttpExchange.body(): String = requestBody.use { String(it.readBytes(), Charsets.UTF_8) }

/** The fields of an application/x-www-form-urlencoded body. */
internal fun formFields(body: String): Map<String, String> =
    body.split("&").filter { it.indexOf('=') > 0 }.associate {
        val eq = it.indexOf('=')
        URLDecoder.decode(it.substring(0, eq), "UTF-8") to URLDecoder.decode(it.substring(eq + 1), "UTF-8")
    }

/** The token of an "Authorization: Bearer ..." header, or null. */
internal fun HttpExchange.bearer(): String? =
    requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()

internal fun HttpExchange.send(status: Int, contentType: String, data: ByteArray) {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(status, data.size.toLong())
    responseBody.use { it.write(data) }
}

internal fun HttpExchange.json(status: Int, reply: JSONObject) =
    send(status, "application/json; charset=utf-8", reply.toString().toByteArray(Charsets.UTF_8))

internal fun errorBody(description: String): JSONObject = JSONObject().put("error_description", description)

/** A plain HTTP server on a free port of 127.0.0.1 for one stand-in service; its base URL. */
internal fun serveHttp(handle: (HttpExchange) -> Unit): Pair<com.sun.net.httpserver.HttpServer, String> {
    val server = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0)
    server.executor = java.util.concurrent.Executors.newCachedThreadPool()
    server.createContext("/") { exchange ->
        try {
            handle(exchange)
        } catch (e: Exception) {
            e.printStackTrace()
            exchange.json(500, errorBody(e.toString()))
        } finally {
            exchange.close()
        }
    }
    server.start()
    return server to "http://127.0.0.1:${server.address.port}"
}
