/*
 * Binds the ticket_list_row layout, whose root is a SwipeLayout holding ten required children.
 * These are five text views, two linear layouts, an image view, a frame layout and a radio button.
 * inflate builds the tree and calls bind. bind resolves every child by id in the same order as the
 * fields, throwing NullPointerException on the first one it cannot find. It then casts the root
 * and builds a holder whose eleven references are fixed for its lifetime.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.daimajia.swipe.SwipeLayout;

/**
 * This class has ViewBinding for xml layout ticket_list_row.
 */
public final class TicketListRowBinding implements ViewBinding {

    /**
     * Kept as SwipeLayout, and getRoot returns that type, so callers get the swipe container
     * without casting.
     */
    @NonNull
    private final SwipeLayout rootView;

    /**
     * A TextView, while deleteTicketSL is a LinearLayout. bind assigns each lookup to the declared
     * type, so the layout must use matching view types under these ids.
     */
    @NonNull
    public final TextView closeTicketSL;

    @NonNull
    public final LinearLayout deleteTicketSL;

    @NonNull
    public final ImageView ticketGreenCheckIV;

    @NonNull
    public final TextView ticketHolderNameTV;

    @NonNull
    public final TextView ticketIdentifiersTV;

    @NonNull
    public final FrameLayout ticketOptions;

    /**
     * Held as RadioButton, so callers can read or set its checked state directly.
     */
    @NonNull
    public final RadioButton ticketRadioButton;

    @NonNull
    public final TextView ticketTimeTV;

    @NonNull
    public final LinearLayout ticketTotalLL;

    @NonNull
    public final TextView ticketTotalTV;

    /**
     * Takes the ten children in field order. Several share the TextView type, so swapping two
     * arguments would compile and silently bind the wrong views.
     */
    private TicketListRowBinding(@NonNull SwipeLayout rootView,
                                 @NonNull TextView closeTicketSL,
                                 @NonNull LinearLayout deleteTicketSL,
                                 @NonNull ImageView ticketGreenCheckIV,
                                 @NonNull TextView ticketHolderNameTV,
                                 @NonNull TextView ticketIdentifiersTV,
                                 @NonNull FrameLayout ticketOptions,
                                 @NonNull RadioButton ticketRadioButton,
                                 @NonNull TextView ticketTimeTV,
                                 @NonNull LinearLayout ticketTotalLL,
                                 @NonNull TextView ticketTotalTV) {
        this.rootView = rootView;
        this.closeTicketSL = closeTicketSL;
        this.deleteTicketSL = deleteTicketSL;
        this.ticketGreenCheckIV = ticketGreenCheckIV;
        this.ticketHolderNameTV = ticketHolderNameTV;
        this.ticketIdentifiersTV = ticketIdentifiersTV;
        this.ticketOptions = ticketOptions;
        this.ticketRadioButton = ticketRadioButton;
        this.ticketTimeTV = ticketTimeTV;
        this.ticketTotalLL = ticketTotalLL;
        this.ticketTotalTV = ticketTotalTV;
    }

    @Override
    @NonNull
    public SwipeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TicketListRowBinding bind(@NonNull View rootView) {
        // Ten lookups follow, one per child, each checked before the next. If a layout lacks both
        // ticketTimeTV and ticketTotalTV, the exception names only ticketTimeTV, because the
        // lookup for ticketTotalTV is never reached.
        int id = R.id.closeTicketSL;
        TextView closeTicketSL = ViewBindings.findChildViewById(rootView, id);
        if (closeTicketSL == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.deleteTicketSL;
        // Assigned to LinearLayout. If this id sits on another view type, the lookup fails with
        // ClassCastException instead of the missing-view message.
        LinearLayout deleteTicketSL = ViewBindings.findChildViewById(rootView, id);
        if (deleteTicketSL == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketGreenCheckIV;
        ImageView ticketGreenCheckIV = ViewBindings.findChildViewById(rootView, id);
        if (ticketGreenCheckIV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketHolderNameTV;
        TextView ticketHolderNameTV = ViewBindings.findChildViewById(rootView, id);
        if (ticketHolderNameTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketIdentifiersTV;
        TextView ticketIdentifiersTV = ViewBindings.findChildViewById(rootView, id);
        if (ticketIdentifiersTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketOptions;
        FrameLayout ticketOptions = ViewBindings.findChildViewById(rootView, id);
        if (ticketOptions == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketRadioButton;
        // Every child in this binding is required. A layout variant without the radio button makes
        // bind throw instead of leaving the field null.
        RadioButton ticketRadioButton = ViewBindings.findChildViewById(rootView, id);
        if (ticketRadioButton == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketTimeTV;
        TextView ticketTimeTV = ViewBindings.findChildViewById(rootView, id);
        if (ticketTimeTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketTotalLL;
        LinearLayout ticketTotalLL = ViewBindings.findChildViewById(rootView, id);
        if (ticketTotalLL == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.ticketTotalTV;
        TextView ticketTotalTV = ViewBindings.findChildViewById(rootView, id);
        if (ticketTotalTV == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Argument order must match the constructor's parameter order. The SwipeLayout cast
        // happens only after all ten lookups succeed.
        return new TicketListRowBinding((SwipeLayout) rootView, closeTicketSL, deleteTicketSL,
                ticketGreenCheckIV, ticketHolderNameTV, ticketIdentifiersTV, ticketOptions,
                ticketRadioButton, ticketTimeTV, ticketTotalLL, ticketTotalTV);
    }

    @NonNull
    public static TicketListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TicketListRowBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent,
                                               boolean attachToParent) {
        // attachToRoot is false: the parent, possibly null, only supplies layout parameters. The
        // row is added to it below only when attachToParent is true.
        View root = inflater.inflate(R.layout.ticket_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
