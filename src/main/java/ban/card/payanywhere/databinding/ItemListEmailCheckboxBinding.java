/*
 * Binds a LinearLayout row that holds a CheckBox and a TextView, both required. inflate creates
 * the row from its layout and passes it to bind, which finds each child by id and returns the
 * binding, or throws naming the first id not found.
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

public final class ItemListEmailCheckboxBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final TextView nameField;

    private ItemListEmailCheckboxBinding(@NonNull LinearLayout rootView,
                                         @NonNull CheckBox checkBox,
                                         @NonNull TextView nameField) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.nameField = nameField;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListEmailCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root is left detached and without parent-derived
        // layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListEmailCheckboxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_list_email_checkbox, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListEmailCheckboxBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this order, so when both views are missing the exception names
            // checkBox's id.
            id = R.id.checkBox;
            // The lookup result is assigned to CheckBox, so a view of an unrelated class under
            // this id fails with ClassCastException rather than the missing-id exception.
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.nameField;
            TextView nameField = ViewBindings.findChildViewById(rootView, id);
            if (nameField == null) {
                break missingId;
            }

            // The cast requires the root to be a LinearLayout; any other root type makes this line
            // throw ClassCastException.
            return new ItemListEmailCheckboxBinding((LinearLayout) rootView, checkBox, nameField);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
