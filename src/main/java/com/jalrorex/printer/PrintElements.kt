/*
 * Gives a small builder for receipt layouts. configureBody inflates a PrintBodyBinding and runs
 * the builder on it. Each element function inflates a child binding against root, lets the caller
 * configure it, then appends it to root. Children therefore appear in call order. The inflater
 * takes its Context from global Koin, which must be started before any call.
 */
package com.jalrorex.printer

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.jalrorex.paymentengine.databinding.PrintBodyBinding
import com.jalrorex.paymentengine.databinding.PrintDividerBinding
import com.jalrorex.paymentengine.databinding.PrintOneColumnTextBinding
import com.jalrorex.paymentengine.databinding.PrintSpacerBinding
import com.jalrorex.paymentengine.databinding.PrintTwoColumnsSpreadBinding

import org.koin.java.KoinJavaComponent

/**
 * Looks up the Context and creates an inflater on every call.
 */
private fun layoutInflater(): LayoutInflater = LayoutInflater.from(KoinJavaComponent.get<Context>(Context::class.java))

fun PrintBodyBinding.addBinding(binding: ViewBinding) = root.addView(binding.root)

fun PrintBodyBinding.alignedText(
    @SuppressLint("RtlHardcoded") gravity: Int = Gravity.LEFT,
    block: PrintOneColumnTextBinding.() -> Unit
) {
    // Passing root with attachToRoot false gives the view layout params from root's type;
    // addBinding then attaches it.
    PrintOneColumnTextBinding.inflate(layoutInflater(), root, false).apply {
        // Gravity is set before block runs, so block can override it.
        this.textContent.gravity = gravity
        block()
        addBinding(this)
    }
}

/**
 * With a null parent, the body's own root layout attributes are not turned into layout params.
 */
fun configureBody(buildReceipt: PrintBodyBinding.() -> Unit) =
    PrintBodyBinding.inflate(layoutInflater(), null, false).apply { buildReceipt() }

fun PrintBodyBinding.divider() {
    PrintDividerBinding.inflate(layoutInflater(), root, false).apply {
        addBinding(this)
    }
}

fun PrintBodyBinding.spacer(height: Int? = null) {
    PrintSpacerBinding.inflate(layoutInflater(), root, false).apply {
        // Null keeps the XML size. Otherwise the width becomes MATCH_PARENT and the height is in
        // pixels; for example, spacer(20) gives a full-width view 20 px tall.
        height?.let { spacerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height) }
        addBinding(this)
    }
}


fun PrintBodyBinding.twoColumnText(block: PrintTwoColumnsSpreadBinding.() -> Unit) {
    PrintTwoColumnsSpreadBinding.inflate(layoutInflater(), root, false).apply {
        block()
        addBinding(this)
    }
}
