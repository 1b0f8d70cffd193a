/*
 * Runs the module once as a host app would and prints each answer. It reads a JSON configuration
 * from the file named by the example property, asks isAvailable, then starts a payment and cancels
 * the sheet. answers counts the callbacks, so each idleUntil waits for the next one.
 */
package br.com.renrelin.mobilidadezzpayments

import android.app.Activity
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** README's start: React Native's part, with the configuration named by -Dexample. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val host = Host()
        val configuration = Host.readableMap(JSONObject(File(System.getProperty("example")).readText()))
        var answers = 0
        println("module: ${host.module.name}")

        host.module.isAvailable(configuration) { println("isAvailable: ${it.toList()}"); answers++ }
        host.idleUntil { answers == 1 }

        host.module.start(configuration,
            { println("start resolved: ${it.toList()}"); answers++ },
            { println("start rejected: ${it.toList()}"); answers++ })
        host.answerSheet(Activity.RESULT_CANCELED, null)
        host.idleUntil { answers == 2 }
    }
}
