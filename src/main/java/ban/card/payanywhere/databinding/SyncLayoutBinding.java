/*
 * Binds the sync_layout tree: a ProgressBar and a TextView under a RelativeLayout root. The
 * inflate overloads create the tree from the resource and delegate to bind. bind resolves both
 * children, throws NullPointerException naming the first missing id, then casts the root and
 * builds the holder.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * This class has ViewBinding for xml layout sync_layout.
 */
public final class SyncLayoutBinding implements ViewBinding {

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar progressDialog;

    @NonNull
    public final TextView progressText;

    private SyncLayoutBinding(@NonNull RelativeLayout rootView,
                              @NonNull ProgressBar progressDialog,
                              @NonNull TextView progressText) {
        this.rootView = rootView;
        this.progressDialog = progressDialog;
        this.progressText = progressText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SyncLayoutBinding bind(@NonNull View rootView) {
        // progressDialog is resolved before progressText. If both are absent, only progressDialog
        // is reported.
        int id = R.id.progressDialog;
        ProgressBar progressDialog = ViewBindings.findChildViewById(rootView, id);
        if (progressDialog == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.progressText;
        TextView progressText = ViewBindings.findChildViewById(rootView, id);
        if (progressText == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Requires a RelativeLayout root. getRoot returns that type, so callers can use
        // RelativeLayout methods without casting.
        return new SyncLayoutBinding((RelativeLayout) rootView, progressDialog, progressText);
    }

    @NonNull
    public static SyncLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SyncLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent may be null here. It is needed only when attachToParent is true, because addView
        // is then called on it.
        View root = inflater.inflate(R.layout.sync_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

}
