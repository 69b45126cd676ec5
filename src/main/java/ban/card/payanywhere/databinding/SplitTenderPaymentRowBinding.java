/*
 * Binds the split_tender_payment_row layout. The inflate methods build the view tree from the
 * resource. bind looks up its four text views and wraps them, with the LinearLayout root, in an
 * immutable holder. Callers either inflate a new row or pass an already inflated root to bind.
 * Each field is set once in the private constructor, so a binding always points at the views of
 * the tree it was made from.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * This class has ViewBinding for xml layout split_tender_payment_row.
 */
public final class SplitTenderPaymentRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView paymentDetails;

    @NonNull
    public final TextView paymentNumber;

    @NonNull
    public final TextView tenderedAmount;

    @NonNull
    public final TextView tipAmount;

    /**
     * Private, so instances come only from bind, after every view reference has been checked as
     * non-null.
     */
    private SplitTenderPaymentRowBinding(@NonNull LinearLayout rootView,
                                         @NonNull TextView paymentDetails,
                                         @NonNull TextView paymentNumber,
                                         @NonNull TextView tenderedAmount,
                                         @NonNull TextView tipAmount) {
        this.rootView = rootView;
        this.paymentDetails = paymentDetails;
        this.paymentNumber = paymentNumber;
        this.tenderedAmount = tenderedAmount;
        this.tipAmount = tipAmount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SplitTenderPaymentRowBinding bind(@NonNull View rootView) {
        // The four lookups run in a fixed order and the first missing id throws, so only that id
        // is named. For example, a row without tenderedAmount yields "Missing required view with
        // ID: " followed by the full resource name of tenderedAmount, and tipAmount is never
        // checked.
        int id = R.id.paymentDetails;
        TextView paymentDetails = ViewBindings.findChildViewById(rootView, id);
        if (paymentDetails == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.paymentNumber;
        TextView paymentNumber = ViewBindings.findChildViewById(rootView, id);
        if (paymentNumber == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.tenderedAmount;
        TextView tenderedAmount = ViewBindings.findChildViewById(rootView, id);
        if (tenderedAmount == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.tipAmount;
        TextView tipAmount = ViewBindings.findChildViewById(rootView, id);
        if (tipAmount == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast runs only after all lookups succeed. A root that is not a LinearLayout
        // therefore fails with ClassCastException, not with the missing-view message.
        return new SplitTenderPaymentRowBinding((LinearLayout) rootView, paymentDetails,
                paymentNumber, tenderedAmount, tipAmount);
    }

    @NonNull
    public static SplitTenderPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SplitTenderPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflated with attachToRoot false, so the parent, when given, only supplies layout
        // parameters. The row is then added explicitly when attachToParent is true.
        View root = inflater.inflate(R.layout.split_tender_payment_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
