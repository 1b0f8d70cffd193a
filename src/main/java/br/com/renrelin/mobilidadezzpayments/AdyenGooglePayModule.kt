/*
 * Runs a Google Pay checkout through Adyen's GooglePayComponent for React Native callers and
 * reports the result through the JS callbacks. start saves both callbacks, parses the
 * configuration and shows a PaymentDialogFragment, which serves as the lifecycle owner for the
 * component and its observers. It then launches the Google Pay screen. That screen's result comes
 * back through onActivityResult to the component, which emits a state or an error. handleFinished
 * or handleError answers JS, and hideDialog tears down the fragment and component. The callback,
 * fragment and component fields are shared across calls, so only one payment can be in flight at a
 * time.
 */
package br.com.renrelin.mobilidadezzpayments

import android.app.Activity
import android.content.Intent
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.adyen.checkout.components.model.paymentmethods.PaymentMethod
import com.adyen.checkout.components.model.payments.request.GooglePayPaymentMethod
import com.adyen.checkout.googlepay.GooglePayComponent
import com.adyen.checkout.googlepay.GooglePayComponentState
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UiThreadUtil

import org.json.JSONObject

class AdyenGooglePayModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
        ActivityEventListener {
    private val TAG = "AdyenGooglePayModule"

    /**
     * Matched in onActivityResult so that only the Google Pay screen's result reaches the
     * component.
     */
    private val googlePayRequestCode = 1001

    /**
     * Held from start until a state or error arrives; a later start overwrites both.
     */
    private var resolveCallback: Callback? = null
    private var rejectCallback: Callback? = null

    /**
     * Assigned only after setup succeeds in start, and cleared by hideDialog.
     */
    private var paymentDialogFragment: PaymentDialogFragment? = null
    private var googlePayComponent: GooglePayComponent? = null

    init {
        // Without this registration, onActivityResult never fires and the payment would never
        // finish.
        reactContext.addActivityEventListener(this)
    }

    private fun getAppCompatActivity(): AppCompatActivity {
        // A non-null activity that is not an AppCompatActivity makes this cast throw
        // ClassCastException; a null activity reaches the throw below. Callers catch both as
        // Exception.
        val activity = reactContext.currentActivity as AppCompatActivity?
        activity ?: throw Exception("Not an AppCompact Activity")

        return activity
    }

    private fun getPaymentMethod(): PaymentMethod {
        // Fixed descriptor shared by start and isAvailable.
        val json = JSONObject("{type: 'googlepay', name: 'Google Pay'}")
        return PaymentMethod.SERIALIZER.deserialize(json)
    }

    private fun hideDialog() {
        // Observer removal and fragment dismissal must run on the main thread.
        UiThreadUtil.runOnUiThread {
            this.paymentDialogFragment?.let {
                googlePayComponent?.removeObservers(it)
                googlePayComponent?.removeErrorObservers(it)
            }
            this.paymentDialogFragment?.dismiss()
            this.paymentDialogFragment = null
            this.googlePayComponent = null
        }
    }

    private fun handleError(reason: String?) {
        // Maps the component's cancel message to "cancelled"; any other reason, including null, is
        // passed through unchanged.
        val response = if (reason == "Payment canceled.") {
            "cancelled"
        } else {
            reason
        }

        rejectCallback?.invoke(response)
        hideDialog()
    }

    private fun handleFinished(result: String) {
        resolveCallback?.invoke(result)
        hideDialog()
    }

    @ReactMethod
    fun start(configuration: ReadableMap, resolveCallback: Callback, rejectCallback: Callback) = try {
        this.resolveCallback = resolveCallback
        this.rejectCallback = rejectCallback

        // Parsed before switching threads, so a bad configuration is rejected immediately by the
        // outer catch.
        val config = ConfigurationParser(reactContext, configuration).parse()

        UiThreadUtil.runOnUiThread {
                try {
                    val paymentDialogFragment = PaymentDialogFragment.newInstance()
                    // showNow commits synchronously, so the fragment is attached before the
                    // provider uses it as the lifecycle owner.
                    paymentDialogFragment.showNow(this.getAppCompatActivity().supportFragmentManager, TAG)

                    val googlePayComponent = GooglePayComponent.PROVIDER.get(
                            paymentDialogFragment,
                            getPaymentMethod(),
                            config
                    )

                    // Only a non-null, valid state resolves; anything else rejects with a fixed
                    // message.
                    googlePayComponent.observe(paymentDialogFragment) { state: GooglePayComponentState? ->
                        if (state != null && state.isValid) {
                            try {
                                val paymentResult = GooglePayPaymentMethod.SERIALIZER.serialize(state.data.paymentMethod!!).toString()

                                // The serialized method is wrapped, giving JS a string like
                                // {"paymentResult": {...}}.
                                handleFinished("{\"paymentResult\": $paymentResult}")

                            } catch (error: Exception) {
                                handleError(error.message)
                            }

                        } else {
                            handleError("Payment is not valid")
                        }
                    }

                    googlePayComponent.observeErrors(paymentDialogFragment) { componentError ->
                        handleError(componentError.errorMessage)
                    }

                    googlePayComponent.startGooglePayScreen(
                            this.getAppCompatActivity(),
                            googlePayRequestCode
                    )

                    // Stored last, so if setup throws midway the fields are not set; handleError
                    // then dismisses only a previously stored dialog.
                    this.paymentDialogFragment = paymentDialogFragment
                    this.googlePayComponent = googlePayComponent
                } catch (error: Exception) {
                    handleError(error.message)
                }
        }
    } catch (error: Exception) {
        handleError(error.message)
    }

    @ReactMethod
    fun isAvailable(configuration: ReadableMap, callback: Callback) = try {
        val config = ConfigurationParser(reactContext, configuration).parse()

        // Answers asynchronously with the provider's boolean, while a parse or activity failure
        // answers false synchronously.
        GooglePayComponent.PROVIDER.isAvailable(
                this.getAppCompatActivity().application,
                getPaymentMethod(),
                config
        ) { result: Boolean, _, _ ->
            callback.invoke(result)
        }
    } catch (error: Exception) {
        callback.invoke(false)
    }

    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == googlePayRequestCode) {
            // If hideDialog has already cleared the component, the result is dropped.
            this.googlePayComponent?.handleActivityResult(resultCode, data)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        Log.d(TAG, "onNewIntent - $intent")
    }

    override fun getName(): String {
        return TAG
    }
}
