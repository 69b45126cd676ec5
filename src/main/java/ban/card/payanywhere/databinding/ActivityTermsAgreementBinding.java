/*
 * Binds the activity_terms_agreement layout: inflate builds the view tree and passes its root to
 * bind, which resolves the five required children by id and wraps them with the RelativeLayout
 * root. Lookups run in field order, and the first null ends the labeled block and raises an
 * exception naming that id, so a binding that is returned has no null fields.
 */
package ban.card.payanywhere.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ban.card.payanywhere.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrorex.view.CustomWebView;

public final class ActivityTermsAgreementBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button agree;

  @NonNull
  public final LinearLayout notice;

  @NonNull
  public final TextView noticeText;

  /**
   * CustomWebView comes from an outside library; the view under R.id.termsAgreementWebView must be
   * that class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CustomWebView termsAgreementWebView;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityTermsAgreementBinding(@NonNull RelativeLayout rootView, @NonNull Button agree,
      @NonNull LinearLayout notice, @NonNull TextView noticeText,
      @NonNull CustomWebView termsAgreementWebView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.agree = agree;
    this.notice = notice;
    this.noticeText = noticeText;
    this.termsAgreementWebView = termsAgreementWebView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermsAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTermsAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root, not parent; parent only
    // lends layout params.
    View root = inflater.inflate(R.layout.activity_terms_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTermsAgreementBinding bind(@NonNull View rootView) {
    int id;
    // On a miss, break leaves the block with id still set to the failing lookup; for example, a
    // missing toolbar puts the resource name of R.id.toolbar in the message.
    missingId: {
      id = R.id.agree;
      Button agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.notice;
      LinearLayout notice = ViewBindings.findChildViewById(rootView, id);
      if (notice == null) {
        break missingId;
      }

      id = R.id.noticeText;
      TextView noticeText = ViewBindings.findChildViewById(rootView, id);
      if (noticeText == null) {
        break missingId;
      }

      id = R.id.termsAgreementWebView;
      CustomWebView termsAgreementWebView = ViewBindings.findChildViewById(rootView, id);
      if (termsAgreementWebView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, matching the return type of
      // getRoot.
      return new ActivityTermsAgreementBinding((RelativeLayout) rootView, agree, notice, noticeText,
          termsAgreementWebView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
