// Stand-in for Google Pay (play-services-wallet), only what Adyen calls. It pays nothing itself.
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject

object Wallet {
    class WalletOptions {
        class Builder {
            fun setEnvironment(environment: Int) = this

            fun build() = WalletOptions()
        }
    }

    @JvmStatic
    fun getPaymentsClient(context: Context, options: WalletOptions) = PaymentsClient()

    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient()
}

class PaymentsClient {
    /** Ready for cards, unless an existing card is required: none is held. */
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> {
        val json = JSONObject(request.json)
        val methods = json.getJSONArray("allowedPaymentMethods")
        val card = (0 until methods.length()).any { methods.getJSONObject(it).getString("type") == "CARD" }
        return Tasks.forResult(card && !json.optBoolean("existingPaymentMethodRequired"))
    }

    /**
     * This task never completes, unlike Google Pay's, which loads payment data.
     */
    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> = TaskCompletionSource<PaymentData>().task
}

class IsReadyToPayRequest(val json: String) {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

class PaymentDataRequest {
    companion object {
        @JvmStatic
        fun fromJson(json: String) = PaymentDataRequest()
    }
}

class PaymentData(private val json: String) {
    fun toJson() = json

    companion object {
        @JvmStatic
        fun getFromIntent(data: Intent) = data.getStringExtra("paymentData")?.let { PaymentData(it) }
    }
}

object AutoResolveHelper {
    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        // Ignores the task and always opens the sheet, whereas the real helper waits for the task
        // and passes its outcome to onActivityResult.
        activity.startActivityForResult(Intent(activity, GooglePaySheetActivity::class.java), requestCode)
    }

    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra("status")
}

/** The sheet: it shows nothing; closed, it answers RESULT_CANCELED. */
class GooglePaySheetActivity : Activity()
