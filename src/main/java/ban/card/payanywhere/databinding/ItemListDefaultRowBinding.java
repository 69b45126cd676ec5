/*
 * Binds the views of an item row layout: a ConstraintLayout root and eight required children (two
 * ImageViews, a plain View and five TextViews). Callers either inflate the layout through inflate,
 * which forwards to bind, or pass an existing tree to bind directly. bind resolves the children
 * one at a time and stops at the first missing id, throwing with its name. Otherwise it returns a
 * binding whose fields stay fixed for its lifetime.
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

public final class ItemListDefaultRowBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, whose return type is narrowed to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView discountImage;

    /**
     * Typed as a plain View, so bind accepts any view class under this id.
     */
    @NonNull
    public final View dividerLine;

    @NonNull
    public final ImageView itemImage;

    @NonNull
    public final TextView itemName;

    @NonNull
    public final TextView itemNameAbbrev;

    @NonNull
    public final TextView itemPrice;

    @NonNull
    public final TextView quantity;

    @NonNull
    public final TextView stockAlert;

    private ItemListDefaultRowBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull ImageView discountImage,
                                      @NonNull View dividerLine,
                                      @NonNull ImageView itemImage,
                                      @NonNull TextView itemName,
                                      @NonNull TextView itemNameAbbrev,
                                      @NonNull TextView itemPrice,
                                      @NonNull TextView quantity,
                                      @NonNull TextView stockAlert) {
        this.rootView = rootView;
        this.discountImage = discountImage;
        this.dividerLine = dividerLine;
        this.itemImage = itemImage;
        this.itemName = itemName;
        this.itemNameAbbrev = itemNameAbbrev;
        this.itemPrice = itemPrice;
        this.quantity = quantity;
        this.stockAlert = stockAlert;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListDefaultRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListDefaultRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so attachment happens only in the step below; the
        // same root is then bound whether or not it was added to parent.
        View root = inflater.inflate(R.layout.item_list_default_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListDefaultRowBinding bind(@NonNull View rootView) {
        int id;
        // A labelled block used as a jump target: any null lookup breaks out past the return to
        // the error path. The first failure ends the search, so later ids are not checked.
        missingId: {
            id = R.id.discountImage;
            ImageView discountImage = ViewBindings.findChildViewById(rootView, id);
            if (discountImage == null) {
                break missingId;
            }

            id = R.id.dividerLine;
            View dividerLine = ViewBindings.findChildViewById(rootView, id);
            if (dividerLine == null) {
                break missingId;
            }

            id = R.id.itemImage;
            ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
            if (itemImage == null) {
                break missingId;
            }

            // Example: if discountImage, dividerLine and itemImage are found but itemName is not,
            // the break leaves id equal to R.id.itemName, and the exception names that id.
            id = R.id.itemName;
            TextView itemName = ViewBindings.findChildViewById(rootView, id);
            if (itemName == null) {
                break missingId;
            }

            id = R.id.itemNameAbbrev;
            TextView itemNameAbbrev = ViewBindings.findChildViewById(rootView, id);
            if (itemNameAbbrev == null) {
                break missingId;
            }

            id = R.id.itemPrice;
            TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
            if (itemPrice == null) {
                break missingId;
            }

            id = R.id.quantity;
            TextView quantity = ViewBindings.findChildViewById(rootView, id);
            if (quantity == null) {
                break missingId;
            }

            id = R.id.stockAlert;
            TextView stockAlert = ViewBindings.findChildViewById(rootView, id);
            if (stockAlert == null) {
                break missingId;
            }

            return new ItemListDefaultRowBinding((ConstraintLayout) rootView, discountImage,
                    dividerLine, itemImage, itemName, itemNameAbbrev, itemPrice, quantity,
                    stockAlert);
        }
        // getResourceName takes the id left by the failed step. The local String reuses the
        // label's name, which Java allows because labels and variables live in separate
        // namespaces.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
