/*
 * Connects the fragment_transaction_summary layout to typed view fields. inflate loads the layout,
 * adds it to a parent if asked, and hands the tree to bind. bind looks up four required children
 * by id and builds the binding around the FrameLayout root. All fields are final, so a binding
 * always refers to the single view tree it was built from. Callers use getRoot for that tree and
 * the public fields for direct access to its children.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.paengine.view.CustomSwipeRefreshLayout;

public final class FragmentTransactionSummaryBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RecyclerView dateRangeList;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final LinearLayout overlayLoading;

    @NonNull
    public final CustomSwipeRefreshLayout refreshTransactionSummary;

    private FragmentTransactionSummaryBinding(@NonNull FrameLayout rootView,
            @NonNull RecyclerView dateRangeList, @NonNull TextView loadingText,
            @NonNull LinearLayout overlayLoading,
            @NonNull CustomSwipeRefreshLayout refreshTransactionSummary) {
        this.rootView = rootView;
        this.dateRangeList = dateRangeList;
        this.loadingText = loadingText;
        this.overlayLoading = overlayLoading;
        this.refreshTransactionSummary = refreshTransactionSummary;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    @NonNull
    public static FragmentTransactionSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. The inflater is always told not to
     * attach, and addView attaches the root afterwards, so parent only lends layout params during
     * inflation.
     */
    @NonNull
    public static FragmentTransactionSummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_transaction_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTransactionSummaryBinding bind(@NonNull View rootView) {
        // A missing child view leaves the block with its id kept for the error message.
        int id;
        missingId: {
            // Lookups run in field order, so the first absent view decides the message. For
            // example, if loadingText and overlayLoading are both absent, the exception names
            // loadingText's resource.
            id = R.id.dateRangeList;
            RecyclerView dateRangeList = ViewBindings.findChildViewById(rootView, id);
            if (dateRangeList == null) {
                break missingId;
            }

            id = R.id.loadingText;
            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
            if (loadingText == null) {
                break missingId;
            }

            id = R.id.overlayLoading;
            LinearLayout overlayLoading = ViewBindings.findChildViewById(rootView, id);
            if (overlayLoading == null) {
                break missingId;
            }

            id = R.id.refreshTransactionSummary;
            CustomSwipeRefreshLayout refreshTransactionSummary = ViewBindings.findChildViewById(rootView, id);
            if (refreshTransactionSummary == null) {
                break missingId;
            }

            // The cast assumes the layout root is a FrameLayout; any other root type throws
            // ClassCastException here.
            return new FragmentTransactionSummaryBinding((FrameLayout) rootView, dateRangeList,
                    loadingText, overlayLoading, refreshTransactionSummary);
        }
        // getResourceName turns the int id into its full package:type/entry name, so the error
        // text is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
