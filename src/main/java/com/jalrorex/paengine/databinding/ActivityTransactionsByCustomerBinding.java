/*
 * View binding for the customer transactions screen: a ConstraintLayout root whose seven children
 * are an empty-content image, layout and long and short texts, an included test-drive banner, a
 * toolbar and a recycler list. Both inflate overloads end in bind, which checks children in a
 * fixed order, stops at the first id it cannot find and throws a NullPointerException carrying
 * that id's resource name. The empty-content views and the list are all required, so a layout
 * lacking either group cannot be bound.
 */
package com.jalrorex.paengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.paengine.R;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTransactionsByCustomerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView emptyContentImageView;

  @NonNull
  public final LinearLayout emptyContentLayout;

  @NonNull
  public final TextView emptyContentTextLong;

  @NonNull
  public final TextView emptyContentTextShort;

  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final RecyclerView transactionList;

  private ActivityTransactionsByCustomerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView emptyContentImageView, @NonNull LinearLayout emptyContentLayout,
      @NonNull TextView emptyContentTextLong, @NonNull TextView emptyContentTextShort,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar,
      @NonNull RecyclerView transactionList) {
    this.rootView = rootView;
    this.emptyContentImageView = emptyContentImageView;
    this.emptyContentLayout = emptyContentLayout;
    this.emptyContentTextLong = emptyContentTextLong;
    this.emptyContentTextShort = emptyContentTextShort;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
    this.transactionList = transactionList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionsByCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionsByCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only supplies layout params; the optional attach happens
    // on the next lines.
    View root = inflater.inflate(R.layout.activity_transactions_by_customer, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws here, because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionsByCustomerBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup; after a break it identifies the missing view for the
    // error message.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing: the first one
      // absent in this sequence wins.
      id = R.id.emptyContentImageView;
      ImageView emptyContentImageView = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentImageView == null) {
        break missingId;
      }

      id = R.id.emptyContentLayout;
      LinearLayout emptyContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentLayout == null) {
        break missingId;
      }

      id = R.id.emptyContentTextLong;
      TextView emptyContentTextLong = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextLong == null) {
        break missingId;
      }

      id = R.id.emptyContentTextShort;
      TextView emptyContentTextShort = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentTextShort == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // The banner is found as a plain View and only then wrapped in its own binding.
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transactionList;
      RecyclerView transactionList = ViewBindings.findChildViewById(rootView, id);
      if (transactionList == null) {
        break missingId;
      }

      // Only reached when all seven lookups succeeded; the root cast assumes the layout's top
      // element is a ConstraintLayout.
      return new ActivityTransactionsByCustomerBinding((ConstraintLayout) rootView,
          emptyContentImageView, emptyContentLayout, emptyContentTextLong, emptyContentTextShort,
          binding_testDriveBanner, toolbar, transactionList);
    }
    // For example, if transactionList is absent, every earlier check passed, id is
    // R.id.transactionList, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
