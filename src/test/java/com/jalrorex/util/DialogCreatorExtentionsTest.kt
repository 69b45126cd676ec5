/*
 * Tests two dialogs of the DialogCreator taken from the Koin container: the merchant account
 * chooser and the app update prompt. The chooser is shown over a themed AppCompat activity and
 * must not be cancelable. After a row is tapped and OK is pressed, it passes the tapped account to
 * the callback once and closes. A forced update prompt hides its negative button. A non-forced
 * prompt's negative button runs the given callback, and afterwards the creator reports no update
 * dialog visible.
 */
package com.jalrorex.util

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.appaction.model.AppAction
import com.jalrorex.core_ui.util.DialogCreator
import com.jalrorex.domain.common.Processor
import com.jalrorex.domain.login.UserRole
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login's own dialogs: choosing one of several merchant accounts, and an app update that only a non-forced one lets put off. */
@RunWith(RobolectricTestRunner::class)
class DialogCreatorExtentionsTest {

    /**
     * AppCompat views need an AppCompat theme, so the theme is set on the activity before setup()
     * creates it.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
    /**
     * GlobalContext.get() throws unless a Koin application has already been started, so the
     * creator must be registered before this class is built.
     */
    private val dialogs = GlobalContext.get().get<DialogCreator>()

    /**
     * Builds an owner account whose second field is "MID" followed by the key; the remaining
     * arguments are fixed empty strings, NOT_SET and false.
     */
    private fun account(nabPk: Long, dba: String) = MerchantAccount(nabPk, "MID$nabPk", dba, UserRole.ROLE_OWNER, true,
        Processor.NOT_SET, "", "", "", "", "", "", "", "", "", "", false, false, false)

    @Test
    fun theAccountTappedIsTheOneChosen() {
        val accounts = listOf(account(1, "First Store"), account(2, "Second Store"))
        val chosen = mutableListOf<MerchantAccount>()
        val dialog = dialogs.showMerchantSelectionDialog(activity, accounts) { chosen += it }
        // Drains the main looper so the dialog's list is laid out; until then
        // findViewHolderForAdapterPosition gives null.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shadowOf(dialog).isCancelable)

        val list = dialog.findViewById<RecyclerView>(R.id.multi_transaction_list)!!
        // Adapter position 1 is the second account, which the assertion below expects to be the
        // one chosen.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.btnOk)!!.performClick()

        // The callback must have run exactly once, and only with the tapped account.
        assertEquals(listOf(accounts[1]), chosen)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun onlyAnUpdateNotForcedCanBePutOff() {
        // The forced prompt is shown with no callback for putting the update off.
        dialogs.showUpdateAppDialog(activity, AppAction.AppUpdateAction("9.0", 900, isForceUpdate = true), null)
        val forced = dialogs.currentDialog as AlertDialog
        assertTrue(dialogs.isAppUpdateDialogVisible)
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        forced.dismiss()

        var putOff = false
        // This time the callback records the put-off and returns true.
        dialogs.showUpdateAppDialog(activity, AppAction.AppUpdateAction("9.0", 900, isForceUpdate = false)) { putOff = true; true }
        (dialogs.currentDialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The button's dismissal is posted to the main looper, so the looper is drained before the
        // visibility flags are checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(putOff)
        assertFalse(dialogs.isAppUpdateDialogVisible)
    }
}
