/*
 * Binds the identifier_row layout, whose root is a SwipeLayout, to three typed child views.
 * inflate loads the layout, optionally adds it to the given parent, and passes the tree to bind.
 * bind finds each child by id and, when one is absent, throws an exception carrying that view's
 * resource name. The fields are final, so each binding stays tied to the one row it was inflated
 * or bound from.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.daimajia.swipe.SwipeLayout;

public final class IdentifierRowBinding implements ViewBinding {
    @NonNull
    private final SwipeLayout rootView;

    @NonNull
    public final TextView deleteTicketSL;

    @NonNull
    public final TextView identifierNameTV;

    @NonNull
    public final FrameLayout ticketOptions;

    private IdentifierRowBinding(@NonNull SwipeLayout rootView, @NonNull TextView deleteTicketSL,
            @NonNull TextView identifierNameTV, @NonNull FrameLayout ticketOptions) {
        this.rootView = rootView;
        this.deleteTicketSL = deleteTicketSL;
        this.identifierNameTV = identifierNameTV;
        this.ticketOptions = ticketOptions;
    }

    @Override
    @NonNull
    public SwipeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates detached, with no container, so the caller must add the returned root to a parent
     * itself.
     */
    @NonNull
    public static IdentifierRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent requires a non-null parent. The inflater is never asked to attach, so
     * addView does it once parent has supplied layout params.
     */
    @NonNull
    public static IdentifierRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.identifier_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdentifierRowBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept for the error message.
        int id;
        missingId: {
            // Lookups run in field order, so when several views are absent the error names
            // deleteTicketSL before the others.
            id = R.id.deleteTicketSL;
            TextView deleteTicketSL = ViewBindings.findChildViewById(rootView, id);
            if (deleteTicketSL == null) {
                break missingId;
            }

            id = R.id.identifierNameTV;
            TextView identifierNameTV = ViewBindings.findChildViewById(rootView, id);
            if (identifierNameTV == null) {
                break missingId;
            }

            id = R.id.ticketOptions;
            FrameLayout ticketOptions = ViewBindings.findChildViewById(rootView, id);
            if (ticketOptions == null) {
                break missingId;
            }

            // The cast assumes the layout root is a SwipeLayout; another root type throws
            // ClassCastException.
            return new IdentifierRowBinding((SwipeLayout) rootView, deleteTicketSL, identifierNameTV,
                    ticketOptions);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
