/*
 * Binds an item row whose LinearLayout root must contain eighteen children found by id: two
 * Buttons, four LinearLayouts, an ImageView, a plain View and ten TextViews. inflate creates the
 * tree from the layout and delegates to bind. bind resolves the children in a fixed order,
 * alphabetical by id name, and throws at the first one missing. Since the constructor is private
 * and only bind calls it, every binding holds a complete set of non-null references into a single
 * tree, which callers read through the public final fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ItemListRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button decreaseQuantity;

    @NonNull
    public final TextView discountValue;

    @NonNull
    public final TextView expressDiscountName;

    @NonNull
    public final Button increaseQuantity;

    /**
     * itemDiscountRow, multipriceRow, optionsRow and subtotalRow are typed as LinearLayout, so a
     * view of another class under these ids makes bind throw ClassCastException rather than report
     * a missing id.
     */
    @NonNull
    public final LinearLayout itemDiscountRow;

    @NonNull
    public final ImageView itemImage;

    @NonNull
    public final TextView itemName;

    @NonNull
    public final TextView itemNameAbbrev;

    @NonNull
    public final TextView itemPrice;

    @NonNull
    public final TextView multipriceName;

    @NonNull
    public final LinearLayout multipriceRow;

    @NonNull
    public final TextView multipriceValue;

    @NonNull
    public final LinearLayout optionsRow;

    /**
     * quantity and quantityTextView are two distinct ids, each looked up separately, and both must
     * be present.
     */
    @NonNull
    public final TextView quantity;

    @NonNull
    public final TextView quantityTextView;

    @NonNull
    public final LinearLayout subtotalRow;

    @NonNull
    public final TextView subtotalValue;

    /**
     * A plain View, so any view class satisfies this lookup.
     */
    @NonNull
    public final View transparentDivider;

    /**
     * Argument order matches the lookup order in bind. Because many parameters share the TextView
     * type, swapping two of them in a call would still compile but bind the wrong views.
     */
    private ItemListRowBinding(@NonNull LinearLayout rootView,
                               @NonNull Button decreaseQuantity,
                               @NonNull TextView discountValue,
                               @NonNull TextView expressDiscountName,
                               @NonNull Button increaseQuantity,
                               @NonNull LinearLayout itemDiscountRow,
                               @NonNull ImageView itemImage,
                               @NonNull TextView itemName,
                               @NonNull TextView itemNameAbbrev,
                               @NonNull TextView itemPrice,
                               @NonNull TextView multipriceName,
                               @NonNull LinearLayout multipriceRow,
                               @NonNull TextView multipriceValue,
                               @NonNull LinearLayout optionsRow,
                               @NonNull TextView quantity,
                               @NonNull TextView quantityTextView,
                               @NonNull LinearLayout subtotalRow,
                               @NonNull TextView subtotalValue,
                               @NonNull View transparentDivider) {
        this.rootView = rootView;
        this.decreaseQuantity = decreaseQuantity;
        this.discountValue = discountValue;
        this.expressDiscountName = expressDiscountName;
        this.increaseQuantity = increaseQuantity;
        this.itemDiscountRow = itemDiscountRow;
        this.itemImage = itemImage;
        this.itemName = itemName;
        this.itemNameAbbrev = itemNameAbbrev;
        this.itemPrice = itemPrice;
        this.multipriceName = multipriceName;
        this.multipriceRow = multipriceRow;
        this.multipriceValue = multipriceValue;
        this.optionsRow = optionsRow;
        this.quantity = quantity;
        this.quantityTextView = quantityTextView;
        this.subtotalRow = subtotalRow;
        this.subtotalValue = subtotalValue;
        this.transparentDivider = transparentDivider;
    }

    /**
     * Returns the root narrowed to LinearLayout, matching the cast done in bind.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload: no parent, not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false keeps attaching under this method's control; a
        // non-null parent still shapes the root's layout params.
        View root = inflater.inflate(R.layout.item_list_row, parent, false);
        // When true, parent must be non-null. The root is added before binding, so bind sees the
        // same tree either way.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListRowBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup; its last value is what the error path reports.
        int id;
        // Eighteen lookups follow, each breaking out of this block on null; only reaching the
        // return means all of them were found.
        missingId: {
            id = R.id.decreaseQuantity;
            // findChildViewById searches beneath rootView, and the result is assigned to Button,
            // so a view of an unrelated class under this id fails here with ClassCastException.
            Button decreaseQuantity = ViewBindings.findChildViewById(rootView, id);
            if (decreaseQuantity == null) {
                break missingId;
            }

            id = R.id.discountValue;
            TextView discountValue = ViewBindings.findChildViewById(rootView, id);
            if (discountValue == null) {
                break missingId;
            }

            id = R.id.expressDiscountName;
            TextView expressDiscountName = ViewBindings.findChildViewById(rootView, id);
            if (expressDiscountName == null) {
                break missingId;
            }

            id = R.id.increaseQuantity;
            Button increaseQuantity = ViewBindings.findChildViewById(rootView, id);
            if (increaseQuantity == null) {
                break missingId;
            }

            id = R.id.itemDiscountRow;
            LinearLayout itemDiscountRow = ViewBindings.findChildViewById(rootView, id);
            if (itemDiscountRow == null) {
                break missingId;
            }

            id = R.id.itemImage;
            ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
            if (itemImage == null) {
                break missingId;
            }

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

            id = R.id.multipriceName;
            TextView multipriceName = ViewBindings.findChildViewById(rootView, id);
            if (multipriceName == null) {
                break missingId;
            }

            id = R.id.multipriceRow;
            LinearLayout multipriceRow = ViewBindings.findChildViewById(rootView, id);
            if (multipriceRow == null) {
                break missingId;
            }

            id = R.id.multipriceValue;
            TextView multipriceValue = ViewBindings.findChildViewById(rootView, id);
            if (multipriceValue == null) {
                break missingId;
            }

            // Example: if every id through multipriceValue resolves but optionsRow does not, the
            // break leaves id equal to R.id.optionsRow. The thirteenth lookup is the one reported,
            // and quantity and the later ids are never searched.
            id = R.id.optionsRow;
            LinearLayout optionsRow = ViewBindings.findChildViewById(rootView, id);
            if (optionsRow == null) {
                break missingId;
            }

            id = R.id.quantity;
            TextView quantity = ViewBindings.findChildViewById(rootView, id);
            if (quantity == null) {
                break missingId;
            }

            id = R.id.quantityTextView;
            TextView quantityTextView = ViewBindings.findChildViewById(rootView, id);
            if (quantityTextView == null) {
                break missingId;
            }

            id = R.id.subtotalRow;
            LinearLayout subtotalRow = ViewBindings.findChildViewById(rootView, id);
            if (subtotalRow == null) {
                break missingId;
            }

            id = R.id.subtotalValue;
            TextView subtotalValue = ViewBindings.findChildViewById(rootView, id);
            if (subtotalValue == null) {
                break missingId;
            }

            id = R.id.transparentDivider;
            View transparentDivider = ViewBindings.findChildViewById(rootView, id);
            if (transparentDivider == null) {
                break missingId;
            }

            // The root cast happens only after all children are found, so a wrong root type throws
            // ClassCastException instead of the missing-id exception.
            return new ItemListRowBinding((LinearLayout) rootView, decreaseQuantity, discountValue,
                    expressDiscountName, increaseQuantity, itemDiscountRow, itemImage, itemName,
                    itemNameAbbrev, itemPrice, multipriceName, multipriceRow, multipriceValue,
                    optionsRow, quantity, quantityTextView, subtotalRow, subtotalValue,
                    transparentDivider);
        }
        // Reached only through a break; getResourceName converts the stored int into the full
        // resource name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The failure is raised as a NullPointerException with the name appended, instead of
        // returning a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
