/*
 * Robolectric tests of the app.lifecycle helpers: HomeActivity's lifecycle and key dispatch, the
 * tasks that fill and detach ActivityTracker.Callbacks, and BundleUtil.toBundles.
 */
package com.android.myway.ostrich

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import androidx.lifecycle.Lifecycle
import app.lifecycle.ActivityTracker
import app.lifecycle.AssignTask
import app.lifecycle.BundleSource
import app.lifecycle.BundleUtil
import app.lifecycle.UnregisterCallbacksTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun homeLifecycleFollowsActivityAndSavedState() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(Lifecycle.State.RESUMED, controller.get().lifecycle.currentState)
        controller.saveInstanceState(Bundle())
        // Once state is saved, the lifecycle reports CREATED to its observers.
        assertEquals(Lifecycle.State.CREATED, controller.get().lifecycle.currentState)
    }

    @Test
    fun keyEventsGoThroughTheViewHierarchy() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val button = home.findViewById<Button>(R.id.add_server)
        var received: KeyEvent? = null
        button.setOnKeyListener { _, _, event -> received = event; true }
        // Key events go to the focused view, so the button is made focusable and given focus
        // first.
        button.isFocusableInTouchMode = true
        button.requestFocus()
        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        // The listener returns true, which marks the event handled, so dispatchKeyEvent returns
        // true.
        assertTrue(home.dispatchKeyEvent(event))
        assertSame(event, received)
    }

    @Test
    fun tasksAssignValueAndUnregisterCallbacks() {
        val app = RuntimeEnvironment.getApplication()
        var resumed = 0
        // Only onActivityResumed counts; the other callbacks keep their empty bodies.
        val callbacks = object : ActivityTracker.Callbacks() {
            override fun onActivityResumed(activity: Activity) {
                resumed++
            }
        }
        AssignTask(callbacks, "token").run()
        assertEquals("token", callbacks.value)
        app.registerActivityLifecycleCallbacks(callbacks)
        // One activity set up while registered resumes once, so the count becomes 1.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(1, resumed)
        UnregisterCallbacksTask(app, callbacks).run()
        // After unregistering, the second activity's resume goes unseen and the count stays 1.
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(1, resumed)
    }

    @Test
    fun toBundlesKeepsNullAndGivesEachSourceItsBundle() {
        assertNull(BundleUtil.toBundles(null))
        // Two sources whose bundles hold i = 1 and i = 2; the result keeps their order.
        val sources = (1..2).map { i -> BundleSource { Bundle().apply { putInt("i", i) } } }.toTypedArray()
        assertEquals(listOf(1, 2), BundleUtil.toBundles(sources).map { it.getInt("i") })
    }
}
