/*
 * Robolectric tests of connecting. The connect button either asks for VPN consent or starts
 * NetService with the selected server. NetService writes config.json and runs the engine with its
 * protect socket. A second press, or picking another server, stops both. The last test talks to
 * ProtectSocketServer over a unix-domain socket on the host.
 */
package com.android.myway.ostrich

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.Spinner
import java.io.File
import java.net.UnixDomainSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import util.FileUtils

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val socketFile = File(app.filesDir, "ostrich_socket_protect.sock")

    private fun main(): MainActivity {
        // Saved before the activity is built so it starts with both servers in its spinner.
        FileUtils().putString(app, "server_list", SERVERS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun engineRunning(main: MainActivity) =
        MainActivity::class.java.getDeclaredMethod("isRunning").apply { isAccessible = true }.invoke(main) as Boolean

    private fun startService(intent: Intent, main: MainActivity): NetService {
        // startCommand(0, 1) delivers the intent with no flags and start id 1; the engine comes up
        // on another thread, hence the wait.
        val service = Robolectric.buildService(NetService::class.java, intent).create().startCommand(0, 1).get()
        waitUntil { engineRunning(main) && socketFile.exists() }
        return service
    }

    @Test
    fun connectRunsServerThroughNetServiceUntilPressedAgain() {
        ShadowVpnService.setPrepareResult(null)
        val main = main()
        val connect = main.findViewById<Button>(R.id.connect)
        connect.performClick()
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        assertEquals("断开", connect.text)
        val intent = shadowOf(app).nextStartedService
        // The service gets the first server's fields as strings, port included, and the password
        // with its quote unchanged.
        assertEquals(listOf("192.0.2.10", "tokyo.example.com", "443", "p\"w"),
            listOf("ip", "host", "port", "passwd").map { intent.getStringExtra(it) })

        val service = startService(intent, main)
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
        val config = JSONObject(File(app.filesDir, "config.json").readText())
        // config.json maps the host to its ip in the DNS hosts and points the proxy at the host;
        // that the file parses shows the quote in the password was escaped.
        assertEquals("192.0.2.10", config.getJSONObject("dns").getJSONObject("hosts").getJSONArray("tokyo.example.com")[0])
        val proxy = config.getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings")
        assertEquals(listOf("tokyo.example.com", "p\"w", 443), listOf(proxy["address"], proxy["password"], proxy["port"]))

        connect.performClick()
        assertEquals("连接", connect.text)
        // Stopping is asked of the service by a broadcast with this action, after which the engine
        // stops on its own thread.
        assertEquals("signal_stop_vpn", shadowOf(app).broadcastIntents.last().action)
        waitUntil { !engineRunning(main) }
        assertFalse(socketFile.exists())
    }

    @Test
    fun withoutConsentAsksForIt() {
        val consent = Intent("consent")
        ShadowVpnService.setPrepareResult(consent)
        val main = main()
        main.findViewById<Button>(R.id.connect).performClick()
        // The intent from prepare is started for result with request code 1, and the button keeps
        // its connect label.
        val request = shadowOf(main).nextStartedActivityForResult
        assertSame(consent, request.intent)
        assertEquals(1, request.requestCode)
        assertEquals("连接", main.findViewById<Button>(R.id.connect).text)
    }

    @Test
    fun reopeningKeepsEngineButPickingAnotherServerStopsIt() {
        // The service runs first, with only a port; a fresh MainActivity must find the running
        // engine and show the disconnect label.
        startService(Intent(app, NetService::class.java).putExtra("port", "443"), main())
        val main = main()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(engineRunning(main))
        assertEquals("断开", main.findViewById<Button>(R.id.connect).text)
        main.findViewById<Spinner>(R.id.server_spinner).setSelection(1)
        waitUntil { !engineRunning(main) }
        assertFalse(socketFile.exists())
        assertEquals("连接", main.findViewById<Button>(R.id.connect).text)
    }

    @Test
    fun protectServerAnswersEachClient() {
        val service = Robolectric.buildService(NetService::class.java).create().get()
        val path = File.createTempFile("protect", ".sock").apply { delete() }.absolutePath
        // The server loops on a daemon thread so this thread stays free to connect as a client.
        thread(isDaemon = true, block = ProtectSocketServer(path, service))
        waitUntil { File(path).exists() }
        // Sends the bytes as one request and closes its output to mark the end. It then reads up
        // to 8 bytes until the server closes, and returns the first four as a big-endian int.
        fun ask(vararg bytes: Byte): Int = SocketChannel.open(UnixDomainSocketAddress.of(path)).use { channel ->
            channel.write(ByteBuffer.wrap(bytes))
            channel.shutdownOutput()
            channel.configureBlocking(false)
            val reply = ByteBuffer.allocate(8)
            waitUntil { channel.read(reply) < 0 } // the answer, then the server's close
            reply.flip().int
        }
        SocketChannel.open(UnixDomainSocketAddress.of(path)).close() // leaves before asking
        // Descriptor 2 (big-endian 0,0,0,2) is open in the test JVM, so protect succeeds and the
        // answer is 0.
        assertEquals(0, ask(0, 0, 0, 2))
        assertEquals(1, ask(127, -1, -1, -1)) // no such descriptor, so protect fails
        // Two bytes are fewer than the four a descriptor needs, and the answer is 1, as for a
        // failed protect.
        assertEquals(1, ask(0, 5))
    }
}
