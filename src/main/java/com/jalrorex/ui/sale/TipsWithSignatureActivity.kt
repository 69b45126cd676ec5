/*
 * Shows a combined tip and signature screen whose layout comes from a lazily bound view.
 * onCreateActions reads the quick EMV flag from the intent, sets the content view and runs view
 * and listener setup. showDialog and killDialog test the same EMV and tab condition, so whichever
 * dialog was opened, overlay or progress, is the one closed. Pausing closes it, and each creation
 * starts with a zero amount tip.
 */
package com.jalrorex.ui.sale

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import ban.card.payanywhere.R
import ban.card.payanywhere.databinding.ActivityTipsSignatureBinding
import com.jalrorex.paengine.interfaces.ISignatureActivity
import com.jalrorex.presentation.dialog.overlay.OverlayDialogConfig
import com.jalrorex.presentation.dialog.overlay.OverlayDialogType
import com.jalrorex.presentation.util.viewBinding
import com.jalrorex.ui.tipssignature.BaseTipsSignActivity
import java.math.BigDecimal

open class TipsWithSignatureActivity : BaseTipsSignActivity(), ISignatureActivity,
    View.OnClickListener {

    private val bindingProperty = viewBinding {
        ActivityTipsSignatureBinding.inflate(layoutInflater)
    }

    /**
     * Open so subclasses can supply another binding; setContentView uses its root.
     */
    open val binding: ViewBinding by bindingProperty

    protected open fun setUpViews() {
        // Sets the tips-with-signature flag before the shared view setup runs.
        tipsWithSign = true
        setUpCommonViews()
        if (tipNone != null) {
            tipNone!!.setBackgroundResource(R.drawable.primary_color_round_button)
        }
        totalAmountTV.typeface = Typeface.createFromAsset(assets, "Roboto-Regular.ttf")
    }

    override fun showDialog() {
        if (isEmvTransaction() && !mIsTabActive) {
            val config = OverlayDialogConfig.Builder(OverlayDialogType.PROCESSING)
                .subtitleRes(if (isQuickEmv) null else R.string.emv_do_not_remove_card)
                .build(resources)
            overlayDialogManager.showOverlayDialog(config)
        } else {
            dialogCreator.showProgressDialog(context, getString(R.string.processing))
        }
    }

    override fun onCreateActions() {
        super.onCreateActions()

        // get quick emv flag from intent extras
        val extras = intent.extras
        if (extras != null) {
            // A missing extra reads as false, and when there are no extras at all, isQuickEmv
            // keeps its prior value.
            isQuickEmv = extras.getBoolean("isQuickEMV", false)
        }

        setContentView(binding.root)
        window.setBackgroundDrawable(null)
        setUpViews()
        setUpCommonListeners()
    }

    override fun onPause() {
        // Closes the dialog before the parent pause logic runs.
        killDialog()
        super.onPause()
    }

    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        isPercent = false
        setTip(BigDecimal.ZERO)
        updateHeader()
    }

    override fun killDialog() {
        // The dialog closed here must match the kind showDialog chose for EMV; it checks both the
        // EMV flag and the tab state.
        if (isEmvTransaction() && !mIsTabActive) {
            overlayDialogManager.dismissOverlayDialog()
        } else {
            dialogCreator.dismissCurrentDialog()
        }
    }
}
