/*
 * Looks up the footer layout's thirteen text views by id once and holds them in final fields, so
 * callers can set report text without searching the view tree. inflate builds the layout and
 * passes its root to bind. bind looks for each id in declaration order and either returns a
 * binding with every field set or throws, naming the first id not found. The constructor is
 * private, so every instance comes through bind.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * Binds the sales detail report footer (record counts and totals), included twice by
 * SalesDetailReportBinding.
 */
public final class SalesDetailReportFooterBinding implements ViewBinding {
  /**
   * This is the inflated or given root itself. bind casts it, so the layout's root must be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All thirteen view fields are non-null once construction succeeds, because bind refuses to
   * build a binding when any one is absent.
   */
  @NonNull
  public final TextView cashRecordsTV;

  @NonNull
  public final TextView creditRecordsTV;

  @NonNull
  public final TextView nonCashFeeTV;

  @NonNull
  public final TextView nonCashFeeTitleTV;

  @NonNull
  public final TextView totalTV;

  @NonNull
  public final TextView totalTipTV;

  @NonNull
  public final TextView totalTipTitleTV;

  @NonNull
  public final TextView totalWithoutFeeTipTV;

  @NonNull
  public final TextView totalWithoutFeeTipTitleTV;

  @NonNull
  public final TextView totalWithoutNonCashTV;

  @NonNull
  public final TextView totalWithoutNonCashTitleTV;

  @NonNull
  public final TextView totalWithoutTipTV;

  @NonNull
  public final TextView totalWithoutTipTitleTV;

  /**
   * Takes views already found by bind, in the same order as the fields, and does no checks of its
   * own.
   */
  private SalesDetailReportFooterBinding(@NonNull RelativeLayout rootView, @NonNull TextView cashRecordsTV, @NonNull TextView creditRecordsTV, @NonNull TextView nonCashFeeTV, @NonNull TextView nonCashFeeTitleTV, @NonNull TextView totalTV, @NonNull TextView totalTipTV, @NonNull TextView totalTipTitleTV, @NonNull TextView totalWithoutFeeTipTV, @NonNull TextView totalWithoutFeeTipTitleTV, @NonNull TextView totalWithoutNonCashTV, @NonNull TextView totalWithoutNonCashTitleTV, @NonNull TextView totalWithoutTipTV, @NonNull TextView totalWithoutTipTitleTV) {
    this.rootView = rootView;
    this.cashRecordsTV = cashRecordsTV;
    this.creditRecordsTV = creditRecordsTV;
    this.nonCashFeeTV = nonCashFeeTV;
    this.nonCashFeeTitleTV = nonCashFeeTitleTV;
    this.totalTV = totalTV;
    this.totalTipTV = totalTipTV;
    this.totalTipTitleTV = totalTipTitleTV;
    this.totalWithoutFeeTipTV = totalWithoutFeeTipTV;
    this.totalWithoutFeeTipTitleTV = totalWithoutFeeTipTitleTV;
    this.totalWithoutNonCashTV = totalWithoutNonCashTV;
    this.totalWithoutNonCashTitleTV = totalWithoutNonCashTitleTV;
    this.totalWithoutTipTV = totalWithoutTipTV;
    this.totalWithoutTipTitleTV = totalWithoutTipTitleTV;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root to a container
   * itself.
   */
  @NonNull
  public static SalesDetailReportFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SalesDetailReportFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when attaching. The parent still supplies layout
    // params, while the root is added by hand below.
    View root = inflater.inflate(R.layout.sales_detail_report_footer, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SalesDetailReportFooterBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below. Reaching the return
    // means all thirteen views were found.
    missingId: {
      id = R.id.cashRecordsTV;
      // The lookups run in field order, which decides which missing id is reported when several
      // are absent.
      TextView cashRecordsTV = ViewBindings.findChildViewById(rootView, id);
      if (cashRecordsTV == null) {
        break missingId;
      }

      id = R.id.creditRecordsTV;
      TextView creditRecordsTV = ViewBindings.findChildViewById(rootView, id);
      if (creditRecordsTV == null) {
        break missingId;
      }

      id = R.id.nonCashFeeTV;
      TextView nonCashFeeTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTV == null) {
        break missingId;
      }

      id = R.id.nonCashFeeTitleTV;
      TextView nonCashFeeTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (nonCashFeeTitleTV == null) {
        break missingId;
      }

      id = R.id.totalTV;
      TextView totalTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTV == null) {
        break missingId;
      }

      id = R.id.totalTipTV;
      TextView totalTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTV == null) {
        break missingId;
      }

      id = R.id.totalTipTitleTV;
      TextView totalTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTV;
      TextView totalWithoutFeeTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutFeeTipTitleTV;
      TextView totalWithoutFeeTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutFeeTipTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTV;
      TextView totalWithoutNonCashTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutNonCashTitleTV;
      TextView totalWithoutNonCashTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutNonCashTitleTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTV;
      TextView totalWithoutTipTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTV == null) {
        break missingId;
      }

      id = R.id.totalWithoutTipTitleTV;
      TextView totalWithoutTipTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (totalWithoutTipTitleTV == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a RelativeLayout.
      return new SalesDetailReportFooterBinding((RelativeLayout) rootView, cashRecordsTV, creditRecordsTV, nonCashFeeTV, nonCashFeeTitleTV, totalTV, totalTipTV, totalTipTitleTV, totalWithoutFeeTipTV, totalWithoutFeeTipTitleTV, totalWithoutNonCashTV, totalWithoutNonCashTitleTV, totalWithoutTipTV, totalWithoutTipTitleTV);
    }
    // getResourceName gives the full resource name, in the form package:id/totalTV, for the
    // message. It throws if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails fast here instead of producing a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
