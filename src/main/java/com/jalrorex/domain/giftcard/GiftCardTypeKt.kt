/*
 * Maps a processor name to its GiftCardType, ignoring case: "factor4", "tcc" and "svs" each give
 * their own type, and null or any other text gives NONE.
 */
@file:JvmName("GiftCardTypeKt")

package com.jalrorex.domain.giftcard

private const val noneCardLength = 0
private const val factor4CardLength = 19
private const val tccCardLength = 17
private const val svsCardLength = 20
private const val pinMinLength = 4
private const val pinMaxLength = 6

fun String?.toGiftCardType(): GiftCardType =
    if (this == null) GiftCardType.NONE
    else if (equals("factor4", true)) GiftCardType.FACTOR4
    else if (equals("tcc", true)) GiftCardType.TCC
    else if (equals("svs", true)) GiftCardType.SVS
    else GiftCardType.NONE
