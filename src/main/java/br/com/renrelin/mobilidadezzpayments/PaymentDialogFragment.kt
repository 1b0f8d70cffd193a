/*
 * Adds nothing to DialogFragment; newInstance just calls the no-argument constructor.
 */
package br.com.renrelin.mobilidadezzpayments

import androidx.fragment.app.DialogFragment

class PaymentDialogFragment : DialogFragment() {
    companion object {
        fun newInstance() = PaymentDialogFragment()
    }
}
