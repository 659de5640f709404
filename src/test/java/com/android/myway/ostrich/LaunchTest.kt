/*
 * Robolectric tests of leaving the home screen and of submitting a user id. Each submit test runs
 * either against a local HTTP server bound to the port of the app's server_url or with nothing
 * listening there. waitUntil idles the main looper until the reply, which arrives from another
 * thread, has shown its effect.
 */
package com.android.myway.ostrich

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.victor.loading.rotate.RotateLoading
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import util.FileUtils

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken from the app's own URL so that httpServer listens exactly where AddServerActivity
     * posts.
     */
    private val port = Uri.parse(app.getString(R.string.server_url)).port

    @Test
    fun homeButtonOpensAddServerAndFinishesHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<Button>(R.id.add_server).performClick()
        assertEquals(AddServerActivity::class.java.name, nextStarted(home))
        assertTrue(home.isFinishing)
    }

    private fun submit(activity: AddServerActivity, userId: String): RotateLoading {
        activity.findViewById<EditText>(R.id.user_id).setText(userId)
        activity.findViewById<Button>(R.id.submit).performClick()
        val loading = activity.findViewById<RotateLoading>(R.id.loading)
        // Loading shows as soon as the request is sent, before any reply.
        assertEquals(View.VISIBLE, loading.visibility)
        return loading
    }

    private fun addServer() = Robolectric.buildActivity(AddServerActivity::class.java).setup().get()

    @Test
    fun knownIdStoresServerListAndOpensMain() {
        var posted = ""
        // The list arrives as a JSON string inside ret, so it is parsed twice; only the server
        // array is stored.
        val server = httpServer(port) {
            posted = it
            """{"code":200,"ret":"{\"server\":[{\"name\":\"东京\",\"port\":443}]}"}"""
        }
        try {
            val activity = addServer()
            val loading = submit(activity, "10001")
            waitUntil { activity.isFinishing }
            assertEquals("10001", JSONObject(posted).getString("userId"))
            assertEquals("""[{"name":"东京","port":443}]""", FileUtils().loadString(app, "server_list"))
            assertEquals(MainActivity::class.java.name, nextStarted(activity))
            assertEquals(View.GONE, loading.visibility)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun otherCodesToastTheirMessages() {
        // The handler reads this on each request, so changing it between submits changes the next
        // reply.
        var code = 400
        val server = httpServer(port) { """{"code":$code}""" }
        try {
            val activity = addServer()
            submit(activity, "nobody")
            // Codes 400 and 500 each toast their own message and leave the activity open.
            waitUntil { ShadowToast.getTextOfLatestToast() == "用户id不正确" }
            code = 500
            submit(activity, "nobody")
            waitUntil { ShadowToast.getTextOfLatestToast() == "连接失败" }
            assertTrue(!activity.isFinishing)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun refusedConnectionStopsLoadingAndToastsError() {
        val loading = submit(addServer(), "10001")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // With nothing listening the request fails, and the toast carries the refused address.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:$port"))
        assertEquals(View.GONE, loading.visibility)
    }
}
