/*
 * Binds the receipt_2_inch layout: a LinearLayout root holding containers for transaction, item
 * and discount rows, a QR code image with its container and instructions, and a nested loyalty
 * status row. inflate creates the root with the parent's layout params and hands it to bind. bind
 * looks up every child by ID in a fixed order and throws, naming the first one that is absent. The
 * loyalty row is wrapped in its own ReceiptLoyaltyStatusRow2InchBinding, so callers reach its
 * views through that field.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

public final class Receipt2InchBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout discountsContainer;

    @NonNull
    public final LinearLayout itemsContainer;

    @NonNull
    public final ImageView qrCode;

    @NonNull
    public final LinearLayout qrCodeContainer;

    @NonNull
    public final TextView qrInstructions;

    /**
     * Holds a binding of the included row, not a bare view; it is built from the child found under
     * receipt_loyalty_status_2_inch.
     */
    @NonNull
    public final ReceiptLoyaltyStatusRow2InchBinding receiptLoyaltyStatus2Inch;

    @NonNull
    public final LinearLayout transactionContainer;

    private Receipt2InchBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout discountsContainer, @NonNull LinearLayout itemsContainer,
            @NonNull ImageView qrCode, @NonNull LinearLayout qrCodeContainer,
            @NonNull TextView qrInstructions,
            @NonNull ReceiptLoyaltyStatusRow2InchBinding receiptLoyaltyStatus2Inch,
            @NonNull LinearLayout transactionContainer) {
        this.rootView = rootView;
        this.discountsContainer = discountsContainer;
        this.itemsContainer = itemsContainer;
        this.qrCode = qrCode;
        this.qrCodeContainer = qrCodeContainer;
        this.qrInstructions = qrInstructions;
        this.receiptLoyaltyStatus2Inch = receiptLoyaltyStatus2Inch;
        this.transactionContainer = transactionContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static Receipt2InchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static Receipt2InchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params. attachToParent true then needs a non-null
        // parent, since the view is added by hand.
        View root = inflater.inflate(R.layout.receipt_2_inch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static Receipt2InchBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, and id is set before each one, so a break leaves id at the
        // first missing view. With both qrCode and transactionContainer absent, the message names
        // qrCode.
        missingId: {
            id = R.id.discountsContainer;
            LinearLayout discountsContainer = ViewBindings.findChildViewById(rootView, id);
            if (discountsContainer == null) {
                break missingId;
            }

            id = R.id.itemsContainer;
            LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemsContainer == null) {
                break missingId;
            }

            id = R.id.qrCode;
            ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
            if (qrCode == null) {
                break missingId;
            }

            id = R.id.qrCodeContainer;
            LinearLayout qrCodeContainer = ViewBindings.findChildViewById(rootView, id);
            if (qrCodeContainer == null) {
                break missingId;
            }

            id = R.id.qrInstructions;
            TextView qrInstructions = ViewBindings.findChildViewById(rootView, id);
            if (qrInstructions == null) {
                break missingId;
            }

            id = R.id.receipt_loyalty_status_2_inch;
            // Found as a plain View because it is the root of an included layout; it is then
            // passed to the row binding's bind below.
            View receiptLoyaltyStatus2Inch = ViewBindings.findChildViewById(rootView, id);
            if (receiptLoyaltyStatus2Inch == null) {
                break missingId;
            }
            // The nested bind runs before transactionContainer is checked, so any exception it
            // throws surfaces before a missing transactionContainer would be reported.
            ReceiptLoyaltyStatusRow2InchBinding binding_receiptLoyaltyStatus2Inch = ReceiptLoyaltyStatusRow2InchBinding.bind(receiptLoyaltyStatus2Inch);

            id = R.id.transactionContainer;
            LinearLayout transactionContainer = ViewBindings.findChildViewById(rootView, id);
            if (transactionContainer == null) {
                break missingId;
            }

            return new Receipt2InchBinding((LinearLayout) rootView, discountsContainer,
                    itemsContainer, qrCode, qrCodeContainer, qrInstructions,
                    binding_receiptLoyaltyStatus2Inch, transactionContainer);
        }
        // Reached only through a break; the numeric ID is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
