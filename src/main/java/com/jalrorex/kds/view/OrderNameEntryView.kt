package com.jalrorex.kds.view

import android.content.Context
import android.content.DialogInterface
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.jalrorex.kds.R

/**
 * Shows an add button in a horizontal row. Clicking it opens a dialog for typing an order name. On
 * OK, the trimmed text goes to the registered listener only if it is non-empty. If no listener has
 * been set, entered names are dropped without any signal.
 */
class OrderNameEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnNameEnteredListener {
        fun onNameEntered(name: String)
    }

    /**
     * This is null until setOnNameEnteredListener is called.
     */
    private var nameListener: OnNameEnteredListener? = null

    private lateinit var addButton: Button

    init {
        orientation = HORIZONTAL

        // Inflate the layout
        val inflater = LayoutInflater.from(context)
        // With attachToRoot set to true, the inflated children go straight into this LinearLayout,
        // so the findViewById below can find the button.
        inflater.inflate(R.layout.view_order_name_entry, this, true)

        addButton = findViewById(R.id.btn_add_name)

        addButton.setOnClickListener {
            showNameDialog()
        }
    }

    fun setOnNameEnteredListener(listener: OnNameEnteredListener) {
        nameListener = listener
    }

    private fun showNameDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.order_name_title)

        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            // This caps the name at 25 characters, whether typed or pasted.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(25))

            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                val margin = context.resources.getDimensionPixelSize(R.dimen.tens_default)
                it.setMargins(margin, margin, margin, margin)
            }
        }

        // The FrameLayout wrapper is the parent that reads the input's margin params.
        val container = FrameLayout(context).apply {
            addView(input)
        }
        builder.setView(container)

        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            val name = input.text.toString().trim()
            // Whitespace-only input such as "   " trims to empty, so no callback fires, but the
            // dialog still closes.
            if (name.isNotEmpty()) {
                nameListener?.onNameEntered(name)
            }
            dialog.dismiss()
        }

        builder.setNegativeButton(context.getString(R.string.cancel)) { dialog: DialogInterface, _ ->
            dialog.cancel()
        }

        builder.show()
    }
}
