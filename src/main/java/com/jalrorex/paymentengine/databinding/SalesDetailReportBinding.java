/*
 * Binds the sales_detail_report layout, whose root is a LinearLayout, to typed references for its
 * merchant and terminal text fields, dividers, a credit batch container and four included
 * sections, so code filling the report reaches each view directly. The inflate overloads build the
 * view tree and pass its root to bind, which resolves every required child by id in alphabetical
 * order of field name before calling the private constructor. Each included section is wrapped in
 * its own binding, and two of them share the footer binding type while covering different
 * sub-trees. A missing child stops bind with an exception naming that id.
 */
package com.jalrorex.paymentengine.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrorex.paymentengine.R;

/**
 * Implements ViewBinding so generic code can fetch the root through getRoot. Instances are created
 * only by bind, so every field below has passed a null check.
 */
public final class SalesDetailReportBinding implements ViewBinding {
  /**
   * The inflated root, private and reachable through getRoot, which returns it typed as
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTV;

  /**
   * Declared as an ImageView, so if the view found under this id is another class, the assignment
   * in bind throws ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ImageView allClosedBatchesReportFooterDivider;

  @NonNull
  public final LinearLayout creditBatchesContainer;

  @NonNull
  public final RelativeLayout creditEdcRL;

  @NonNull
  public final ImageView creditFooterDiv;

  @NonNull
  public final ImageView creditHeaderDivider;

  @NonNull
  public final TextView dbaNameTV;

  /**
   * Binding of an included sub-layout, not a view. Its own fields hold the column views below the
   * header.
   */
  @NonNull
  public final ReceiptDetailReportColumnsBinding detailReportColumns;

  /**
   * Declared as a plain View, unlike the ImageView dividers, so any view class is accepted for
   * this id.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final ImageView headerDivider;

  @NonNull
  public final TextView merchantIdTV;

  @NonNull
  public final LinearLayout nameAddressPhoneLL;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final TextView reportEndTV;

  /**
   * Same binding type as salesDetailsReportFooterRL but bound to a different id, so the two are
   * separate instances over separate sub-trees, and filling one leaves the other unchanged.
   */
  @NonNull
  public final SalesDetailReportFooterBinding reportFooterRL;

  /**
   * Binding for the included reversal section, resolved in bind from the child with this id.
   */
  @NonNull
  public final ReceiptDetailReportReversalBinding reversalFooter;

  @NonNull
  public final SalesDetailReportFooterBinding salesDetailsReportFooterRL;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout terminalInfoLL;

  @NonNull
  public final TextView terminalNumTV;

  @NonNull
  public final TextView timestampTV;

  @NonNull
  public final TextView tipHeaderTV;

  @NonNull
  public final TextView title;

