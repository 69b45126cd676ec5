/*
 * Binds the views of a customer row layout: a ConstraintLayout root plus six required children
 * found by id. inflate builds the tree from the layout resource and hands it to bind. bind looks
 * up each child in a fixed order, then either returns a binding that holds all of them or throws,
 * naming the first id it could not find. The public fields are final and set once by the private
 * constructor, so a binding always refers to one tree.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ItemListCustomerRowBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView customerName;

    @NonNull
    public final TextView customerTransactionCount;

    @NonNull
    public final TextView emailList;

    @NonNull
    public final ImageView loyaltyRewardIndicator;

    @NonNull
    public final TextView phoneNumber;

    @NonNull
    public final View view;

    private ItemListCustomerRowBinding(@NonNull ConstraintLayout rootView,
                                       @NonNull TextView customerName,
                                       @NonNull TextView customerTransactionCount,
                                       @NonNull TextView emailList,
                                       @NonNull ImageView loyaltyRewardIndicator,
                                       @NonNull TextView phoneNumber,
                                       @NonNull View view) {
        this.rootView = rootView;
        this.customerName = customerName;
        this.customerTransactionCount = customerTransactionCount;
        this.emailList = emailList;
        this.loyaltyRewardIndicator = loyaltyRewardIndicator;
        this.phoneNumber = phoneNumber;
        this.view = view;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListCustomerRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching, so the root gets no
        // parent-generated layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListCustomerRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_list_customer_row, parent, false);
        // parent must be non-null when attachToParent is true, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListCustomerRowBinding bind(@NonNull View rootView) {
        // id is assigned before each lookup so that, when a lookup fails and control breaks out of
        // the block, it still holds the id that was missing.
        int id;
        missingId: {
            id = R.id.customerName;
            TextView customerName = ViewBindings.findChildViewById(rootView, id);
            if (customerName == null) {
                break missingId;
            }

            id = R.id.customerTransactionCount;
            TextView customerTransactionCount = ViewBindings.findChildViewById(rootView, id);
            if (customerTransactionCount == null) {
                break missingId;
            }

            id = R.id.emailList;
            TextView emailList = ViewBindings.findChildViewById(rootView, id);
            if (emailList == null) {
                break missingId;
            }

            id = R.id.loyaltyRewardIndicator;
            ImageView loyaltyRewardIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loyaltyRewardIndicator == null) {
                break missingId;
            }

            id = R.id.phoneNumber;
            TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (phoneNumber == null) {
                break missingId;
            }

            id = R.id.view;
            View view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other root type throws
            // ClassCastException here, after all children were found.
            return new ItemListCustomerRowBinding((ConstraintLayout) rootView, customerName,
                    customerTransactionCount, emailList, loyaltyRewardIndicator, phoneNumber, view);
        }
        // Reached only through a break. getResourceName turns the numeric id into a readable
        // resource name for the message; for example, if emailList is absent, the message ends
        // with the id/emailList name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
