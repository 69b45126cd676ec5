/*
 * Binds the ticket_identifier_selector_button layout, whose root is a FlexboxLayout holding a text
 * view. inflate creates that tree and passes it to bind. bind finds the text view by id, throws if
 * it is absent, and returns an immutable holder. getRoot on that holder gives back the
 * FlexboxLayout.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.flexbox.FlexboxLayout;

/**
 * This class has ViewBinding for xml layout ticket_identifier_selector_button.
 */
public final class TicketIdentifierSelectorButtonBinding implements ViewBinding {

    @NonNull
    private final FlexboxLayout rootView;

    @NonNull
    public final TextView identifierNameTV;

    private TicketIdentifierSelectorButtonBinding(@NonNull FlexboxLayout rootView,
                                                  @NonNull TextView identifierNameTV) {
        this.rootView = rootView;
        this.identifierNameTV = identifierNameTV;
    }

    @Override
    @NonNull
    public FlexboxLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TicketIdentifierSelectorButtonBinding bind(@NonNull View rootView) {
        int id = R.id.identifierNameTV;
        // findChildViewById searches the root's children and their subtrees, not the root itself.
        // The id must therefore belong to a descendant of the FlexboxLayout.
        TextView identifierNameTV = ViewBindings.findChildViewById(rootView, id);
        if (identifierNameTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a FlexboxLayout. Any other root type makes this cast throw
        // ClassCastException, even though the child lookup has already passed.
        return new TicketIdentifierSelectorButtonBinding((FlexboxLayout) rootView,
                identifierNameTV);
    }

    @NonNull
    public static TicketIdentifierSelectorButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TicketIdentifierSelectorButtonBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent,
                                                                boolean attachToParent) {
        // The one-argument overload also reaches here with a null parent and no attaching. The
        // caller gets a detached button tree to place itself.
        View root =
                inflater.inflate(R.layout.ticket_identifier_selector_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
