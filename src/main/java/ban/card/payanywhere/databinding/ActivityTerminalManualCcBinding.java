/*
 * Gives the manual card entry layout typed access to its card inputs, charge button, guidelines,
 * toolbar and test drive banner. inflate creates the layout and passes the root to bind, which
 * checks each required view in a fixed order and hands them all to the private constructor. Here
 * the test drive banner is required, and titleAmountRL is the only view that may be absent. A
 * missing required view stops binding with a NullPointerException that names its resource.
 */
package ban.card.payanywhere.databinding;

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

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityTerminalManualCcBinding implements ViewBinding {
  /**
   * Kept as a plain View, so bind applies no cast and accepts any root type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final ConstraintLayout cardInfo;

  @NonNull
  public final Button chargeCreditCard;

  @NonNull
  public final EditText editTextBillingStreet;

  @NonNull
  public final EditText editTextCVV;

  @NonNull
  public final EditText editTextCardNumber;

  @NonNull
  public final EditText editTextExpirationDate;

  @NonNull
  public final EditText editTextZipCode;

  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideStart;

  @NonNull
  public final TextView optionalFieldsNote;

  /**
   * Required here, so it is never null once bind has returned.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  /**
   * May be null: bind looks it up without a check and never reports it missing.
   */
  @Nullable
  public final View titleAmountRL;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTerminalManualCcBinding(@NonNull View rootView, @NonNull ImageView cardImage,
      @NonNull ConstraintLayout cardInfo, @NonNull Button chargeCreditCard,
      @NonNull EditText editTextBillingStreet, @NonNull EditText editTextCVV,
      @NonNull EditText editTextCardNumber, @NonNull EditText editTextExpirationDate,
      @NonNull EditText editTextZipCode, @NonNull Guideline guideEnd, @NonNull Guideline guideStart,
      @NonNull TextView optionalFieldsNote, @NonNull TestDriveBannerLayoutBinding testDriveBanner,
      @Nullable View titleAmountRL, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.cardInfo = cardInfo;
    this.chargeCreditCard = chargeCreditCard;
    this.editTextBillingStreet = editTextBillingStreet;
    this.editTextCVV = editTextCVV;
    this.editTextCardNumber = editTextCardNumber;
    this.editTextExpirationDate = editTextExpirationDate;
    this.editTextZipCode = editTextZipCode;
    this.guideEnd = guideEnd;
    this.guideStart = guideStart;
    this.optionalFieldsNote = optionalFieldsNote;
    this.testDriveBanner = testDriveBanner;
    this.titleAmountRL = titleAmountRL;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTerminalManualCcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminalManualCcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by hand, and a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_terminal_manual_cc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTerminalManualCcBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order below, so when several views are missing the exception names only
    // the first. For example, if both cardImage and toolbar are absent, the message names
    // cardImage.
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

      id = R.id.editTextBillingStreet;
      EditText editTextBillingStreet = ViewBindings.findChildViewById(rootView, id);
      if (editTextBillingStreet == null) {
        break missingId;
      }

      id = R.id.editTextCVV;
      EditText editTextCVV = ViewBindings.findChildViewById(rootView, id);
      if (editTextCVV == null) {
        break missingId;
      }

      id = R.id.editTextCardNumber;
      EditText editTextCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (editTextCardNumber == null) {
        break missingId;
      }

      id = R.id.editTextExpirationDate;
      EditText editTextExpirationDate = ViewBindings.findChildViewById(rootView, id);
      if (editTextExpirationDate == null) {
        break missingId;
      }

      id = R.id.editTextZipCode;
      EditText editTextZipCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextZipCode == null) {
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

      id = R.id.optionalFieldsNote;
      TextView optionalFieldsNote = ViewBindings.findChildViewById(rootView, id);
      if (optionalFieldsNote == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      // A missing banner view breaks out before its nested binding is created, so the failure is
      // reported as R.id.test_drive_banner.
      View testDriveBanner_ = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner_ == null) {
        break missingId;
      }
      // The nested binding checks the banner layout's own child views in turn.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner_);

      // Passing the ID directly leaves id holding R.id.test_drive_banner until the toolbar lookup
      // overwrites it, so this optional lookup never affects which ID is reported.
      View titleAmountRL = ViewBindings.findChildViewById(rootView, R.id.titleAmountRL);

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed through as it is, with no cast.
      return new ActivityTerminalManualCcBinding(rootView, cardImage, cardInfo, chargeCreditCard,
          editTextBillingStreet, editTextCVV, editTextCardNumber, editTextExpirationDate,
          editTextZipCode, guideEnd, guideStart, optionalFieldsNote, binding_testDriveBanner,
          titleAmountRL, toolbar);
    }
    // getResourceName gives the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
