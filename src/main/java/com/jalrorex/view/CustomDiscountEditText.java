/*
 * Numeric input for a discount given either as a percent or as a money amount; it holds the parsed
 * value in a BigDecimal and rewrites the text after each edit. Each edit goes from the text
 * watcher to updateValueFromText, which strips the text to its digits, turns them into the value,
 * resets the length filter and writes the formatted text back. That rewrite fires the watcher
 * again, and a guard flag ignores it. Zero is shown as empty text so the mode's hint appears, and
 * a value-change listener hears each new displayed text.
 */
package com.jalrorex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

import ban.card.payanywhere.R;

import com.jalrorex.api.util.Formatter;
import com.jalrorex.core.log.NABLog;
import com.jalrorex.domain.common.Money;
import com.jalrorex.ui.settings.PermissionsActivity;
import com.jalrorex.ui.settings.SettingsActivity;

import java.math.BigDecimal;
import java.util.Locale;

public class CustomDiscountEditText extends AppCompatEditText {
    private static final String TAG = CustomDiscountEditText.class.getSimpleName();
    /**
     * Both limits count the whole shown text, suffix included, and are enforced by a length
     * filter.
     */
    private static final int PERCENT_MAX_LENGTH = 8;
    private static final int AMOUNT_MAX_LENGTH = 11;
    private KeyImeChange keyImeChangeListener;
    private MoneyPickerMode mode = MoneyPickerMode.PERCENT;
    private int maxLength;
    private OnValueChangeListener valueChangeListener;
    private BigDecimal value = new BigDecimal(0);
    /**
     * -1 means no override; any other value replaces the mode's limit at the next value update.
     */
    public int overrideMaxLength = -1;

