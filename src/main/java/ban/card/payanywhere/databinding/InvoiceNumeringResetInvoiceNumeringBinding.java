/*
 * Binds the two child views of the reset invoice numbering layout to typed fields. inflate creates
 * the tree and passes its root to bind. bind finds each child by id and builds the binding only
 * when both are present; otherwise it throws and names the missing id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class InvoiceNumeringResetInvoiceNumeringBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AutoCompleteTextView customInvoiceStartingNumberTextView;

    @NonNull
    public final TextView textView2;

    private InvoiceNumeringResetInvoiceNumeringBinding(@NonNull ConstraintLayout rootView,
            @NonNull AutoCompleteTextView customInvoiceStartingNumberTextView,
            @NonNull TextView textView2) {
        this.rootView = rootView;
        this.customInvoiceStartingNumberTextView = customInvoiceStartingNumberTextView;
        this.textView2 = textView2;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InvoiceNumeringResetInvoiceNumeringBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InvoiceNumeringResetInvoiceNumeringBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the layout's own root. A parent, when
        // given, only supplies layout params, and attaching is done separately by addView, which
        // needs the parent to be non-null.
        View root = inflater.inflate(R.layout.invoice_numering_reset_invoice_numering, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a ConstraintLayout for the final cast. The two children are searched below
     * it in order, so if both are missing the message names the id of
     * customInvoiceStartingNumberTextView.
     */
    @NonNull
    public static InvoiceNumeringResetInvoiceNumeringBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.customInvoiceStartingNumberTextView;
            AutoCompleteTextView customInvoiceStartingNumberTextView = ViewBindings.findChildViewById(rootView, id);
            if (customInvoiceStartingNumberTextView == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            return new InvoiceNumeringResetInvoiceNumeringBinding((ConstraintLayout) rootView,
                    customInvoiceStartingNumberTextView, textView2);
        }
        // id still holds the id whose lookup returned null; it is turned into its resource name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
