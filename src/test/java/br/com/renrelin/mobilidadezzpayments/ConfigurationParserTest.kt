/*
 * Checks that ConfigurationParser turns a map shaped like JavaScript's into the checkout
 * configuration. parse splices an optional environment entry and a client key prefix into one
 * template, so each test varies only those. With 'live' the parser gives the United States live
 * environment; any other value, or none, gives TEST.
 */
package br.com.renrelin.mobilidadezzpayments

import com.adyen.checkout.core.api.Environment
import com.facebook.react.bridge.ReactApplicationContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigurationParserTest {
    private fun parse(environment: String, key: String = "test") = ConfigurationParser(
        ReactApplicationContext(RuntimeEnvironment.getApplication()),
        Host.readableMap(JSONObject("{$environment clientKey: '${key}_0123456789ABCDEFGHIJKLMNOPQRSTUV', merchantAccount: 'Shop', " +
            "payment: {value: 1990, currencyCode: 'BRL', countryCode: 'BR'}}"))
    ).parse()

    @Test
    fun parsesALiveConfiguration() {
        val config = parse("environment: 'live',", "live")
        assertEquals(Environment.UNITED_STATES, config.environment)
        assertEquals("live_0123456789ABCDEFGHIJKLMNOPQRSTUV", config.clientKey)
        assertEquals("Shop", config.merchantAccount)
        assertEquals(1990, config.amount.value)
        assertEquals("BRL", config.amount.currency)
        assertEquals("BR", config.countryCode)
        // The map holds no card networks, so this list comes from the parser itself.
        assertEquals(listOf("VISA", "MASTERCARD", "ELO"), config.allowedCardNetworks)
    }

    @Test
    fun anyOtherOrNoEnvironmentIsTest() {
        assertEquals(Environment.TEST, parse("environment: 'production',").environment)
        assertEquals(Environment.TEST, parse("").environment)
    }
}