  /**
   * Only assigns references, with no lookup or check, so correctness rests on bind passing each
   * view it found.
   */
  private SalesDetailReportBinding(@NonNull LinearLayout rootView, @NonNull TextView addressTV,
      @NonNull ImageView allClosedBatchesReportFooterDivider,
      @NonNull LinearLayout creditBatchesContainer, @NonNull RelativeLayout creditEdcRL,
      @NonNull ImageView creditFooterDiv, @NonNull ImageView creditHeaderDivider,
      @NonNull TextView dbaNameTV,
      @NonNull ReceiptDetailReportColumnsBinding detailReportColumns,
      @NonNull View divider1, @NonNull ImageView headerDivider,
      @NonNull TextView merchantIdTV, @NonNull LinearLayout nameAddressPhoneLL,
      @NonNull TextView phoneTV, @NonNull TextView reportEndTV,
      @NonNull SalesDetailReportFooterBinding reportFooterRL,
      @NonNull ReceiptDetailReportReversalBinding reversalFooter,
      @NonNull SalesDetailReportFooterBinding salesDetailsReportFooterRL,
      @NonNull TextView subtitle, @NonNull LinearLayout terminalInfoLL,
      @NonNull TextView terminalNumTV, @NonNull TextView timestampTV, @NonNull TextView tipHeaderTV,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.allClosedBatchesReportFooterDivider = allClosedBatchesReportFooterDivider;
    this.creditBatchesContainer = creditBatchesContainer;
    this.creditEdcRL = creditEdcRL;
    this.creditFooterDiv = creditFooterDiv;
    this.creditHeaderDivider = creditHeaderDivider;
    this.dbaNameTV = dbaNameTV;
    this.detailReportColumns = detailReportColumns;
    this.divider1 = divider1;
    this.headerDivider = headerDivider;
    this.merchantIdTV = merchantIdTV;
    this.nameAddressPhoneLL = nameAddressPhoneLL;
    this.phoneTV = phoneTV;
    this.reportEndTV = reportEndTV;
    this.reportFooterRL = reportFooterRL;
    this.reversalFooter = reversalFooter;
    this.salesDetailsReportFooterRL = salesDetailsReportFooterRL;
    this.subtitle = subtitle;
    this.terminalInfoLL = terminalInfoLL;
    this.terminalNumTV = terminalNumTV;
    this.timestampTV = timestampTV;
    this.tipHeaderTV = tipHeaderTV;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container LayoutParams and is returned
   * unattached.
   */
  @NonNull
  public static SalesDetailReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only so it can supply LayoutParams. Attaching is done by
   * addView when attachToParent is true, which requires a non-null parent, and the root then goes
   * through bind.
   */
  @NonNull
  public static SalesDetailReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sales_detail_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView, not rootView itself, so it also fits a tree inflated
   * elsewhere. The root must be a LinearLayout for the final cast.
   */
  @NonNull
  public static SalesDetailReportBinding bind(@NonNull View rootView) {
    // On the first missing child view, breaks out with its id left in "id".
    int id;
    // The block exits early on the first null lookup, leaving that id in id. With both addressTV
    // and title missing, only addressTV is named, because it is checked first.
    missingId: {
      id = R.id.addressTV;
      TextView addressTV = ViewBindings.findChildViewById(rootView, id);
      if (addressTV == null) {
        break missingId;
      }

      id = R.id.allClosedBatchesReportFooterDivider;
      ImageView allClosedBatchesReportFooterDivider = ViewBindings.findChildViewById(rootView, id);
      if (allClosedBatchesReportFooterDivider == null) {
        break missingId;
      }

      id = R.id.creditBatchesContainer;
      LinearLayout creditBatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (creditBatchesContainer == null) {
        break missingId;
      }

      id = R.id.creditEdcRL;
      RelativeLayout creditEdcRL = ViewBindings.findChildViewById(rootView, id);
      if (creditEdcRL == null) {
        break missingId;
      }

      id = R.id.creditFooterDiv;
      ImageView creditFooterDiv = ViewBindings.findChildViewById(rootView, id);
      if (creditFooterDiv == null) {
        break missingId;
      }

      id = R.id.creditHeaderDivider;
      ImageView creditHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (creditHeaderDivider == null) {
        break missingId;
      }

      id = R.id.dbaNameTV;
      TextView dbaNameTV = ViewBindings.findChildViewById(rootView, id);
      if (dbaNameTV == null) {
        break missingId;
      }

      id = R.id.detailReportColumns;
      View detailReportColumns = ViewBindings.findChildViewById(rootView, id);
      if (detailReportColumns == null) {
        break missingId;
      }
      // The include's root is found as a plain View, then the nested binding resolves its own
      // children before divider1 and the later ids here are checked.
      ReceiptDetailReportColumnsBinding binding_detailReportColumns = ReceiptDetailReportColumnsBinding.bind(detailReportColumns);

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      ImageView headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.merchantIdTV;
      TextView merchantIdTV = ViewBindings.findChildViewById(rootView, id);
      if (merchantIdTV == null) {
        break missingId;
      }

      id = R.id.nameAddressPhoneLL;
      LinearLayout nameAddressPhoneLL = ViewBindings.findChildViewById(rootView, id);
      if (nameAddressPhoneLL == null) {
        break missingId;
      }

      id = R.id.phoneTV;
      TextView phoneTV = ViewBindings.findChildViewById(rootView, id);
      if (phoneTV == null) {
        break missingId;
      }

      id = R.id.reportEndTV;
      TextView reportEndTV = ViewBindings.findChildViewById(rootView, id);
      if (reportEndTV == null) {
        break missingId;
      }

      id = R.id.reportFooterRL;
      View reportFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (reportFooterRL == null) {
        break missingId;
      }
      // Same type as the footer bound at salesDetailsReportFooterRL, but built from the view with
      // the reportFooterRL id.
      SalesDetailReportFooterBinding binding_reportFooterRL = SalesDetailReportFooterBinding.bind(reportFooterRL);

      id = R.id.reversalFooter;
      View reversalFooter = ViewBindings.findChildViewById(rootView, id);
      if (reversalFooter == null) {
        break missingId;
      }
      // The reversal include is checked for presence here and then bound through its own binding
      // class.
      ReceiptDetailReportReversalBinding binding_reversalFooter = ReceiptDetailReportReversalBinding.bind(reversalFooter);

      id = R.id.salesDetailsReportFooterRL;
      View salesDetailsReportFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (salesDetailsReportFooterRL == null) {
        break missingId;
      }
      // A second footer binding, built from its own child, so both footer instances exist before
      // the remaining ids are checked.
      SalesDetailReportFooterBinding binding_salesDetailsReportFooterRL = SalesDetailReportFooterBinding.bind(salesDetailsReportFooterRL);

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.terminalInfoLL;
      LinearLayout terminalInfoLL = ViewBindings.findChildViewById(rootView, id);
      if (terminalInfoLL == null) {
        break missingId;
      }

      id = R.id.terminalNumTV;
      TextView terminalNumTV = ViewBindings.findChildViewById(rootView, id);
      if (terminalNumTV == null) {
        break missingId;
      }

      id = R.id.timestampTV;
      TextView timestampTV = ViewBindings.findChildViewById(rootView, id);
      if (timestampTV == null) {
        break missingId;
      }

      id = R.id.tipHeaderTV;
      TextView tipHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (tipHeaderTV == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all lookups above found their views. The cast narrows the root to the
      // type getRoot returns.
      return new SalesDetailReportBinding((LinearLayout) rootView, addressTV,
          allClosedBatchesReportFooterDivider, creditBatchesContainer, creditEdcRL,
          creditFooterDiv, creditHeaderDivider, dbaNameTV, binding_detailReportColumns, divider1,
          headerDivider, merchantIdTV, nameAddressPhoneLL, phoneTV, reportEndTV,
          binding_reportFooterRL, binding_reversalFooter, binding_salesDetailsReportFooterRL,
          subtitle, terminalInfoLL, terminalNumTV, timestampTV, tipHeaderTV, title);
    }
    // Reached only through break, so id names the first missing child, and getResourceName expands
    // it to a package:type/entry string, for example one ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
