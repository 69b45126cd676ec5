/*
 * Binds a list row made of a CheckBox and two TextViews inside a LinearLayout root. The two
 * inflate methods create that tree and hand its root to bind. bind finds the three children by id
 * in a fixed order and builds the binding only when all are present; otherwise it throws and names
 * the first missing id.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ItemListCheckBoxRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView nameField;

    @NonNull
    public final TextView priceField;

    private ItemListCheckBoxRowBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
            @NonNull TextView nameField, @NonNull TextView priceField) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.nameField = nameField;
        this.priceField = priceField;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListCheckBoxRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListCheckBoxRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so inflate returns the row's own root. When
        // attachToParent is true, the row is added to parent afterwards, which needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.item_list_check_box_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Can also be called on a tree inflated elsewhere, as long as its root is a LinearLayout,
     * because the final cast requires it.
     */
    @NonNull
    public static ItemListCheckBoxRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.nameField;
            TextView nameField = ViewBindings.findChildViewById(rootView, id);
            if (nameField == null) {
                break missingId;
            }

            id = R.id.priceField;
            TextView priceField = ViewBindings.findChildViewById(rootView, id);
            if (priceField == null) {
                break missingId;
            }

            return new ItemListCheckBoxRowBinding((LinearLayout) rootView, checkBox, nameField,
                    priceField);
        }
        // For example, if nameField and priceField are both missing, the nameField lookup breaks
        // out first, so the message carries the resource name of nameField.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
