/*
 * Binds a LinearLayout row with two TextViews and a RadioButton, all required by bind. Both
 * inflate overloads end by passing the inflated root to bind. bind checks the children in declared
 * order and either builds the binding or throws an exception naming the missing id. Fields are
 * final and public, so callers reach the views directly.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

public final class ItemListRadioButtonRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView nameField;

    @NonNull
    public final TextView priceField;

    @NonNull
    public final RadioButton radioButton;

    /**
     * Private: bind is the only caller, and it passes each view only after its lookup returned
     * non-null.
     */
    private ItemListRadioButtonRowBinding(@NonNull LinearLayout rootView,
                                          @NonNull TextView nameField,
                                          @NonNull TextView priceField,
                                          @NonNull RadioButton radioButton) {
        this.rootView = rootView;
        this.nameField = nameField;
        this.priceField = priceField;
        this.radioButton = radioButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListRadioButtonRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListRadioButtonRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A null parent is allowed here as long as attachToParent is false; when it is true,
        // parent.addView needs a real parent.
        View root = inflater.inflate(R.layout.item_list_radio_button_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListRadioButtonRowBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Each step records the id before searching, so the error path below can report
            // exactly which lookup returned null.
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

            id = R.id.radioButton;
            RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
            if (radioButton == null) {
                break missingId;
            }

            return new ItemListRadioButtonRowBinding((LinearLayout) rootView, nameField,
                    priceField, radioButton);
        }
        // Example: if nameField and priceField are found but radioButton is absent, id is left at
        // R.id.radioButton, so the message names the radioButton id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
