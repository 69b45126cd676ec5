/*
 * Formats and checks a card number field as the user types. onTextChanged passes the raw text to
 * the listener and strips dashes. It then picks a network icon from the leading digits and
 * reinserts dashes, and rewrites the field only when the result differs. afterTextChanged judges
 * the dash-free length and the Validator result to set the text colour, error, submit button and
 * listener validity. It also moves focus onward for a full-length valid number. lastCardIcon
 * carries the shown icon between calls.
 */
package com.jalrorex.presentation.util

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.jalrorex.api.Validator
import com.jalrorex.domain.giftcard.GiftCardSpec
import com.jalrorex.domain.payments.CreditCardNetwork
import com.jalrorex.panywhere.presentation.R
import com.jalrorex.presentation.views.interfaces.ManualCardChangedListener

class CardTextWatcher @JvmOverloads constructor(
    private val cardNumberET: EditText,
    private val showUnknownIcon: Boolean = false,
    private val submitButton: Button? = null,
    private val cvvField: EditText? = null,
    private val nextField: EditText? = null,
    private val thirdField: EditText? = null,
    private val giftCardSpec: GiftCardSpec? = null,
    private val cardChangedListener: ManualCardChangedListener? = null
) : TextWatcher {
    /**
     * Drawable resource currently shown at the end of the field, where 0 means none; the icon is
     * only reset when the chosen one differs.
     */
    private var lastCardIcon = 0

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val sVal = s.toString()
        // The listener gets the text with dashes, and is called even when the text is empty.
        cardChangedListener?.onCardNumberChanged(sVal)

        if (sVal.isEmpty()) return
        val sRaw = sVal.replace("-".toRegex(), "")

        // Only dashes remain while an icon is shown: clear the icon and disable submission
        if (sRaw.isEmpty() && lastCardIcon != 0) {
            cardNumberET.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, 0, 0
            )
            cardNumberET.requestFocus()
            submitButton?.isEnabled = false
            return
        }

        val newString = StringBuilder(sRaw)
        val length = sRaw.length

        var cardIcon = 0

        // When showUnknownIcon is set, network detection is skipped entirely.
        if (showUnknownIcon) {
            cardIcon = R.drawable.unknown_card
        } else if (sRaw.isNotEmpty()) {
            when {
                sRaw[0] == '4' -> {
                    cardIcon = R.drawable.visa
                }
                sRaw[0] == '5' || sRaw[0] == '2' -> {
                    cardIcon = R.drawable.mastercard
                }
                sRaw[0] == '3' -> {
                    // Networks starting with 3 are told apart only after three digits, so "37"
                    // gets no icon. Bin checks run in order, Diners then JCB then Amex, and the
                    // first match wins.
                    if (sRaw.length > 2) when {
                        CreditCardNetwork.DINERS_CLUB.binRegex.find(sRaw) != null -> {
                            cardIcon = R.drawable.diners
                            if (CreditCardNetwork.DINERS_CLUB.regex.matches(sRaw)) {
                                // The later position is inserted first so the earlier index stays
                                // valid. For example, "378282246310005" becomes "3782822463-10005"
                                // and then "3782-822463-10005".
                                newString.insert(DASH_POSITION, DASH)
                                newString.insert(GROUP_SIZE, DASH)
                                cvvField?.setHint(R.string.cvv)
                            }
                        }
                        CreditCardNetwork.JCB.binRegex.find(sRaw) != null -> {
                            cardIcon = R.drawable.jcb
                        }
                        CreditCardNetwork.AMEX.binRegex.find(sRaw) != null -> {
                            cardIcon = R.drawable.amex
                            if (CreditCardNetwork.AMEX.regex.matches(sRaw)) {
                                newString.insert(DASH_POSITION, DASH)
                                newString.insert(GROUP_SIZE, DASH)

                                cvvField?.setHint(R.string.cid)
                                cvvField?.setError(null)
                            }
                        }
                        // PREFIX_LEN is 5, so six or more digits with no bin match show the
                        // unknown icon.
                        length > PREFIX_LEN -> {
                            cardIcon = R.drawable.unknown_card
                        }
                    }
                }
                sRaw[0] == '6' -> {
                    cardIcon = R.drawable.discover
                }
                length > PREFIX_LEN -> {
                    cardIcon = R.drawable.unknown_card
                }
            }
        }

        // Gift card fields never change the icon.
        if (giftCardSpec == null && cardIcon != lastCardIcon) {
            lastCardIcon = cardIcon
            cardNumberET.setCompoundDrawablesWithIntrinsicBounds(0, 0, cardIcon, 0)
        }

        if (!CreditCardNetwork.AMEX.regex.matches(sRaw)
            && !CreditCardNetwork.DINERS_CLUB.regex.matches(sRaw)
        ) {
            // The loop adds (length-1)/4 dashes, capped at three, at positions 4, 9 and 14; each
            // position counts the dashes already added. For example, 16 digits "4111111111111111"
            // become "4111-1111-1111-1111", while 4 digits get none.
            for (i in 0 until ((sRaw.length - 1) / GROUP_SIZE)) {
                if (i <= 2) {
                    newString.insert((i + 1) * GROUP_SIZE + i, DASH)
                }
            }
            cvvField?.setHint(R.string.cvv)
        }

        // Writing back only on change stops setText, which fires this watcher again, from looping
        // once the text is formatted.
        if (newString.toString() != s.toString()) {
            cardNumberET.setText(newString.toString())
        }

        if (cardNumberET.text?.isNotEmpty() == true) {
            cardNumberET.setSelection(cardNumberET.text.length)
        }
    }

    override fun afterTextChanged(s: Editable) {
        val sRaw = s.toString().replace("-", "")

        // For gift cards, any length from 15 up to the spec's card length is marked valid here.
        // The checks below still run and can override this.
        if (giftCardSpec != null && sRaw.length in 15..giftCardSpec.cardLength) {
            cardNumberET.setTextColor(Color.BLACK)
            cardChangedListener?.onCardValid(true)
            submitButton?.isEnabled = true
        }

        when {
            // Exactly 25 digits passing the validator moves focus to nextField and clears it, the
            // CVV field and thirdField.
            sRaw.length == MAX_CARD_NUM_LEN && Validator.validateCreditCard(sRaw) -> {
                nextField?.setText("")
                nextField?.requestFocus()
                cvvField?.setText("")
                thirdField?.setText("")
                cardNumberET.setTextColor(Color.BLACK)
            }
            // Numbers under 13 digits are reported invalid without an error message. Numbers of 13
            // or more that validate enable submission.
            sRaw.length < MIN_CARD_NUM_LEN || Validator.validateCreditCard(sRaw) -> {
                if (sRaw.length >= MIN_CARD_NUM_LEN) {
                    cardNumberET.setTextColor(Color.BLACK)
                    cardChangedListener?.onCardValid(true)
                    submitButton?.isEnabled = true
                } else {
                    cardChangedListener?.onCardValid(false)
                    submitButton?.isEnabled = false
                }
            }
            else -> {
                // Reached for 13 or more digits that fail validation: red text plus an error
                // message.
                cardNumberET.setTextColor(Color.RED)
                cardNumberET.setError(cardNumberET.getResources().getString(R.string.nab_invalid_card_number))
                cardChangedListener?.onCardValid(false)
                submitButton?.isEnabled = false
            }
        }
        // Runs last, so an empty field is always reported invalid whatever the branches above
        // decided.
        if (s.isEmpty()) {
            cardChangedListener?.onCardValid(false)
            submitButton?.isEnabled = false
        }
    }

    companion object {
        const val MAX_CARD_NUM_LEN = 25
        const val MIN_CARD_NUM_LEN = 13
        const val DASH = "-"

        private const val MIN_PREFIX_LEN = 2
        private const val PREFIX_LEN = 4 + 1
        private const val GROUP_SIZE = 4
        private const val CVV_GROUP_SIZE = 4

        private const val DASH_POSITION = 10
    }
}
