/*
 * Binds the tickets_saved_dialog layout: three text views under a LinearLayout root. inflate
 * creates the tree and hands it to bind. bind resolves closeTV, printAllTV and
 * printRecentlyAddedTV in that order, throws NullPointerException naming the first that is
 * missing, and returns a holder with fixed references. The binding attaches no click handling, so
 * callers set any listeners on the public fields.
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
 * This class has ViewBinding for xml layout tickets_saved_dialog.
 */
public final class TicketsSavedDialogBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView closeTV;

    @NonNull
    public final TextView printAllTV;

    @NonNull
    public final TextView printRecentlyAddedTV;

    /**
     * All three text parameters share one type. The call in bind must keep closeTV, printAllTV and
     * printRecentlyAddedTV in this order, or the fields would point at the wrong views.
     */
    private TicketsSavedDialogBinding(@NonNull LinearLayout rootView,
                                      @NonNull TextView closeTV, @NonNull TextView printAllTV,
                                      @NonNull TextView printRecentlyAddedTV) {
        this.rootView = rootView;
        this.closeTV = closeTV;
        this.printAllTV = printAllTV;
        this.printRecentlyAddedTV = printRecentlyAddedTV;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TicketsSavedDialogBinding bind(@NonNull View rootView) {
        int id = R.id.closeTV;
        TextView closeTV = ViewBindings.findChildViewById(rootView, id);
        if (closeTV == null) {
            // getResourceName turns the int id into its package:type/entry name. The message then
            // reads "Missing required view with ID: " followed by a name ending in id/closeTV.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.printAllTV;
        TextView printAllTV = ViewBindings.findChildViewById(rootView, id);
        if (printAllTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.printRecentlyAddedTV;
        TextView printRecentlyAddedTV = ViewBindings.findChildViewById(rootView, id);
        if (printRecentlyAddedTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new TicketsSavedDialogBinding((LinearLayout) rootView, closeTV, printAllTV,
                printRecentlyAddedTV);
    }

    @NonNull
    public static TicketsSavedDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflate with a null parent and no attaching. The returned root has no
        // parent yet.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TicketsSavedDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.tickets_saved_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
