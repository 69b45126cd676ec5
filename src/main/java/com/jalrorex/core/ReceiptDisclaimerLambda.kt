/*
 * Reads the receipt info API's disclaimer each time it is invoked.
 */
package com.jalrorex.core

import com.jalrorex.api.ReceiptInfoApi

class ReceiptDisclaimerLambda(private val api: ReceiptInfoApi) {
    suspend operator fun invoke() = api.disclaimer
}
