/*
 * Drives AdyenGooglePayModule through a Robolectric Host as JavaScript would. It calls start or
 * isAvailable with a configuration, plays the Google Pay sheet's answer and records each resolve
 * or reject in answers. start waits for the module's dialog fragment, which is tagged with the
 * module's name. pay then feeds a result back through the activity and expects exactly one answer,
 * with the dialog gone. The tests cover availability, a missing activity or payment, success,
 * cancel, a Google Pay error and a result for another request code.
 */
package br.com.renrelin.mobilidadezzpayments

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdyenGooglePayModuleTest {
    private val host = Host()
    private val configuration = Host.readableMap(JSONObject("{clientKey: 'test_0123456789ABCDEFGHIJKLMNOPQRSTUV', " +
        "merchantAccount: 'Shop', payment: {value: 1990, currencyCode: 'BRL', countryCode: 'BR'}}"))
    private val answers = mutableListOf<Any?>()

    private fun dialog() = host.activity.supportFragmentManager.findFragmentByTag("AdyenGooglePayModule")

    private fun start() {
        // Each callback records the single argument it was called with, prefixed so that a test
        // can tell a resolve from a reject.
        host.module.start(configuration, { answers += "resolve: " + it.single() }, { answers += "reject: " + it.single() })
        host.idleUntil { dialog() != null }
        assertNotNull(dialog())
    }

    private fun pay(resultCode: Int, data: Intent?): Any? {
        answers.clear()
        start()
        host.answerSheet(resultCode, data)
        host.idleUntil { answers.isNotEmpty() }
        assertNull(dialog())
        return answers.single()
    }

    @Test
    fun theHostGetsTheModuleByItsName() {
        assertEquals("AdyenGooglePayModule", host.module.name)
    }

    @Test
    fun googlePayIsAvailable() {
        host.module.isAvailable(configuration) { answers.addAll(it) }
        host.idleUntil { answers.isNotEmpty() }
        assertEquals(listOf(true), answers)
    }

    @Test
    fun aMissingActivityOrPaymentIsAnswered() {
        // After the host is destroyed there is no current activity, so isAvailable answers false
        // and start rejects with the activity message; the third start, with payment set to null,
        // is expected to reject with null.
        host.reactContext.onHostDestroy()
        host.module.isAvailable(configuration) { answers += it.single() }
        host.module.start(configuration, {}, { answers += it.single() })
        host.idleUntil { answers.size == 2 }
        configuration.putNull("payment")
        host.module.start(configuration, {}, { answers += it.single() })
        assertEquals(listOf(false, "Not an AppCompact Activity", null), answers)
    }

    @Test
    fun aPaidAnswerResolvesWithThePayment() {
        val paymentData = "{paymentMethodData: {tokenizationData: {token: 'token-1'}, info: {cardNetwork: 'VISA'}}}"
        val answer = pay(Activity.RESULT_OK, Intent().putExtra("paymentData", paymentData)) as String

        val result = JSONObject(answer.removePrefix("resolve: ")).getJSONObject("paymentResult")
        assertEquals("token-1", result.getString("googlePayToken"))
    }

    @Test
    fun closingTheSheetRejectsWithCancelled() {
        assertEquals("reject: cancelled", pay(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun googlePayErrorsReject() {
        assertEquals("reject: GooglePay returned an error: Internal error",
            pay(1, Intent().putExtra("status", Status(8, "Internal error"))))
    }

    @Test
    fun aResultForAnotherRequestCodeIsIgnored() {
        start()
        host.reactContext.onActivityResult(host.activity, 1002, Activity.RESULT_CANCELED, null)
        // The condition never holds, so the looper runs for the full second and any late answer
        // has time to arrive.
        host.idleUntil { false }
        assertEquals(listOf<Any?>(), answers)
    }
}