    public CustomDiscountEditText(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    public CustomDiscountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Set before the watcher is added, so this text is not parsed.
        setText(String.format(Locale.US, "%s", value.toString()));
        updateMaxLength();
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTextChangedListener(new TextWatcher() {
                                   // True while the watcher's own rewrite runs, so the setText
                                   // inside updateDisplayText does not start parsing again.
                                   boolean isUpdating;

                                   @Override
                                   public void onTextChanged(CharSequence s, int start, int before, int count) {

                                       if (! isUpdating) {
                                           isUpdating = true;
                                           applyText(CustomDiscountEditText.this, s.toString());
                                           isUpdating = false;
                                       }
                                   }

                                   @Override
                                   public void afterTextChanged(Editable s) {

                                   }

                                   @Override
                                   public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                   }
                               }
        );
        // A zero value gives empty text, which replaces the "0"; that setText passes through the
        // watcher, where the empty string parses back to zero.
        updateDisplayText();
    }

    private static void applyText(CustomDiscountEditText editText, String text) {
        editText.updateValueFromText(text);
    }

    private void updateValueFromText(String text) {
        // Removes every non-digit, formatting and suffix included, so the whole shown text is read
        // as one digit string; in amount mode the digits 1234 become 12.34, and typing 5 after
        // them gives 12345, or 123.45.
        text = text.replaceAll("\\D", "");
        try {
            value = new BigDecimal(text);
        } catch (NumberFormatException e) {
            // Empty text, for example after everything is deleted, parses to zero.
            value = BigDecimal.ZERO;
        }
        // Dividing by 100 always ends within two decimals, so the divide without a scale cannot
        // throw.
        if (mode == MoneyPickerMode.AMOUNT) value = value.divide(new BigDecimal(100));
        // Percent is capped at 100, so typing 150 gives 100.
        if (mode == MoneyPickerMode.PERCENT && value.intValue() > 100) {
            value = new BigDecimal(100);
        }
        updateMaxLength();
        updateDisplayText();
    }

    private void updateMaxLength() {
        if (overrideMaxLength != -1) {
            NABLog.d(TAG, "Overriding max length: " + overrideMaxLength);
            maxLength = overrideMaxLength;
        } else {
            switch (mode) {
                case PERCENT:
                    maxLength = PERCENT_MAX_LENGTH;
                    break;
                case AMOUNT:
                    maxLength = AMOUNT_MAX_LENGTH;
                    break;
            }
        }
        // Replaces every filter on the view with this single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    private void updateDisplayText() {
        try {
            // Stays empty for zero, so the hint set in setMode shows.
            String newText = "";

            switch (mode) {
                case PERCENT:
                    if (value.compareTo(BigDecimal.ZERO) != 0) {
                        // Only the exact context classes match, and in those two screens the "off"
                        // suffix is left out; a wrapped or subclassed context gets the suffix.
                        if (getContext().getClass().equals(SettingsActivity.class) || getContext().getClass().equals(PermissionsActivity.class)) {
                            // Rounded half up to a whole percent, so 12.5 shows as 13.
                            newText = Formatter.formatPercentage(value.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
                        } else {
                            newText = Formatter.formatPercentage(value.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString()) + " " + getContext().getString(R.string.off);
                        }
                    }
                    // Only a real change is written, so the listener fires once for each new text
                    // and not when an edit leaves the text the same.
                    if (! newText.equals(getText().toString())) {
                        setText(newText);
                        if (!newText.isEmpty()) {
                            // Puts the cursor one character before the first space, or before the
                            // last character when there is no suffix.
                            if (newText.contains(" ")) setSelection(newText.indexOf(" ") - 1);
                            else setSelection(newText.length() - 1);
                        }
                        if (valueChangeListener != null) {
                            valueChangeListener.onValueChanged(newText);
                        }
                    }
                    break;
                case AMOUNT:
                    if (value.compareTo(BigDecimal.ZERO) != 0) {
                        if (getContext().getClass().equals(SettingsActivity.class) || getContext().getClass().equals(PermissionsActivity.class)) {
                            newText = new Money(value).toString();
                        } else {
                            newText = new Money(value) + " " + getContext().getString(R.string.off);
                        }
                    }
                    if (! newText.equals(getText().toString())) {
                        setText(newText);
                        if (!newText.isEmpty()) {
                            // For amounts the cursor goes at the first space, or at the end when
                            // there is no suffix.
                            if (newText.contains(" ")) setSelection(newText.indexOf(" "));
                            else setSelection(newText.length());
                        }
                        if (valueChangeListener != null) {
                            valueChangeListener.onValueChanged(newText);
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            // Any failure while formatting is logged and swallowed, so callers never see it.
            NABLog.e(TAG, e);
        }
    }

    public MoneyPickerMode getMode() {
        return mode;
    }

    public BigDecimal getValue() {
        return value;
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            keyImeChangeListener.onKeyIme(event);
        }

        // Returning false lets the key go on to normal handling after the listener has seen it.
        return false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (! (state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Only the integer part was saved, so the value is parsed again from the restored text,
        // which keeps the cents of an amount like 12.34.
        value = new BigDecimal(savedState.value);
        updateValueFromText(String.valueOf(getText()));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();

        SavedState savedState = new SavedState(parcelable);
        // A null value is saved as 0.
        savedState.value = value != null ? value.intValue() : 0;

        return savedState;
    }


    public void setKeyImeChangeListener (KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    public void setMode(MoneyPickerMode mode) {
        // Only the hint changes now; the length limit and the shown text follow the new mode at
        // the next value update.
        this.mode = mode;

        switch (mode) {
            case PERCENT:
                if (getContext().getClass().equals(SettingsActivity.class) || getContext().getClass().equals(PermissionsActivity.class)) {
                    setHint(getContext().getString(R.string.zero_percent));
                } else {
                    setHint(getContext().getString(R.string.zero_percent_off));
                }
                break;
            case AMOUNT:
                if (getContext().getClass().equals(SettingsActivity.class) || getContext().getClass().equals(PermissionsActivity.class)) {
                    setHint(getContext().getString(R.string.zero_dollar));
                } else {
                    setHint(getContext().getString(R.string.zero_dollars_off));
                }
                break;
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setValue(BigDecimal amount) {
        // When the shown text changes, its setText fires the watcher with the guard down, so the
        // value is parsed again from the digits of the new text.
        value = amount;
        updateMaxLength();
        updateDisplayText();
    }

    public enum MoneyPickerMode {
        AMOUNT,
        PERCENT
    }

    public interface OnValueChangeListener {
        void onValueChanged (String displayText);
    }

    private static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int value;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the fields in the order writeToParcel writes them: superclass state first,
            // then the int.
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }
    }

    public interface KeyImeChange {
        public void onKeyIme (KeyEvent event);
    }
}
