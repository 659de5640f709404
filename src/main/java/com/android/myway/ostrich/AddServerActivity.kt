/*
 * Asks for a user id and posts it to the server-list backend. A click on submit shows the loading
 * view, then sends {"userId": ...} as JSON to the server_url string through ServerClient.
 * ServerCallback, which is given this activity and that view, handles the reply: on code 200 it
 * stores the list and opens MainActivity, and otherwise it toasts and hides the loading view.
 */
package com.android.myway.ostrich

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import app.server.CallbackDelegate
import app.server.ServerCallback
import app.server.ServerClient

import com.victor.loading.rotate.RotateLoading

import org.json.JSONObject

import util.FileUtils

class AddServerActivity : AppCompatActivity() {
    /**
     * Exposed as a plain Java field, so Java code reads it without a getter.
     */
    @JvmField val preferences = FileUtils()
    private val client = ServerClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_server)
        val userId = findViewById<EditText>(R.id.user_id)
        val loading = findViewById<RotateLoading>(R.id.loading)
        // The loading view is shown before the request goes out and stays up until the callback
        // hides it.
        findViewById<Button>(R.id.submit).setOnClickListener {
            loading.visibility = View.VISIBLE
            // The backend looks the id up and answers with the servers it may use.
            val json = JSONObject().put("userId", userId.text.toString()).toString()
            client.post(getString(R.string.server_url), json, CallbackDelegate(ServerCallback(this, loading)))
        }
    }
}
