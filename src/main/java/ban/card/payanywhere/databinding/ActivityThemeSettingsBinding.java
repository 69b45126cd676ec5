/*
 * Holds typed references to the views of the R.layout.activity_theme_settings layout, so a screen
 * can reach its radio buttons, title texts, group, banner and toolbar without calling findViewById
 * again. A caller gets an instance in one of two ways: inflate builds the layout and passes the
 * new root to bind, or bind is called on a view tree the caller already has. bind checks each
 * required child in a fixed order and throws a NullPointerException naming the first absent id.
 * Because the constructor is private and is only reached after every check passes, a returned
 * object has every view field set. getRoot returns the top ConstraintLayout that the fields hang
 * under.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.panywhere.presentation.databinding.TestDriveBannerLayoutBinding;

public final class ActivityThemeSettingsBinding implements ViewBinding {
  /**
   * Top view of the layout; bind casts the given root to ConstraintLayout, so a root of any other
   * class fails with ClassCastException before any child is checked.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind takes it from the root cast instead of a child lookup, so it can
   * never cause the missing-view error.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final ConstraintLayout linearLayout2;

  /**
   * A ConstraintLayout Group, so setting its visibility also changes the visibility of the views
   * it references in the layout.
   */
  @NonNull
  public final Group qsrGroup;

  @NonNull
  public final RadioButton qsrModeRB;

  @NonNull
  public final ConstraintLayout qsrTextLayout;

  @NonNull
  public final TextView qsrTitleTv;

  @NonNull
  public final RadioButton retailModeRB;

  @NonNull
  public final ConstraintLayout retailTextLayout;

  @NonNull
  public final TextView retailTitleTv;

  @NonNull
  public final RadioButton terminalModeRB;

  @NonNull
  public final ConstraintLayout terminalTextLayout;

  @NonNull
  public final TextView terminalTitleTv;

  /**
   * Nested binding for the included banner, so callers reach the banner's own views through it
   * rather than through a raw View.
   */
  @NonNull
  public final TestDriveBannerLayoutBinding testDriveBanner;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityThemeSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout linearLayout, @NonNull ConstraintLayout linearLayout2,
      @NonNull Group qsrGroup, @NonNull RadioButton qsrModeRB,
      @NonNull ConstraintLayout qsrTextLayout, @NonNull TextView qsrTitleTv,
      @NonNull RadioButton retailModeRB, @NonNull ConstraintLayout retailTextLayout,
      @NonNull TextView retailTitleTv, @NonNull RadioButton terminalModeRB,
      @NonNull ConstraintLayout terminalTextLayout, @NonNull TextView terminalTitleTv,
      @NonNull TestDriveBannerLayoutBinding testDriveBanner, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.qsrGroup = qsrGroup;
    this.qsrModeRB = qsrModeRB;
    this.qsrTextLayout = qsrTextLayout;
    this.qsrTitleTv = qsrTitleTv;
    this.retailModeRB = retailModeRB;
    this.retailTextLayout = retailTextLayout;
    this.retailTitleTv = retailTitleTv;
    this.terminalModeRB = terminalModeRB;
    this.terminalTextLayout = terminalTextLayout;
    this.terminalTitleTv = terminalTitleTv;
    this.testDriveBanner = testDriveBanner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater cannot build layout params for the root from its layout_
    // attributes, and the view is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here so the inflated root itself is returned; parent is still
    // passed so the root gets layout params built from its layout_ attributes.
    View root = inflater.inflate(R.layout.activity_theme_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // If bind throws, the root has already been added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static ActivityThemeSettingsBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first required view that is missing.
    int id;
    missingId: {
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.linearLayout2;
      // findChildViewById searches the children of rootView and their descendants but not rootView
      // itself; null means no such view below the root.
      ConstraintLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.qsrGroup;
      Group qsrGroup = ViewBindings.findChildViewById(rootView, id);
      if (qsrGroup == null) {
        break missingId;
      }

      id = R.id.qsrModeRB;
      RadioButton qsrModeRB = ViewBindings.findChildViewById(rootView, id);
      if (qsrModeRB == null) {
        break missingId;
      }

      id = R.id.qsrTextLayout;
      ConstraintLayout qsrTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (qsrTextLayout == null) {
        break missingId;
      }

      id = R.id.qsr_title_tv;
      TextView qsrTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (qsrTitleTv == null) {
        break missingId;
      }

      id = R.id.retailModeRB;
      RadioButton retailModeRB = ViewBindings.findChildViewById(rootView, id);
      if (retailModeRB == null) {
        break missingId;
      }

      id = R.id.retailTextLayout;
      ConstraintLayout retailTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (retailTextLayout == null) {
        break missingId;
      }

      id = R.id.retail_title_tv;
      TextView retailTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (retailTitleTv == null) {
        break missingId;
      }

      id = R.id.terminalModeRB;
      RadioButton terminalModeRB = ViewBindings.findChildViewById(rootView, id);
      if (terminalModeRB == null) {
        break missingId;
      }

      id = R.id.terminalTextLayout;
      ConstraintLayout terminalTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (terminalTextLayout == null) {
        break missingId;
      }

      id = R.id.terminal_title_tv;
      TextView terminalTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (terminalTitleTv == null) {
        break missingId;
      }

      id = R.id.test_drive_banner;
      View testDriveBanner = ViewBindings.findChildViewById(rootView, id);
      if (testDriveBanner == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so the nested binding always receives a real
      // view.
      TestDriveBannerLayoutBinding binding_testDriveBanner = TestDriveBannerLayoutBinding.bind(testDriveBanner);

      // Check order decides what the error names: with both the banner and the toolbar absent, the
      // message names test_drive_banner because it is checked first.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast a second time here and passed both as rootView and as linearLayout.
      return new ActivityThemeSettingsBinding((ConstraintLayout) rootView, linearLayout,
          linearLayout2, qsrGroup, qsrModeRB, qsrTextLayout, qsrTitleTv, retailModeRB,
          retailTextLayout, retailTitleTv, terminalModeRB, terminalTextLayout, terminalTitleTv,
          binding_testDriveBanner, toolbar);
    }
    // id still holds the value set just before the failing check, and getResourceName turns it
    // into the package:type/name form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
