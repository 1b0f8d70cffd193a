/*
 * Builds a minimal React Native host under Robolectric: an AppCompat activity, a
 * ReactApplicationContext resumed on it, and the module taken from the package by its name. The
 * activity forwards onActivityResult to the context, which is how the module sees the sheet's
 * answer. answerSheet waits until the sheet has been launched, then feeds it a result. All work
 * runs on the main looper, so tests advance it with idleUntil.
 */
package br.com.renrelin.mobilidadezzpayments

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The host app's activity: it passes results on, as ReactActivity does. */
class HostActivity : AppCompatActivity() {
    lateinit var reactContext: ReactApplicationContext

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        reactContext.onActivityResult(this, requestCode, resultCode, data)
    }
}

/** React Native's part: it takes the module by name from the package. */
class Host {
    val activity: HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    /**
     * Both sides are wired before the module is created: the activity needs the context to forward
     * results, and onHostResume makes the activity the current one.
     */
    val reactContext = ReactApplicationContext(activity).also {
        activity.reactContext = it
        it.onHostResume(activity)
    }
    val module = MobilidadezzPaymentsPackage().createNativeModules(reactContext)
        .first { it.name == "AdyenGooglePayModule" } as AdyenGooglePayModule

    /** Runs the main looper until done or for a second. */
    fun idleUntil(done: () -> Boolean) {
        for (i in 1..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /** Plays the Google Pay sheet, once open. */
    fun answerSheet(resultCode: Int, data: Intent?) {
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Answers the intent that the activity started for a result, which also takes it off the
        // queue of started activities.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, resultCode, data)
    }

    companion object {
        /** A configuration as JavaScript passes it. */
        fun readableMap(json: JSONObject): JavaOnlyMap = JavaOnlyMap().apply {
            // Nested objects become maps and integers become ints; anything else, such as a
            // boolean, a double or null, is stored as its string.
            json.keys().forEach { key ->
                when (val value = json.get(key)) {
                    is JSONObject -> putMap(key, readableMap(value))
                    is Int -> putInt(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }
    }
}
