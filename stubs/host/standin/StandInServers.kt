// Starts the stand-in servers of stubs/ on this machine: one HTTPS server on 127.0.0.1:443 for the
// app's fixed hosts (AppServer for api.example, service.ride-app.example and
// service.donations.example; OnDemandCheckService for my.mobiledeposit.com). The test JVM reaches
// it through stubs/hosts (-Djdk.net.hosts.file) and trusts its key through target/stubs (made by
// tools/build-res.sh). Started once per JVM, by the tests and by the launcher.
package standin

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandInServers {

    private var server: HttpsServer? = null

    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) return
        AppServer.load(File("stubs/riders.json"))
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream("target/stubs/keystore.p12").use { keys.load(it, "changeit".toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, "changeit".toCharArray())
        // Robolectric puts Conscrypt first; the plain "TLS" name works with it.
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                try {
                    when (exchange.requestHeaders.getFirst("Host")?.substringBefore(':')) {
                        "my.mobiledeposit.com" -> OnDemandCheckService.handle(exchange)
                        else -> AppServer.handle(exchange)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    exchange.json(500, errorBody(e.toString()).put("Description", e.toString()))
                } finally {
                    exchange.close()
                }
            }
            start()
        }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }
}
