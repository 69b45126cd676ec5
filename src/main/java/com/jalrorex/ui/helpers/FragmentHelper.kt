/*
 * Answers the IFragmentHelper refund/void limit check by delegating to the activity hosting the
 * wrapped fragment.
 */
package com.jalrorex.ui.helpers

import androidx.fragment.app.Fragment
import com.jalrorex.api.ReceiptTransaction
import com.jalrorex.core.BaseActivity
import com.jalrorex.domain.common.Money
import com.jalrorex.paengine.helper.PACoreFragmentHelper
import com.jalrorex.paengine.interfaces.IFragmentHelper
import java.util.Vector

open class FragmentHelper(fragment: Fragment) : PACoreFragmentHelper(fragment), IFragmentHelper {
    /**
     * Returns null when the fragment has no activity or its activity is not a BaseActivity.
     * Otherwise the activity's Vector is returned as is.
     */
    override fun shouldDisplayRefundVoidLimitExceed(
        requestedAmount: Money,
        transaction: ReceiptTransaction,
        isVoid: Boolean,
    ): Vector<Any>? = (fragment.activity as? BaseActivity)?.shouldDisplayRefundVoidLimitExceed(
        requestedAmount,
        transaction,
        isVoid,
    )
}
