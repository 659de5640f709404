/*
 * Robolectric tests of MainActivity's screen. They cover the server spinner filled from the saved
 * list, the prompt shown when no list is saved, and the side drawer with its items. They also
 * cover the rule files copied from assets on first run, and ServerClient.download replacing a rule
 * file.
 */
package com.android.myway.ostrich

import android.app.AlertDialog
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.server.ServerClient
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import util.FileUtils

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun savedListFillsSpinner() {
        FileUtils().putString(app, "server_list", SERVERS)
        val spinner = main().findViewById<Spinner>(R.id.server_spinner)
        // Each entry reads name--address, built from the two servers of SERVERS in order.
        assertEquals(listOf("东京--Tokyo", "香港--Hong Kong"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals("东京--Tokyo", (spinner.selectedView as TextView).text)
    }

    @Test
    fun withoutListAsksToAddServer() {
        // No list is saved in this test, so creation finds none.
        val main = main()
        assertEquals("服务器未添加！", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The dialog delivers button clicks through the main looper, so the looper is idled before
        // the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AddServerActivity::class.java.name, nextStarted(main))
    }

    @Test
    fun drawerOpensAndEachItemActs() {
        val main = main()
        main.findViewById<View>(R.id.top_view_left_iv).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayoutMain)
        // The drawer slides through ViewDragHelper, which moves only when computeScroll runs. 60
        // frames of 16 ms give about 960 ms, enough for the drawer to settle open.
        repeat(60) {
            ShadowLooper.idleMainLooper(16, MILLISECONDS)
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        val list = main.findViewById<ListView>(R.id.listview_1)
        val items = (0 until list.count).map { list.adapter.getView(it, null, list) as TextView }
        assertEquals(listOf("添加服务器", "设置", "版本"), items.map { it.text })
        // The first item opens AddServerActivity, and the second and third only toast.
        list.performItemClick(items[0], 0, 0)
        assertEquals(AddServerActivity::class.java.name, nextStarted(main))
        list.performItemClick(items[1], 1, 1)
        assertEquals("点击了设置", ShadowToast.getTextOfLatestToast())
        list.performItemClick(items[2], 2, 2)
        assertEquals("当前版本release-2.1.0", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun firstRunCopiesRuleData() {
        main()
        for (name in listOf("geo.mmdb", "site.dat")) {
            // Each file in filesDir must match its asset byte for byte.
            assertArrayEquals(app.assets.open(name).readBytes(), File(app.filesDir, name).readBytes())
        }
    }

    @Test
    fun downloadReplacesFileAndFailureLeavesIt() {
        val file = File(app.filesDir, "site.dat").apply { writeText("old rules") }
        val client = ServerClient()
        // Port 0 lets the system pick a free port, which is read back for the URL.
        val server = httpServer(0) { "new rules" }
        val url = "http://127.0.0.1:${server.address.port}/site.dat"
        fun download() {
            client.download(url, app.filesDir.absolutePath, "site.dat")
            // download returns before its call ends. Once OkHttp's dispatcher has no running
            // calls, the write, or the failure, is done.
            waitUntil { client.client.dispatcher.runningCallsCount() == 0 }
        }
        try {
            download()
        } finally {
            server.stop(0)
        }
        assertEquals("new rules", file.readText())
        // The server is stopped now, so this download fails, and the file must keep its last
        // content rather than be emptied.
        download()
        assertEquals("new rules", file.readText())
    }
}
