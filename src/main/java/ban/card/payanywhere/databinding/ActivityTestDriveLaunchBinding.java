/*
 * Binds the activity_test_drive_launch layout to eleven typed view fields plus its
 * ConstraintLayout root. Both inflate overloads build the tree without attaching it during
 * inflation, optionally add it to a parent, then defer to bind. bind resolves each child id in
 * turn and either constructs the binding or throws an exception naming the first id not found.
 * Field names differ from the snake_case ids they come from, for example back_arrow becomes
 * backArrow, so tracing a view from its resource id means looking for the underscored form in
 * bind.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

/**
 * All references are final and never read again from the tree, so a view that is later swapped out
 * of the layout is not reflected here.
 */
public final class ActivityTestDriveLaunchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backArrow;

  @NonNull
  public final ImageView firstBulletPtImg;

  @NonNull
  public final TextView firstBulletPtTv;

  /**
   * Typed as TextView rather than Button; because Button extends TextView, either one under
   * R.id.login_button passes the assignment in bind.
   */
  @NonNull
  public final TextView loginButton;

  @NonNull
  public final ImageView secondBulletPtImg;

  @NonNull
  public final TextView secondBulletPtTv;

  @NonNull
  public final TextView testDriveAgreementTv;

  @NonNull
  public final Button testDriveButton;

  @NonNull
  public final TextView testDriveExplainationTv;

  @NonNull
  public final ImageView testDriveImg;

  @NonNull
  public final TextView testDriveTitleTv;

  private ActivityTestDriveLaunchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backArrow, @NonNull ImageView firstBulletPtImg,
      @NonNull TextView firstBulletPtTv, @NonNull TextView loginButton,
      @NonNull ImageView secondBulletPtImg, @NonNull TextView secondBulletPtTv,
      @NonNull TextView testDriveAgreementTv, @NonNull Button testDriveButton,
      @NonNull TextView testDriveExplainationTv, @NonNull ImageView testDriveImg,
      @NonNull TextView testDriveTitleTv) {
    this.rootView = rootView;
    this.backArrow = backArrow;
    this.firstBulletPtImg = firstBulletPtImg;
    this.firstBulletPtTv = firstBulletPtTv;
    this.loginButton = loginButton;
    this.secondBulletPtImg = secondBulletPtImg;
    this.secondBulletPtTv = secondBulletPtTv;
    this.testDriveAgreementTv = testDriveAgreementTv;
    this.testDriveButton = testDriveButton;
    this.testDriveExplainationTv = testDriveExplainationTv;
    this.testDriveImg = testDriveImg;
    this.testDriveTitleTv = testDriveTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestDriveLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so no container layout params apply and the caller must
    // attach the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestDriveLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself; with true it would return
    // parent, which is not this layout's root for bind to search.
    View root = inflater.inflate(R.layout.activity_test_drive_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestDriveLaunchBinding bind(@NonNull View rootView) {
    // Holds the id tried most recently; because the assignment comes before each lookup, its value
    // at any break is exactly the failing id.
    int id;
    missingId: {
      id = R.id.back_arrow;
      ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.first_bullet_pt_img;
      ImageView firstBulletPtImg = ViewBindings.findChildViewById(rootView, id);
      if (firstBulletPtImg == null) {
        break missingId;
      }

      id = R.id.first_bullet_pt_tv;
      TextView firstBulletPtTv = ViewBindings.findChildViewById(rootView, id);
      if (firstBulletPtTv == null) {
        break missingId;
      }

      id = R.id.login_button;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.second_bullet_pt_img;
      ImageView secondBulletPtImg = ViewBindings.findChildViewById(rootView, id);
      if (secondBulletPtImg == null) {
        break missingId;
      }

      id = R.id.second_bullet_pt_tv;
      TextView secondBulletPtTv = ViewBindings.findChildViewById(rootView, id);
      if (secondBulletPtTv == null) {
        break missingId;
      }

      id = R.id.test_drive_agreement_tv;
      TextView testDriveAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (testDriveAgreementTv == null) {
        break missingId;
      }

      id = R.id.test_drive_button;
      Button testDriveButton = ViewBindings.findChildViewById(rootView, id);
      if (testDriveButton == null) {
        break missingId;
      }

      id = R.id.test_drive_explaination_tv;
      TextView testDriveExplainationTv = ViewBindings.findChildViewById(rootView, id);
      if (testDriveExplainationTv == null) {
        break missingId;
      }

      id = R.id.test_drive_img;
      ImageView testDriveImg = ViewBindings.findChildViewById(rootView, id);
      if (testDriveImg == null) {
        break missingId;
      }

      id = R.id.test_drive_title_tv;
      TextView testDriveTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (testDriveTitleTv == null) {
        break missingId;
      }

      // Constructed only after all eleven lookups returned non-null; the cast to ConstraintLayout
      // throws ClassCastException if the layout root is another type.
      return new ActivityTestDriveLaunchBinding((ConstraintLayout) rootView, backArrow,
          firstBulletPtImg, firstBulletPtTv, loginButton, secondBulletPtImg, secondBulletPtTv,
          testDriveAgreementTv, testDriveButton, testDriveExplainationTv, testDriveImg,
          testDriveTitleTv);
    }
    // Example: if second_bullet_pt_tv is absent, the first five lookups pass, id holds
    // R.id.second_bullet_pt_tv at the break, and the exception message ends with its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
