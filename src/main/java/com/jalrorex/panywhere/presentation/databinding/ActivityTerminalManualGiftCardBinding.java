/*
 * Binds the manual gift card screen: card image and info area, card number and PIN fields, the due
 * amount and title, a charge button, two guidelines, the toolbar and a nested test drive banner
 * binding. Both inflate overloads end in bind, which finds twelve views in a fixed order, one of
 * them the banner's include root. bind wraps the banner in its own binding and stores everything
 * in final fields through the private constructor. The first missing view ends binding with a
 * NullPointerException naming its resource.
 */
package com.jalrorex.panywhere.presentation.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.R;

/**
 * Typed view binding for activity_terminal_manual_gift_card.xml.
 */
public final class ActivityTerminalManualGiftCardBinding implements ViewBinding {
  /**
   * bind casts the root to ConstraintLayout, so the layout's outermost element has to be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final ConstraintLayout cardInfo;

  @NonNull
  public final Button chargeCreditCard;

  @NonNull
  public final TextView dueAmount;

  @NonNull
  public final EditText editTextCardNumber;

  @NonNull
  public final EditText editTextPin;

  /**
   * Guidelines are invisible positioning helpers of ConstraintLayout. They are still required, and
   * removing one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideStart;

  /**
   * Wraps the included banner layout, whose views are reached through this nested binding, not
   * through fields of this class.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final TextView title;

  /**
   * Typed only as View, so callers needing a specific layout class must cast it.
   */
  @NonNull
  public final View titleAmountRL;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTerminalManualGiftCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cardImage, @NonNull ConstraintLayout cardInfo, @NonNull Button chargeCreditCard,
      @NonNull TextView dueAmount, @NonNull EditText editTextCardNumber,
      @NonNull EditText editTextPin, @NonNull Guideline guideEnd, @NonNull Guideline guideStart,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull TextView title,
      @NonNull View titleAmountRL, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.cardInfo = cardInfo;
    this.chargeCreditCard = chargeCreditCard;
    this.dueAmount = dueAmount;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextPin = editTextPin;
    this.guideEnd = guideEnd;
    this.guideStart = guideStart;
    this.testDriveBanner = testDriveBanner;
    this.title = title;
    this.titleAmountRL = titleAmountRL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalManualGiftCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalManualGiftCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the call returns the layout root itself, because with
    // true it would return the parent. When attaching, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.activity_terminal_manual_gift_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalManualGiftCardBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first null, and id then names the view that
    // was not found.
    missingId: {
      id = R.id.cardImage;
      ImageView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.cardInfo;
      ConstraintLayout cardInfo = ViewBindings.findChildViewById(rootView, id);
      if (cardInfo == null) {
        break missingId;
      }

      id = R.id.chargeCreditCard;
      Button chargeCreditCard = ViewBindings.findChildViewById(rootView, id);
      if (chargeCreditCard == null) {
        break missingId;
      }

      id = R.id.dueAmount;
      TextView dueAmount = ViewBindings.findChildViewById(rootView, id);
      if (dueAmount == null) {
        break missingId;
      }

      id = R.id.editTextCardNumber;
      EditText editTextCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextCardNumber == null) {
        break missingId;
      }

      id = R.id.editTextPin;
      EditText editTextPin = ViewBindings.findChildViewById(rootView, id);
      if (editTextPin == null) {
        break missingId;
      }

      id = R.id.guideEnd;
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideEnd == null) {
        break missingId;
      }

      id = R.id.guideStart;
      Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
      if (guideStart == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Reached only once the include root exists. The banner binding is built from that root, so
      // its own view lookups start there.
      TestDriveBannerLayoutBinding testDriveBannerBinding = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleAmountRL;
      View titleAmountRL = ViewBindings.findChildViewById(rootView, id);
      if (titleAmountRL == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Argument order must match the constructor exactly, because the two EditTexts and the two
      // Guidelines would swap silently if reordered.
      return new ActivityTerminalManualGiftCardBinding((ConstraintLayout) rootView, cardImage,
          cardInfo, chargeCreditCard, dueAmount, editTextCardNumber, editTextPin, guideEnd,
          guideStart, testDriveBannerBinding, title, titleAmountRL, toolbar);
    }
    // Example: if editTextPin is missing, id is R.id.editTextPin here and the message names it as
    // package:id/editTextPin.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
