/*
 * Shows a membership profile fetched by the id in the arguments, and lets the user apply a coupon
 * from that profile's default membership to the cart, from either the touch screen or a second
 * screen. onViewCreated checks connectivity and then calls loadProfile, which stores the result in
 * membershipProfile and hands it to showProfile. Both the Apply button and the second screen's
 * Apply lead to applyCouponIfCartNotEmpty, then retrieveCoupon, then applyRetrievedCoupon, which
 * always ends in finishOrDismiss. The fragment receives second-screen events only between onResume
 * and onPause.
 */
package com.jalrorex.ui.membership.profile

import android.annotation.SuppressLint
import com.jalrorex.reader.interfaces.SecondScreenCallbacks
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.FragmentMembershipProfileBinding
import com.jalrorex.api.CartApi
import com.jalrorex.api.membership.model.Coupon
import com.jalrorex.api.membership.model.MembershipProfile
import com.jalrorex.core.BaseSaleDialogFragment
import com.jalrorex.core.log.NABLog
import com.jalrorex.data.interfaces.ConnectivityVerifier
import com.jalrorex.domain.device.ResponseCode
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.reader.enums.SecondScreenTask
import com.jalrorex.reader.interfaces.ISecondScreenCallback
import com.jalrorex.ui.membership.viewmodel.MembershipProfileViewModel
import com.jalrorex.util.list.MembershipListAdapter
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MembershipProfileFragment : BaseSaleDialogFragment(), ISecondScreenCallback {

    companion object {
        const val FRAGMENT_TAG = "membershipProfileFragment"

        /**
         * onButtonClicked matches incoming button ids against these values: 1 applies the coupon,
         * 2 cancels, and any other id is ignored.
         */
        const val APPLY_COUPON_BUTTON_ID = 1
        const val CANCEL_BUTTON_ID = 2

        private const val MEMBERSHIP_PROFILE_ID_ARG = "arg_membership_profile_id"

        /**
         * Passed as the timeout to showSecondScreenInputOptionDialog; when the prompt reports
         * TIMEOUT or ERROR, onComplete closes this fragment.
         */
        const val SECOND_SCREEN_INPUT_OPTION_TIMEOUT = 60

        /**
         * A null id leaves arguments unset, so membershipProfileId resolves to "" and loadProfile
         * skips the request entirely.
         */
        fun getInstance(membershipProfileId: String?): MembershipProfileFragment {
            return MembershipProfileFragment().apply {
                membershipProfileId?.let { id ->
                    arguments = Bundle().apply { putString(MEMBERSHIP_PROFILE_ID_ARG, id) }
                }
            }
        }
    }

    /**
     * Resolved once, on first access; it falls back to an empty string when the argument is
     * absent.
     */
    private val membershipProfileId: String by lazy {
        arguments?.getString(MEMBERSHIP_PROFILE_ID_ARG) ?: ""
    }

    private val connectivityVerifier by inject<ConnectivityVerifier>()

    private val profileViewModel: MembershipProfileViewModel by viewModel()

    /**
     * Assigned only in showProfile, and replaced each time that method runs.
     */
    private lateinit var membershipListAdapter: MembershipListAdapter

    /**
     * Set only after a load that returned a profile; retrieveCoupon sends no request while this is
     * null, and its null response then leads to showLoadError.
     */
    private var membershipProfile: MembershipProfile? = null

    private val binding: FragmentMembershipProfileBinding by viewBinding(FragmentMembershipProfileBinding::bind)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentMembershipProfileBinding.inflate(inflater, container, false).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()

        // The profile request is made only when the connectivity check passes; otherwise an alert
        // is shown, and confirming it closes the screen.
        when (connectivityVerifier.isConnectedToInternet()) {
            true -> loadProfile(membershipProfileId)
            else -> showConnectionError()
        }
    }

    private fun setUpViews() {
        (activity as? AppCompatActivity)?.setSupportActionBar(binding.toolbar)
        binding.toolbar.setTitle(R.string.membership_profile)
        // Tablets get a close icon and other devices a back icon; both trigger the same
        // onNavigationClick.
        when {
            deviceUtil.isTablet() -> binding.toolbar.setNavigationIcon(R.drawable.close_darkblue)
            else -> binding.toolbar.setNavigationIcon(R.drawable.back_darkblue)
        }
        binding.toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        binding.toolbar.visibility = View.VISIBLE
    }

    private fun loadProfile(profileId: String) {
        if (profileId.isNotBlank()) {
            // The coroutine is bound to the fragment's lifecycle, so it is cancelled if the
            // lifecycle is destroyed before the response arrives.
            lifecycleScope.launch {
                showProcessingDialog(R.string.loading_membership)
                try {
                    val response = profileViewModel.getMembershipProfile(profileId)
                    // The progress dialog is closed before branching on the result; on an
                    // exception, showLoadError closes it instead.
                    closeProgressDialog()
                    // Three outcomes: a profile is shown; an unreachable response gets the
                    // connection alert; anything else, including a null response, shows a snackbar
                    // and closes.
                    when {
                        response?.membershipProfile != null -> {
                            membershipProfile = response.membershipProfile
                            showProfile(membershipProfile)
                        }
                        response?.isUnreachableResponse() == true -> showConnectionError()
                        else -> {
                            showSnackBarMessage(R.string.coupon_not_available)
                            finishOrDismiss()
                        }
                    }
                } catch (exception: Exception) {
                    NABLog.e("Load Membership profile error", exception)
                    showLoadError()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showProfile(profile: MembershipProfile?) {
        // Each row becomes visible only when its value is non-blank; otherwise the row keeps the
        // visibility set in the layout.
        if (!profile?.getName().isNullOrBlank()) {
            binding.nameView.visibility = View.VISIBLE
            binding.nameTextView.text = profile?.getName()
        }
        if (!profile?.id.isNullOrBlank()) {
            binding.idView.visibility = View.VISIBLE
            binding.idTextView.text = profile?.id
        }

        if (!profile?.email.isNullOrBlank()) {
            binding.emailView.visibility = View.VISIBLE
            binding.emailTextView.text = profile?.email
        }

        binding.membershipList.layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // A null membership list becomes an empty list, so the adapter is always non-null.
        membershipListAdapter = MembershipListAdapter(profile?.membershipList ?: listOf())
        binding.membershipList.adapter = membershipListAdapter
        membershipListAdapter.notifyDataSetChanged()

        // Apply is offered only when at least one membership exists; with an empty list the
        // second-screen prompt is not shown either.
        if (!profile?.membershipList.isNullOrEmpty()) {
            binding.applyCouponLayout.visibility = View.VISIBLE
            binding.applyCouponButton.setOnClickListener { view ->
                onApplyCouponRequested(view)
            }
            if (isSecondScreenAvailable) {
                // The prompt text reads the membershipProfile field rather than the parameter;
                // loadProfile assigns that field just before calling showProfile, so both hold the
                // same profile here.
                showSecondScreenInputOptionDialog(
                    getString(R.string.membership_profile),
                    "${getString(R.string.name_colon)} ${membershipProfile?.getName()}\n" +
                            "${getString(R.string.id_colon)} ${membershipProfile?.id}\n" +
                            "${getString(R.string.email_colon)} ${membershipProfile?.email}\n",
                    getString(R.string.apply),
                    getString(R.string.cancel),
                    "",
                    SECOND_SCREEN_INPUT_OPTION_TIMEOUT
                )
            }
        }
    }

    private fun onApplyCouponRequested(view: View) {
        // Withdraws the pending second-screen prompt before applying from the touch screen; both
        // paths then share applyCouponIfCartNotEmpty.
        if (isSecondScreenAvailable) {
            cancelSecondScreenRequest()
        }
        applyCouponIfCartNotEmpty()
    }

    /**
     * Shared failure path for load exceptions and coupon failures: it closes the progress dialog,
     * shows a snackbar, cancels the second screen and closes.
     */
    private fun showLoadError() {
        closeProgressDialog()
        showSnackBarMessage(R.string.coupon_not_available)
        mSecondScreenService?.cancel()
        finishOrDismiss()
    }

    private fun showConnectionError() {
        closeProgressDialog()
        // The screen stays open until the alert is confirmed; the confirm handler cancels the
        // second screen and closes.
        showAlertDialog(R.string.payanywhere, R.string.connection_error_membership) { _, _ ->
            mSecondScreenService?.cancel()
            finishOrDismiss()
        }
    }

    private fun onNavigationClick(view: View) {
        mSecondScreenService?.cancel()

        finishOrDismiss()
    }

    /**
     * A coupon is requested only when the cart has an item; otherwise a snackbar is shown and the
     * fragment stays open, so the user can try again.
     */
    private fun applyCouponIfCartNotEmpty() {
        when {
            CartApi.isCartHasItem() -> retrieveCoupon()
            else -> showSnackBarMessage(R.string.nab_cart_required)
        }
    }

    private fun retrieveCoupon() {
        lifecycleScope.launch {
            try {
                showProcessingDialog(R.string.retrieving_coupon)
                // Evaluates to null when there is no stored profile or no default membership, and
                // that null falls through to showLoadError below.
                val response = membershipProfile?.let { membershipProfile ->
                    membershipProfile.getDefaultMembership()?.let { membership ->
                        profileViewModel.getMembershipCouponForReceipt(
                            membershipProfile,
                            membership
                        )
                    }
                }
                closeProgressDialog()
                // Same three-way split as loadProfile: a coupon is applied, an unreachable
                // response gets the connection alert, and anything else is treated as a load
                // failure.
                when {
                    response?.coupon != null -> applyRetrievedCoupon(response.coupon)
                    response?.isUnreachableResponse() == true -> showConnectionError()
                    else -> showLoadError()
                }
            } catch (exception: Exception) {
                NABLog.e("Retrieve coupon value errpr", exception)
                showLoadError()
            }
        }
    }

    /**
     * Every branch ends in finishOrDismiss, so the fragment closes whether the coupon was applied,
     * invalid or null.
     */
    private fun applyRetrievedCoupon(coupon: Coupon?) {
        when {
            coupon == null -> showSnackBarMessage(R.string.coupon_apply_failed)
            coupon.isValid() -> {
                // Only a coupon whose isValid check passes is added to the cart.
                CartApi.addCouponDiscount(coupon)
                showSnackBarMessage(R.string.coupon_applied)
            }
            else -> showSnackBarMessage(R.string.coupon_not_available)
        }

        finishOrDismiss()
    }

    override fun onButtonClicked(buttonId: Int) {
        when (buttonId) {
            // Work is posted with runOnUiThread so the UI calls run on the main thread; if the
            // activity is already null, the click is dropped.
            APPLY_COUPON_BUTTON_ID -> activity?.runOnUiThread { onApplyCouponButtonClicked() }
            CANCEL_BUTTON_ID -> activity?.runOnUiThread { dismissOnCancel() }
        }
    }

    private fun onApplyCouponButtonClicked() {
        applyCouponIfCartNotEmpty()
    }

    private fun dismissOnCancel() {
        finishOrDismiss()
    }

    /**
     * Only a TIMEOUT or ERROR from the SHOW_INPUT_OPTION task closes the fragment; every other
     * task and response code is ignored.
     */
    override fun onComplete(
        secondScreenTask: SecondScreenTask,
        responseCode: ResponseCode,
        errorMessage: String?
    ) {
        when {
            secondScreenTask == SecondScreenTask.SHOW_INPUT_OPTION &&
                    (responseCode == ResponseCode.TIMEOUT || responseCode == ResponseCode.ERROR) -> {
                activity?.runOnUiThread { dismissOnTimeout() }
            }
        }
    }

    /**
     * The remaining callbacks do no work here; each one passes this fragment and its arguments to
     * the matching SecondScreenCallbacks method.
     */
    override fun onInputComplete(input: String?) = SecondScreenCallbacks.notifyInputComplete(this, input)
    override fun onBarCodeScanned(barCode: String?) = SecondScreenCallbacks.notifyBarCodeScanned(this, barCode)
    override fun onRadioSelected(selectedIndex: Int) = SecondScreenCallbacks.notifyRadioSelected(this, selectedIndex)
    override fun onCheckboxSelected(selectedCheckboxes: BooleanArray?) = SecondScreenCallbacks.notifyCheckboxSelected(this, selectedCheckboxes)
    override fun onTipSelected(selectedIndex: Int, tipAmountCents: java.math.BigDecimal?) = SecondScreenCallbacks.notifyTipSelected(this, selectedIndex, tipAmountCents)
    override fun onSignatureComplete(signature: android.graphics.Bitmap?) = SecondScreenCallbacks.notifySignatureComplete(this, signature)
    override fun onReceiptTypeSelected(sendATReceipt: Boolean, noPrintReceiptSelected: Boolean, noReceiptSelected: Boolean) =
        SecondScreenCallbacks.notifyReceiptTypeSelected(this, sendATReceipt, noPrintReceiptSelected, noReceiptSelected)
    override fun onPinEntered(map: java.util.Hashtable<String, String>?) = SecondScreenCallbacks.notifyPinEntered(this, map)
    override fun onImageSet() = SecondScreenCallbacks.notifyImageSet(this)

    private fun dismissOnTimeout() {
        finishOrDismiss()
    }

    /**
     * Registers this fragment as the second-screen callback while it is resumed, so button and
     * completion events reach onButtonClicked and onComplete.
     */
    override fun onResume() {
        super.onResume()
        when {
            isSecondScreenAvailable -> mSecondScreenService?.secondScreenCallback = this
        }
    }

    /**
     * The callback is cleared before super.onPause, so no second-screen events reach the fragment
     * while it is paused.
     */
    override fun onPause() {
        when {
            isSecondScreenAvailable -> mSecondScreenService?.secondScreenCallback = null
        }
        super.onPause()
    }

}
