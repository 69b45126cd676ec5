/*
 * Sealed root for card payloads such as CreditCardDataModel.
 */
package com.jalrorex.data.giftcard

sealed class CardDataModel
