/*
 * Shows merchant accounts as a single-choice list of radio buttons and exposes the chosen
 * position. The adapter stores the selected position and the radio button that was last checked,
 * and onBindViewHolder checks a row's button only when that row's position matches. A tap on a row
 * checks its button. The check-change callback then records the position and unchecks the
 * previously checked button, so one visible button stays checked.
 */
package com.jalrorex.util.list

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import com.jalrorex.api.model.MerchantAccount
import extensions.inflate

class MultiMerchantAccountAdapter(private val merchantAccounts: List<MerchantAccount>) : RecyclerView.Adapter<MultiMerchantAccountAdapter.ListItemViewHolder>() {
    /**
     * Starts at 0, so the first account is preselected before any tap; with an empty list it still
     * reads 0.
     */
    private var checkedPosition = 0
    private var checkedRadioButton: RadioButton? = null

    override fun getItemCount(): Int {
        return merchantAccounts.size
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, i: Int) {
        // A recycled row is unchecked here unless it now sits at checkedPosition.
        holder.radioButton.isChecked = i == checkedPosition
        holder.accountName.text = merchantAccounts[i].dba
        holder.accountMid.text = merchantAccounts[i].mid
        // The address line is hidden when address1 is null or empty, so no blank line is left in
        // the row.
        if (!merchantAccounts[i].address1.isNullOrEmpty()) {
            holder.accountAddress.visibility = View.VISIBLE
            holder.accountAddress.text = merchantAccounts[i].address1
        } else {
            holder.accountAddress.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ListItemViewHolder {
        val view = parent.inflate(R.layout.account_user_list_item)
        return ListItemViewHolder(view)
    }

    // Accessor to read which user list position is selected
    val checkedMerchantPosition: Int
        get() = checkedPosition

    inner class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private val accountSelected: RadioButton
        val accountName: TextView
        val accountMid: TextView
        val accountAddress: TextView
        /**
         * A tap anywhere on the row checks its radio button, which then triggers onCheckedChanged.
         */
        override fun onClick(view: View?) {
            // Mark it as checked
            this.radioButton.isChecked = true
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                // Store the position of the user list item
                // And the active radiobutton
                // Store the active pos + selected button
                checkedPosition = layoutPosition
                // Unchecks the earlier button unless it is this one. That fires the earlier
                // button's own listener with false, which the isChecked test ignores.
                if (checkedRadioButton != this.radioButton && checkedRadioButton != null) checkedRadioButton!!.isChecked = false
                checkedRadioButton = this.radioButton
            }
        }

        val radioButton: RadioButton
            get() = accountSelected

        init {
            accountSelected = itemView.findViewById(R.id.accountSelected)
            accountName = itemView.findViewById(R.id.accountName)
            accountMid = itemView.findViewById(R.id.accountMid)
            accountAddress = itemView.findViewById(R.id.accountAddress)
            itemView.setOnClickListener(this)
            accountSelected.setOnCheckedChangeListener(this)
        }
    }

}
