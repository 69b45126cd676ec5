/*
 * Builds the terminal keyed-card activity, putting an optional tip in its intent under
 * "tipsAmount". It binds ActivityTerminalManualCcBinding to the content view's first child, fills
 * in card number, expiry, CVV and ZIP, and clicks charge. The activity is returned without
 * waiting, so callers call waitForNextScreen themselves. The cart must already hold the amount to
 * charge.
 */
package com.jalrorex.ui.terminal.sale

import android.content.Intent
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import ban.card.payanywhere.databinding.ActivityTerminalManualCcBinding
import com.jalrorex.domain.common.Money
import org.robolectric.Robolectric

/** Opens the keyed-card screen (with [tip] chosen before) and charges a typed-in Visa card for the cart; returns the screen. */
fun chargeAKeyedCard(tip: Money? = null): TerminalManualCreditActivity {
    val intent = Intent(ApplicationProvider.getApplicationContext(), TerminalManualCreditActivity::class.java)
    // With no tip, no extra is added at all, rather than a zero tip.
    tip?.let { intent.putExtra("tipsAmount", it) }
    val activity = Robolectric.buildActivity(TerminalManualCreditActivity::class.java, intent).setup().get()
    // The binding is taken from the content view's first child, so the activity's layout must be
    // this binding's layout.
    ActivityTerminalManualCcBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)).run {
        editTextCardNumber.setText("4111111111111111")
        editTextExpirationDate.setText("1230")
        editTextCVV.setText("123")
        editTextZipCode.setText("62701")
        chargeCreditCard.performClick()
    }
    return activity
}
