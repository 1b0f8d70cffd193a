/*
 * Builds the GooglePayConfiguration used by the module from the map sent by JS. It reads
 * clientKey, environment and merchantAccount at the top level, plus a nested payment map holding
 * value, currencyCode and countryCode. A missing clientKey, merchantAccount or payment throws at
 * its !!, and the module's catch turns that into a rejection or a false availability.
 */
package br.com.renrelin.mobilidadezzpayments

import com.adyen.checkout.components.model.payments.Amount
import com.adyen.checkout.core.api.Environment
import com.adyen.checkout.googlepay.GooglePayConfiguration
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap

class ConfigurationParser(private val context: ReactApplicationContext, private val config: ReadableMap) {
    private fun getEnvironment(): Environment {
        // Only the exact string "live" selects Environment.UNITED_STATES; any other value, or a
        // missing one, gives TEST.
        return when (config.getString("environment")) {
            "live" -> Environment.UNITED_STATES
            else -> Environment.TEST
        }
    }

    private fun getAmount(payment: ReadableMap): Amount {
        val amount = Amount()
        // Passed through unconverted as Adyen's minor units, so 1050 with currency BRL means
        // 10.50.
        amount.value = payment.getInt("value")
        amount.currency = payment.getString("currencyCode")

        return amount
    }

    fun parse(): GooglePayConfiguration {
        val clientKey = config.getString("clientKey")
        val environment = getEnvironment()
        val merchantAccount = config.getString("merchantAccount")
        val payment = config.getMap("payment")!!
        val amount = getAmount(payment)
        val countryCode = payment.getString("countryCode")
        // Fixed list; the JS configuration cannot change the accepted networks.
        val allowedCardNetworks = listOf("VISA", "MASTERCARD", "ELO")

        return GooglePayConfiguration.Builder(context, clientKey!!)
            .setEnvironment(environment)
            .setMerchantAccount(merchantAccount!!)
            .setCountryCode(countryCode)
            .setExistingPaymentMethodRequired(false)
            .setAllowedCardNetworks(allowedCardNetworks)
            .setAmount(amount)
            .build()
    }
}
