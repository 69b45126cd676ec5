/*
 * Binds the ticket_identifier_set_row layout: a LinearLayout row holding a text view and a
 * FlexboxLayout. Rows are made either by inflate, which builds the tree and calls bind, or by
 * calling bind on an existing tree. bind checks identifierStackLL first and setNameTV second,
 * throwing on the first one missing, then wraps both with the root.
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

import com.google.android.flexbox.FlexboxLayout;

/**
 * This class has ViewBinding for xml layout ticket_identifier_set_row.
 */
public final class TicketIdentifierSetRowBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as FlexboxLayout, a ViewGroup, so callers can add or remove child views in it directly
     * through this field.
     */
    @NonNull
    public final FlexboxLayout identifierStackLL;

    @NonNull
    public final TextView setNameTV;

    private TicketIdentifierSetRowBinding(@NonNull LinearLayout rootView,
                                          @NonNull FlexboxLayout identifierStackLL,
                                          @NonNull TextView setNameTV) {
        this.rootView = rootView;
        this.identifierStackLL = identifierStackLL;
        this.setNameTV = setNameTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TicketIdentifierSetRowBinding bind(@NonNull View rootView) {
        int id = R.id.identifierStackLL;
        // The generic lookup is assigned to a FlexboxLayout. A view of another type under this id
        // throws ClassCastException here, not the missing-view error.
        FlexboxLayout identifierStackLL = ViewBindings.findChildViewById(rootView, id);
        if (identifierStackLL == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.setNameTV;
        TextView setNameTV = ViewBindings.findChildViewById(rootView, id);
        if (setNameTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new TicketIdentifierSetRowBinding((LinearLayout) rootView, identifierStackLL,
                setNameTV);
    }

    @NonNull
    public static TicketIdentifierSetRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TicketIdentifierSetRowBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Every row uses this same layout resource. attachToParent true needs a non-null parent,
        // because addView is called on it below.
        View root = inflater.inflate(R.layout.ticket_identifier_set_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
