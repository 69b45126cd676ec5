/*
 * Builds one modifier set and one item through the real screens, for tests that need an item with
 * options. It fills the first two option rows on the modifier form, saves, and waits until that
 * activity finishes. It then fills the item form, opens the modifier picker from it, picks the
 * first set and saves the item.
 */
package com.jalrorex.ui.inventory

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentAddEditModifiersBinding
import com.jalrorex.ui.login.waitForNextScreen
import com.jalrorex.ui.login.waitUntil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Saves a modifier set "Milk" of two options (Oat at 50 cents, Soy at 75) on the modifier form, then
 * an item "Latte" at $4.00 with that set attached on the item form, as a user does.
 */
fun addLatteWithMilkOptions() {
    val modifiers = Robolectric.buildActivity(AddModifiersActivity::class.java).setup().get()
    FragmentAddEditModifiersBinding.bind(modifiers.findViewById<ViewGroup>(R.id.fragmentContainer).getChildAt(0)).run {
        editTextModifierName.setText("Milk")
        // Prices are typed as whole cents, so 50 and 75 become 0.50 and 0.75.
        listOf("Oat" to "50", "Soy" to "75").forEachIndexed { row, (name, price) ->
            modifierMembersList.getChildAt(row).findViewById<EditText>(R.id.optionNameEditText).setText(name)
            modifierMembersList.getChildAt(row).findViewById<EditText>(R.id.optionValueEditText).setText(price)
        }
        saveModifierButton.performClick()
    }
    // Waiting for the modifier activity to finish makes sure the set is saved before the item
    // form's picker lists it.
    waitUntil { modifiers.isFinishing }

    val item = Robolectric.buildActivity(AddItemActivity::class.java).setup().get()
    item.findViewById<EditText>(R.id.editTextItemName).setText("Latte")
    item.findViewById<LinearLayout>(R.id.pricesList).getChildAt(0).findViewById<EditText>(R.id.priceValueEditText).setText("$4.00")
    item.findViewById<View>(R.id.modifierContainer).performClick()
    // The modifier picker: the set's row, then back to the item form.
    val picker = Robolectric.buildActivity(ItemModifiersPickerActivity::class.java, shadowOf(item).nextStartedActivity).setup()
    picker.get().findViewById<ListView>(android.R.id.list).getChildAt(0).performClick()
    // The picker is closed through pause, stop and destroy before the save click, so the item form
    // resumes with the choice.
    picker.pause().stop().destroy()
    item.findViewById<View>(R.id.saveItemButton).performClick()
    // Saved, the form goes back to the inventory list.
    item.waitForNextScreen(300)
}
