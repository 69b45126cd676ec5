package com.jalrorex.ui.transaction.details

import com.jalrorex.paengine.databinding.FragmentTransactionDetailsBinding
import com.jalrorex.presentation.util.loadTestDriveSignature

/** Loads the test drive signature into the binding's signature image view. */
internal suspend fun loadSignatureAction(binding: FragmentTransactionDetailsBinding) {
    // Only the signature image view is passed; the signature itself comes from
    // loadTestDriveSignature.
    loadTestDriveSignature(binding.signatureImageView)
}
