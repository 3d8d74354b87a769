// HTTP helpers that the stand-ins in this folder (the backend and the sign-in service) share.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.util.concurrent.Executors

/** Starts this server, answering every request with [handle] on a thread of its own. */
internal fun <T : HttpServer> T.serving(handle: (HttpExchange) -> Unit): T = apply {
    createContext("/") { exchange ->
        try {
            handle(exchange)
        } finally {
            exchange.close()
        }
    }
    executor = Executors.newCachedThreadPool()
    start()
}

/** The parameters of a query string or form body, each name with its values in order. */
internal fun parseQuery(rawQuery: String?): Map<String, List<String>> =
    rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map { pair ->
        val (key, value) = (pair.split('=', limit = 2) + "").let { it[0] to it[1] }
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }.groupBy({ it.first }, { it.second })

internal fun HttpExchange.reply(code: Int, json: String? = null) {
    val bytes = json?.toByteArray() ?: ByteArray(0)
    if (json != null) responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) }
}
