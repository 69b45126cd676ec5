/*
 * Shows merchant accounts as rows with one radio button each, keeping a single button checked and
 * passing the picked account to the click callback. getView reuses a row through the holder kept
 * in its tag, fills in the account's text and adds the row's button to a shared set. Tapping
 * either the row or its button runs selectAccount, which unchecks every button in that set before
 * checking the tapped one. The row that starts checked comes from loggedInMerchant, and
 * updateChecker clears all buttons and rebinds.
 */
package com.jalrorex.ui.settings.manageaccount

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import ban.card.payanywhere.databinding.MerchantAccountRowBinding
import com.jalrorex.api.model.MerchantAccount
import com.jalrorex.util.toFormattedPhone
import java.util.Locale

class AccountsListAdapter(
    accountList: List<MerchantAccount>, private val itemClickListener: (MerchantAccount) -> Unit) :
    BaseAdapter() {

    // Every bound row's radio button, so only one can be checked at a time
    private val radioButtons = HashSet<RadioButton>()
    private val accounts = accountList

    /**
     * A row is drawn checked when its account equals this value, so a change shows only on the
     * next bind.
     */
    var loggedInMerchant: MerchantAccount? = null

    private fun selectAccount(ma: MerchantAccount, rb: RadioButton) {
        for (radioButton in radioButtons) {
            radioButton.isChecked = false
        }
        rb.isChecked = true
        itemClickListener(ma)
    }

    override fun getCount(): Int = accounts.size

    override fun getItem(position: Int): MerchantAccount = accounts[position]

    /**
     * The id is just the position, so it does not follow an account if the list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val ret: View
        val holder: ViewHolder
        if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            val binding = MerchantAccountRowBinding.inflate(inflater, parent, false)
            holder = ViewHolder(binding)
            holder.view.tag = holder
            ret = holder.view
        } else {
            holder = convertView.tag as ViewHolder
            ret = holder.view
        }

        val merchantAccount = getItem(position)
        holder.binding.apply {
            accountName.text = merchantAccount.dba
            accountMid.text = merchantAccount.mid
            accountAddress1.visibility =
                if (!merchantAccount.address1.isNullOrEmpty()) View.VISIBLE else View.GONE
            accountAddress1.text = merchantAccount.address1

            // The second address line and the phone appear only when the list holds exactly one
            // account; with two or more accounts both stay hidden.
            if (accounts.size == 1) {
                if (merchantAccount.address2.isNullOrEmpty()) {
                    accountAddress2.visibility = View.GONE
                } else {
                    accountAddress2.visibility = View.VISIBLE
                    accountAddress2.text = merchantAccount.address2?.uppercase(Locale.getDefault())
                }

                if (merchantAccount.phone.isNullOrEmpty()) {
                    accountPhone.visibility = View.GONE
                } else {
                    accountPhone.visibility = View.VISIBLE
                    accountPhone.text = merchantAccount.phone?.toFormattedPhone()
                }
            } else {
                accountAddress2.visibility = View.GONE
                accountPhone.visibility = View.GONE
            }

            // Set on every bind because a reused row may still show the previous account's check.
            accountSelected.isChecked = merchantAccount == loggedInMerchant

            accountLayout.setOnClickListener { selectAccount(merchantAccount, accountSelected) }

            // Selection runs through the click listeners below, not check-change events.
            accountSelected.setOnCheckedChangeListener(null)
            accountSelected.setOnClickListener {
                selectAccount(merchantAccount, accountSelected)
            }

            // Being a set, a reused row's button is stored only once however often it is rebound.
            radioButtons.add(accountSelected)
        }
        return ret
    }

    /**
     * Unchecks every known button, then the rebind checks only the row whose account matches
     * loggedInMerchant.
     */
    fun updateChecker() {
        for (radioButton in radioButtons) {
            radioButton.isChecked = false
        }
        notifyDataSetChanged()
    }

    class ViewHolder(val binding: MerchantAccountRowBinding) {
        var view: View = binding.root
    }
}
