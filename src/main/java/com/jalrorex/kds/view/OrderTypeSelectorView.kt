/*
 * Builds one checkable chip per OrderType entry, in enum order, so a chip's child index matches
 * its entry's position. The starting type comes from the defaultOrderType XML attribute, which
 * defaults to index 0. Checking any chip updates the stored type, the transaction state and the
 * optional listener together. Assigning selectedOrderType checks the matching chip by index, and
 * that chip's check listener then does the propagation.
 */
package com.jalrorex.kds.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.chip.Chip
import com.jalrorex.kds.R
import com.jalrorex.kds.databinding.ViewOrderTypeSelectorBinding
import com.jalrorex.kds.enums.OrderType
import com.jalrorex.kds.transactionstate.QsrTransactionState
import org.koin.java.KoinJavaComponent

/**
 * Order type selector rendered as a group of chips.
 * Also calls transactionState.setOrderType() immediately on selection.
 */
class OrderTypeSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The binding inflates into this view on first access, which happens in populateChips during
     * init.
     */
    private val bindingLazy = lazy {
        ViewOrderTypeSelectorBinding.inflate(
            LayoutInflater.from(context), this
        )
    }
    private val binding: ViewOrderTypeSelectorBinding
        get() = bindingLazy.value

    private lateinit var orderType: OrderType

    var selectedOrderType: OrderType
        get() = orderType
        set(value) {
            orderType = value
            // This relies on populateChips having added the chips in OrderType.entries order.
            val index = OrderType.entries.indexOf(value)
            (binding.chipGroup.getChildAt(index) as? Chip)?.isChecked = true
        }

    /**
     * The state is fetched from Koin on every access, so each selection looks it up again.
     */
    private val transactionState: QsrTransactionState
        get() = KoinJavaComponent.get<QsrTransactionState>(QsrTransactionState::class.java)

    private var orderTypeListener: ((OrderType) -> Unit)? = null

    /**
     * orderType must be assigned here before anything reads selectedOrderType, because reading an
     * unset lateinit property throws.
     */
    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.OrderTypeSelectorView,
            0, 0
        ).apply {
            try {
                val index = getInteger(
                    R.styleable.OrderTypeSelectorView_defaultOrderType,
                    0
                )
                // An attribute index outside the range of entries throws here.
                orderType = OrderType.entries[index]
            } finally {
                // recycle sits in finally so the TypedArray is released even if the lookup throws.
                recycle()
            }
        }

        // The chips must exist before the self-assignment below, because that assignment finds a
        // chip by index to check it.
        populateChips()
        // Checking the initial chip stores the type in the transaction state.
        selectedOrderType = selectedOrderType
    }

    /**
     * A listener set before detaching is gone afterward, so callers must set it again when the
     * view is reattached.
     */
    override fun onDetachedFromWindow() {
        orderTypeListener = null
        super.onDetachedFromWindow()
    }

    fun setOnOrderTypeSelectedListener(listener: (OrderType) -> Unit) {
        orderTypeListener = listener
    }

    private fun populateChips() {
        OrderType.entries.forEach { type ->
            val chip = Chip(context).apply {
                text = type.getDisplayName(context)
                isCheckable = true
                textSize = 14f
                isCheckedIconVisible = false
                chipBackgroundColor = ContextCompat.getColorStateList(
                    context, R.color.chip_background_selector
                )
                setTextColor(
                    ContextCompat.getColorStateList(
                        context, R.color.chip_text_selector
                    )
                )
                // Only a change to checked has an effect. Unchecking a chip leaves the state
                // unchanged.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // This writes the backing field rather than the property setter, so the
                        // chip is not checked a second time.
                        orderType = type
                        transactionState.setOrderType(type)
                        orderTypeListener?.invoke(type)
                    }
                }
            }
            binding.chipGroup.addView(chip)
        }
    }
}
