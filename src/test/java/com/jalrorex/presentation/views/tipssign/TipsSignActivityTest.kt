/*
 * Opens TipsSignActivity for a 20.00 payment after setUpGlobalTestDrive and drives it through its
 * views. The first test taps the first preset tip and builds the expected tip from TipsUtil with
 * the same amount and index. It checks the breakdown text and that Continue stays off, then draws
 * a stroke on the signature pad and expects Continue on. The second test records the total text
 * before any tip and expects it back after a tip is chosen and removed.
 */
package com.jalrorex.presentation.views.tipssign

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jalrorex.api.LoginApi
import com.jalrorex.api.util.TipsUtil
import com.jalrorex.domain.common.Money
import com.jalrorex.panywhere.presentation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The tip and signature screen: a preset tip is added to the amount shown, and Continue waits for
 * both a tip and a signature.
 */
@RunWith(RobolectricTestRunner::class)
class TipsSignActivityTest {

    @Test
    fun aPresetTipIsAddedAndContinueWaitsForTheSignature() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val intent = Intent(ApplicationProvider.getApplicationContext(), TipsSignActivity::class.java)
            .putExtra("paymentAmount", Money("20.00"))
        val activity = Robolectric.buildActivity(TipsSignActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val continueButton = activity.findViewById<View>(R.id.continueButton)

        activity.findViewById<View>(R.id.tipOneLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Index 1 goes with the first preset layout tapped above. The expected text is built from
        // this computed value rather than a fixed figure.
        val tip = GlobalContext.get().get<TipsUtil>().getTipForGivenAmount(Money("20.00"), 1)
        // A zero tip would let the breakdown check pass without proving that a tip was added.
        assertTrue(tip.isGreaterThanZero)
        assertEquals(activity.getString(R.string.amountBreakdown, "$20.00", tip.toDollarString()),
            activity.findViewById<TextView>(R.id.totalAmountDue).text.toString())
        // A tip alone does not enable Continue; a signature is still missing at this point.
        assertFalse(continueButton.isEnabled)

        val pad: View = activity.findViewById(R.id.signaturePaint)
        val now = SystemClock.uptimeMillis()
        // One down, two moves and one up, all at y = 20 with x running 10, 30, 60 and 80, make a
        // single horizontal stroke. All four events share one timestamp.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 80f)
            .forEach { (action, x) -> pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(continueButton.isEnabled)
    }

    @Test
    fun removingTheChosenTipShowsTheTotalAlone() {
        assertTrue(GlobalContext.get().get<LoginApi>().setUpGlobalTestDrive())
        val intent = Intent(ApplicationProvider.getApplicationContext(), TipsSignActivity::class.java)
            .putExtra("paymentAmount", Money("20.00"))
        val activity = Robolectric.buildActivity(TipsSignActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val amount = activity.findViewById<TextView>(R.id.totalAmountDue)
        // Captured before any tip is chosen, as the text expected once the tip is removed.
        val totalAlone = amount.text.toString()

        activity.findViewById<View>(R.id.tipOneLayout).performClick()
        // Both clicks happen before the looper idles, so the removal is handled right after the
        // selection.
        activity.findViewById<View>(R.id.removeTipTV).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(totalAlone, amount.text.toString())
    }
}
