/*
 * Binds a row layout with a LinearLayout root, a name TextView and a LinearLayout container, and
 * exposes them as fields. inflate passes the new root to bind. bind builds the binding only if
 * both children are found and otherwise throws with the missing id.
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

public final class ItemGpsSellOptionsListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as a LinearLayout, so callers can add or remove child views in it directly.
     */
    @NonNull
    public final LinearLayout optionMembersList;

    @NonNull
    public final TextView optionSetName;

    private ItemGpsSellOptionsListBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout optionMembersList, @NonNull TextView optionSetName) {
        this.rootView = rootView;
        this.optionMembersList = optionMembersList;
        this.optionSetName = optionSetName;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGpsSellOptionsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGpsSellOptionsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A parent, if given, supplies layout params only. A true attachToParent needs a non-null
        // parent, because addView is called on it afterwards.
        View root = inflater.inflate(R.layout.item_gps_sell_options_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout for the cast at the end. option_members_list is looked up
     * before option_set_name, so it is the one named when both are missing.
     */
    @NonNull
    public static ItemGpsSellOptionsListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.option_members_list;
            LinearLayout optionMembersList = ViewBindings.findChildViewById(rootView, id);
            if (optionMembersList == null) {
                break missingId;
            }

            id = R.id.option_set_name;
            TextView optionSetName = ViewBindings.findChildViewById(rootView, id);
            if (optionSetName == null) {
                break missingId;
            }

            return new ItemGpsSellOptionsListBinding((LinearLayout) rootView, optionMembersList,
                    optionSetName);
        }
        // Reached only through a break; id then names the child whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
