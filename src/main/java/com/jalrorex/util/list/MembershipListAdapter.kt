/*
 * Shows Membership records in a RecyclerView. onCreateViewHolder inflates one row binding per
 * holder, and onBindViewHolder passes the membership at the requested index to that holder, which
 * copies its fields into the row's text views. The list is a public var that is read on every
 * count and bind, so a replacement list appears only after the adapter is told its data changed.
 */
package com.jalrorex.util.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.MembershipListRowBinding
import com.jalrorex.api.membership.enums.MembershipValueType
import com.jalrorex.api.membership.model.Membership

class MembershipListAdapter(var membershipList: List<Membership>) : RecyclerView.Adapter<MembershipListAdapter.MembershipViewHolder>() {
    override fun getItemCount(): Int {
        return membershipList.size
    }

    override fun onBindViewHolder(holder: MembershipViewHolder, i: Int) {
        holder.bindMembership(membershipList[i])
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): MembershipViewHolder {
        val binding = MembershipListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MembershipViewHolder(binding)
    }

    class MembershipViewHolder(membershipBinding: MembershipListRowBinding) : RecyclerView.ViewHolder(membershipBinding.root), View.OnClickListener {

        private val binding = membershipBinding

        init {
            membershipBinding.root.setOnClickListener(this)
        }

        fun bindMembership(membership: Membership) {
            binding.membershipBrand.text = membership.brand.toString()
            binding.membershipTitle.text = membership.name
            binding.membershipDescription.text = membership.description
            binding.membershipType.text = membership.membershipValueType.toString()
            binding.membershipExpireDate.text = membership.expiryDate

            // The value text is written only for the FIXED and PERCENT types; any other type
            // leaves the value text the reused row already held.
            if (membership.membershipValueType == MembershipValueType.FIXED) {
                binding.membershipValue.text = membership.membershipValue.toString()

            } else if (membership.membershipValueType == MembershipValueType.PERCENT) {
                // PERCENT passes the value truncated by toInt to the percent_s format, so 12.7
                // shows as 12; a null value passes the string "0" instead.
                binding.membershipValue.text = binding.root.context.getString(R.string.percent_s, membership.membershipValue?.toInt() ?: "0")
            }
        }

        override fun onClick(view: View?) {

        }

    }
}
