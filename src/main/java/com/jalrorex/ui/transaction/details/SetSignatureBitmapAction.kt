package com.jalrorex.ui.transaction.details

import android.graphics.Bitmap
import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.loadBitmap

/** Renders a signature [bitmap] into the binding's signature image view. */
internal suspend fun setSignatureBitmapAction(binding: FragmentTransactionDetailsBinding, bitmap: Bitmap) {
    // Overwrites whatever image the signature view currently shows with this bitmap.
    loadBitmap(binding.signatureImageView, bitmap)
}
