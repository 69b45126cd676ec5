package com.jalrorex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Digit-only entry of an amount typed from the right, as on a keypad: each digit shifts the
 * value left. The value is an integer ({@link #getAmount()}): cents for a currency field ("$12.34"
 * is 1234), thousandths of a percent for a percent field ("8.250%" is 8250). A field is a percent
 * field when its layout sets {@code app:numberFormat="percent"}; otherwise it shows currency.
 */
public class CustomNumberEditText extends AppCompatEditText {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final int FORMAT_CURRENCY = 0;
    private static final int FORMAT_PERCENT = 1;
    /**
     * 9 digits keep parseInt in int range: 999,999,999 is below 2,147,483,647.
     */
    private static final int MAX_DIGITS = 9;

    private final boolean percent;
    private int amount;
    private boolean updating;

    public CustomNumberEditText(Context context) {
        this(context, null);
    }

    public CustomNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute is read as an int. Only 1 means percent, and a missing attribute means
        // currency.
        percent = attrs != null && attrs.getAttributeIntValue(APP_NAMESPACE, "numberFormat", FORMAT_CURRENCY) == FORMAT_PERCENT;
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-entry from showAmount's own setText is ignored.
                if (!updating) {
                    setAmountFromDigits(s.toString());
                }
            }
        });
        // The field starts at "$0.00" or "0.000%".
        showAmount();
    }

    /** The value: cents, or thousandths of a percent for a percent field. */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        // Negative values become 0.
        this.amount = Math.max(0, amount);
        showAmount();
    }

    private void setAmountFromDigits(String text) {
        // Strips "$", commas, the point and "%". For example, typing 5 after "$12.34" gives
        // "12345", which shows as "$123.45".
        String digits = text.replaceAll("\\D", "");
        // The rightmost 9 digits are kept, so a 10th digit drops the leftmost one.
        if (digits.length() > MAX_DIGITS) {
            digits = digits.substring(digits.length() - MAX_DIGITS);
        }
        amount = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        showAmount();
    }

    private void showAmount() {
        // A percent value of 8250 shows as "8.250%". A currency value of 1234 shows as "$12.34",
        // always in US format.
        String text = percent
                ? new BigDecimal(amount).movePointLeft(3).toPlainString() + "%"
                : NumberFormat.getCurrencyInstance(Locale.US).format(new BigDecimal(amount).movePointLeft(2));
        // The flag is set around setText, so afterTextChanged skips this change and doesn't loop.
        updating = true;
        setText(text);
        // The cursor stays at the end of the digits, before a percent sign.
        setSelection(percent ? text.length() - 1 : text.length());
        updating = false;
    }
}
