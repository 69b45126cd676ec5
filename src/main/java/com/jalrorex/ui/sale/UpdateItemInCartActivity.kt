/*
 * Shows the cart-item update dialog fragment inside a plain activity, and hands the activity's
 * intent extras straight to the fragment's factory.
 */
package com.jalrorex.ui.sale

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ban.card.payanywhere.R
import com.jalrorex.core.BaseActivity

class UpdateItemInCartActivity : BaseActivity() {

    override fun onCreateActions() {
        setContentView(R.layout.empty_activity)
        // If newInstance returns null, the !! below throws a NullPointerException and ends
        // onCreateActions.
        val fragment = UpdateItemInCartDialogFragment.newInstance(intent.extras)
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction =
            fragmentManager.beginTransaction()
        fragmentTransaction.add(fragment!!, FRAGMENT_TAG)
        fragmentTransaction.replace(R.id.fragmentContainer, fragment)
        // commit schedules the transaction to run later rather than running it at once.
        fragmentTransaction.commit()
    }

    companion object {
        const val FRAGMENT_TAG = "updateItemToCartFragment"
    }
}
