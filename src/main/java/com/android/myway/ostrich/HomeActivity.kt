/*
 * Start screen whose one button leads to adding a server.
 */
package com.android.myway.ostrich

import android.os.Bundle
import android.widget.Button

import app.lifecycle.LifecycleActivity
import app.server.ActionClickListener

class HomeActivity : LifecycleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // With 0 the listener opens AddServerActivity and finishes this screen.
        findViewById<Button>(R.id.add_server).setOnClickListener(ActionClickListener(this, 0))
    }
}
