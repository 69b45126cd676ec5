/*
 * Binds the views of the transaction search layout to typed fields so callers can reach them
 * without repeated lookups. Either inflate overload builds the view tree from
 * R.layout.layout_transaction_search and hands its root to bind, which finds each required child
 * by id and throws if one is absent. Two children are included layouts, so bind wraps them in
 * their own binding classes instead of storing the raw views. Callers that already hold an
 * inflated view can call bind directly.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.jalrorex.panywhere.presentation.databinding.OverlayLoadingBinding;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class LayoutTransactionSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Holds a nested binding for the included overlay layout, not a View; its views are reached
   * through this object, and its root through getRoot().
   */
  @NonNull
  public final OverlayLoadingBinding loadingTransactionsOverlay;

  @NonNull
  public final TextView noResultsTextView;

  /**
   * A ConstraintLayout Group applies visibility and similar changes to the widgets it references;
   * it is not their parent.
   */
  @NonNull
  public final Group noSearchResults;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final RecyclerView transactionSearchRecyclerView;

  private LayoutTransactionSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull OverlayLoadingBinding loadingTransactionsOverlay,
      @NonNull TextView noResultsTextView, @NonNull Group noSearchResults,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @NonNull RecyclerView transactionSearchRecyclerView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.loadingTransactionsOverlay = loadingTransactionsOverlay;
    this.noResultsTextView = noResultsTextView;
    this.noSearchResults = noSearchResults;
    this.testDriveBanner = testDriveBanner;
    this.transactionSearchRecyclerView = transactionSearchRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTransactionSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTransactionSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching is a
    // separate step so that bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.layout_transaction_search, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTransactionSearchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    // Each lookup sets id before searching, so when one comes back null, id still names the failed
    // view. For example, if imageView is found but loadingTransactionsOverlay is not, the break
    // leaves id equal to R.id.loadingTransactionsOverlay. Lookups run in a fixed order, so only
    // the first missing view is reported.
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.loadingTransactionsOverlay;
      View loadingTransactionsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingTransactionsOverlay == null) {
        break missingId;
      }
      // Binding the included view here means any exception from OverlayLoadingBinding.bind stops
      // this method before the remaining lookups run.
      OverlayLoadingBinding binding_loadingTransactionsOverlay = OverlayLoadingBinding.bind(loadingTransactionsOverlay);

      id = R.id.noResultsTextView;
      TextView noResultsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noResultsTextView == null) {
        break missingId;
      }

      id = R.id.no_search_results;
      Group noSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (noSearchResults == null) {
        break missingId;
      }

      id = R.id.testDriveBanner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.transactionSearchRecyclerView;
      RecyclerView transactionSearchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (transactionSearchRecyclerView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new LayoutTransactionSearchBinding((ConstraintLayout) rootView, imageView,
          binding_loadingTransactionsOverlay, noResultsTextView, noSearchResults,
          binding_testDriveBanner, transactionSearchRecyclerView);
    }
    // getResourceName turns the numeric id into its package:type/entry form, for example ending in
    // id/imageView, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
