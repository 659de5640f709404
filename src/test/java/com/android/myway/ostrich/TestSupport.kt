package com.android.myway.ostrich

import android.app.Activity
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf

/** Two saved servers, the first with a quote in its password. */
const val SERVERS = """[{"name":"东京","address":"Tokyo","ip":"192.0.2.10","host":"tokyo.example.com","port":443,"password":"p\"w"},""" +
    """{"name":"香港","address":"Hong Kong","ip":"198.51.100.20","host":"hk.example.com","port":8443,"password":"hk"}]"""

/** Runs the main looper until condition holds: replies and the engine come from other threads. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A server on 127.0.0.1:port (0 for any) that answers each request with reply(request body). */
fun httpServer(port: Int, reply: (String) -> String): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange ->
            val bytes = reply(String(exchange.requestBody.readBytes())).toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
