/*
 * Wraps an already inflated customer details layout in an object that exposes its required child
 * views as typed fields, so callers reach them without searching by id. Both inflate methods
 * inflate the layout and then hand the root to bind, which is the only code path that calls the
 * private constructor. bind looks up every required view below the root in a fixed order. It
 * builds nested binding objects for the two included sections, and throws as soon as one required
 * view is absent. A returned instance therefore has every field non-null, and the fields never
 * change after construction.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

public final class FragmentCustomerDetailsBinding implements ViewBinding {
  /**
   * Holds the same view that was passed to bind, typed as LinearLayout because bind casts it;
   * getRoot returns this exact instance.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button customerActionBtn;

  /**
   * Holds a binding object for an included row rather than a plain view, so the row's own children
   * are reached through it.
   */
  @NonNull
  public final CustomerEmailRowBinding customerDetailsEmailRow;

  @NonNull
  public final ImageView customerIconIv;

  @NonNull
  public final TextView customerNameNote;

  @NonNull
  public final TextView customerNameTitleTv;

  @NonNull
  public final TextView emailAddressTitleTv;

  @NonNull
  public final ImageView emailIconIv;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final EditText mobileNumberEditText;

  @NonNull
  public final ImageView mobileNumberIconIv;

  @NonNull
  public final TextView mobileNumberTitleTv;

  @NonNull
  public final TextView recurringDetailsLabel;

  @NonNull
  public final LinearLayout recurringInvoiceListLL;

  /**
   * Like the email row, the banner is an included section held as its own binding object.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private FragmentCustomerDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull Button customerActionBtn, @NonNull CustomerEmailRowBinding customerDetailsEmailRow,
      @NonNull ImageView customerIconIv, @NonNull TextView customerNameNote,
      @NonNull TextView customerNameTitleTv, @NonNull TextView emailAddressTitleTv,
      @NonNull ImageView emailIconIv, @NonNull EditText firstNameEditText,
      @NonNull EditText lastNameEditText, @NonNull EditText mobileNumberEditText,
      @NonNull ImageView mobileNumberIconIv, @NonNull TextView mobileNumberTitleTv,
      @NonNull TextView recurringDetailsLabel, @NonNull LinearLayout recurringInvoiceListLL,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.customerActionBtn = customerActionBtn;
    this.customerDetailsEmailRow = customerDetailsEmailRow;
    this.customerIconIv = customerIconIv;
    this.customerNameNote = customerNameNote;
    this.customerNameTitleTv = customerNameTitleTv;
    this.emailAddressTitleTv = emailAddressTitleTv;
    this.emailIconIv = emailIconIv;
    this.firstNameEditText = firstNameEditText;
    this.lastNameEditText = lastNameEditText;
    this.mobileNumberEditText = mobileNumberEditText;
    this.mobileNumberIconIv = mobileNumberIconIv;
    this.mobileNumberTitleTv = mobileNumberTitleTv;
    this.recurringDetailsLabel = recurringDetailsLabel;
    this.recurringInvoiceListLL = recurringInvoiceListLL;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without a container's layout params and is left
   * unattached, so the caller must add getRoot() to a view tree itself.
   */
  @NonNull
  public static FragmentCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCustomerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params can be resolved against it; attaching
    // is always done separately below, so bind works on the same root in both cases.
    View root = inflater.inflate(R.layout.fragment_customer_details, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view once and either returns a fully populated binding or throws; it
   * never returns a partial one.
   */
  @NonNull
  public static FragmentCustomerDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so at a break it still holds the failing view's id. For
      // example, if the button exists but the email row does not, id holds
      // R.id.customer_details_email_row when control leaves the block.
      id = R.id.customerActionBtn;
      // findChildViewById is generic, so a view with this id but a different widget type causes a
      // ClassCastException here rather than a null result.
      Button customerActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (customerActionBtn == null) {
        break missingId;
      }

      id = R.id.customer_details_email_row;
      View customerDetailsEmailRow = ViewBindings.findChildViewById(rootView, id);
      if (customerDetailsEmailRow == null) {
        break missingId;
      }
      // Only reached once the included row exists; the row view is handed to the row binding's own
      // bind to build the nested object.
      CustomerEmailRowBinding binding_customerDetailsEmailRow = CustomerEmailRowBinding.bind(customerDetailsEmailRow);

      id = R.id.customer_icon_iv;
      ImageView customerIconIv = ViewBindings.findChildViewById(rootView, id);
      if (customerIconIv == null) {
        break missingId;
      }

      id = R.id.customerNameNote;
      TextView customerNameNote = ViewBindings.findChildViewById(rootView, id);
      if (customerNameNote == null) {
        break missingId;
      }

      id = R.id.customer_name_title_tv;
      TextView customerNameTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (customerNameTitleTv == null) {
        break missingId;
      }

      id = R.id.email_address_title_tv;
      TextView emailAddressTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressTitleTv == null) {
        break missingId;
      }

      id = R.id.email_icon_iv;
      ImageView emailIconIv = ViewBindings.findChildViewById(rootView, id);
      if (emailIconIv == null) {
        break missingId;
      }

      id = R.id.firstNameEditText;
      EditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.lastNameEditText;
      EditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.mobileNumberEditText;
      EditText mobileNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberEditText == null) {
        break missingId;
      }

      id = R.id.mobile_number_icon_iv;
      ImageView mobileNumberIconIv = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberIconIv == null) {
        break missingId;
      }

      id = R.id.mobile_number_title_tv;
      TextView mobileNumberTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (mobileNumberTitleTv == null) {
        break missingId;
      }

      id = R.id.recurringDetailsLabel;
      TextView recurringDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (recurringDetailsLabel == null) {
        break missingId;
      }

      id = R.id.recurringInvoiceListLL;
      LinearLayout recurringInvoiceListLL = ViewBindings.findChildViewById(rootView, id);
      if (recurringInvoiceListLL == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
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

      // The root is cast only after every lookup has succeeded, so a root that is not a
      // LinearLayout throws a ClassCastException here, not a missing-view error.
      return new FragmentCustomerDetailsBinding((LinearLayout) rootView, customerActionBtn,
          binding_customerDetailsEmailRow, customerIconIv, customerNameNote, customerNameTitleTv,
          emailAddressTitleTv, emailIconIv, firstNameEditText, lastNameEditText, mobileNumberEditText,
          mobileNumberIconIv, mobileNumberTitleTv, recurringDetailsLabel, recurringInvoiceListLL,
          binding_testDriveBanner, toolbar);
    }
    // Turns the numeric id into its resource name for the message. A missing toolbar is then
    // reported in the package:id/toolbar form rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
