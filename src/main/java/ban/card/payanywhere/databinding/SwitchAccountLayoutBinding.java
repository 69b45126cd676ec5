/*
 * Binds the switch_account_layout tree, which holds a RecyclerView and two text views under a
 * LinearLayout root. inflate builds the tree and passes it to bind. bind resolves the three
 * children by id, throws on the first one absent, and returns a holder whose fields never change.
 * The binding only stores references. It sets no adapter and no listeners, so configuring the list
 * and the button is up to the code that holds the binding.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * This class has ViewBinding for xml layout switch_account_layout.
 */
public final class SwitchAccountLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView btnOk;

    /**
     * Typed as RecyclerView, and findChildViewById is generic. If the layout puts a different view
     * type under multi_transaction_list, the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final RecyclerView multiTransactionList;

    @NonNull
    public final TextView selectAccountText;

    private SwitchAccountLayoutBinding(@NonNull LinearLayout rootView,
                                       @NonNull TextView btnOk,
                                       @NonNull RecyclerView multiTransactionList,
                                       @NonNull TextView selectAccountText) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.multiTransactionList = multiTransactionList;
        this.selectAccountText = selectAccountText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SwitchAccountLayoutBinding bind(@NonNull View rootView) {
        int id = R.id.btnOk;
        TextView btnOk = ViewBindings.findChildViewById(rootView, id);
        if (btnOk == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Field names are camel case forms of snake case layout ids such as
        // multi_transaction_list. Renaming an id in the layout requires changing this lookup and
        // the matching field together.
        id = R.id.multi_transaction_list;
        RecyclerView multiTransactionList = ViewBindings.findChildViewById(rootView, id);
        if (multiTransactionList == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.select_account_text;
        TextView selectAccountText = ViewBindings.findChildViewById(rootView, id);
        if (selectAccountText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new SwitchAccountLayoutBinding((LinearLayout) rootView, btnOk, multiTransactionList,
                selectAccountText);
    }

    @NonNull
    public static SwitchAccountLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a detached tree with a null parent, so the root gets no parent-derived layout
        // parameters until it is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SwitchAccountLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        View root = inflater.inflate(R.layout.switch_account_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
