/*
 * Wraps the view tree of R.layout.receipt_batch_close in typed, final fields so callers can reach
 * the header, credit, ebt, gc, report-end and footer views without doing their own lookups. Both
 * inflate overloads build the tree and hand its root to bind. bind finds every required child by
 * id and binds each included sub-layout through that sub-layout's own binding class. It then
 * passes everything to the private constructor. If any required view is absent, no binding is
 * created and bind throws a NullPointerException that names the missing resource, so a returned
 * binding never holds a null field.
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
 * Holds references only: nothing in this class sets text, visibility or contents, so all of that
 * is up to callers working through the public fields.
 */
public final class ReceiptBatchCloseBinding implements ViewBinding {
  /**
   * The layout root, exposed through getRoot; bind fills it by casting the view it was given to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTV;

  @NonNull
  public final ImageView allClosedBatchesReportFooterDivider;

  /**
   * Nested binding built from the view with id allClosedBatchesReportFooterRL; it has the same
   * type as reportFooterRL, so both footers expose the same children and a change to that footer
   * layout affects both.
   */
  @NonNull
  public final ReceiptBatchCloseFooterBinding allClosedBatchesReportFooterRL;

  @NonNull
  public final TextView batchLabelTV;

  @NonNull
  public final TextView batchNumTV;

  @NonNull
  public final LinearLayout creditBatchesContainer;

  /**
   * One of three ReceiptBatchCloseColumnsBinding instances, together with ebtColumnHeaders and
   * gcColumnHeaders, each bound from a different view id; that binding holds only its LinearLayout
   * root, so the column views must be reached through getRoot.
   */
  @NonNull
  public final ReceiptBatchCloseColumnsBinding creditColumnHeaders;

  @NonNull
  public final RelativeLayout creditEdcRL;

  @NonNull
  public final ImageView creditFooterDiv;

  @NonNull
  public final ReceiptBatchCloseCreditFooterBinding creditFooterRL;

  @NonNull
  public final ImageView creditHeaderDivider;

  @NonNull
  public final TextView dbTV;

  @NonNull
  public final TextView dbaNameTV;

  /**
   * Nested binding for the included detail-report columns view, bound by
   * ReceiptDetailReportColumnsBinding.bind during this class's bind.
   */
  @NonNull
  public final ReceiptDetailReportColumnsBinding detailReportColumns;

  @NonNull
  public final LinearLayout ebtBatchesContainer;

  @NonNull
  public final ImageView ebtBatchesDivider;

  @NonNull
  public final ImageView ebtBatchesDivider2;

  @NonNull
  public final ReceiptBatchCloseColumnsBinding ebtColumnHeaders;

  @NonNull
  public final ImageView ebtDivider;

  @NonNull
  public final ImageView ebtFooterDivider;

  @NonNull
  public final ReceiptBatchCloseEbtFooterBinding ebtFooterRL;

  @NonNull
  public final TextView ebtHeaderTV;

  @NonNull
  public final RelativeLayout ebtRL;

  @NonNull
  public final LinearLayout gcBatchesContainer;

  @NonNull
  public final ImageView gcBatchesDivider;

  @NonNull
  public final ImageView gcBatchesDivider2;

  @NonNull
  public final ReceiptBatchCloseColumnsBinding gcColumnHeaders;

  @NonNull
  public final ImageView gcFooterDivider;

  @NonNull
  public final ReceiptBatchCloseGiftCardFooterBinding gcFooterRL;

  @NonNull
  public final TextView gcHeaderTV;

  @NonNull
  public final RelativeLayout gcRL;

  @NonNull
  public final ImageView headerDivider;

  @NonNull
  public final TextView hostRspTV;

  @NonNull
  public final TextView merchantIdTV;

  @NonNull
  public final LinearLayout nameAddressPhoneLL;

  @NonNull
  public final TextView phoneTV;

  @NonNull
  public final ImageView reportEndBottomDivider;

  @NonNull
  public final TextView reportEndTV;

  @NonNull
  public final ReceiptBatchCloseFooterBinding reportFooterRL;

  /**
   * Nested binding for the included reversal view; like the other nested bindings it is created
   * only after its view id is found under the root.
   */
  @NonNull
  public final ReceiptDetailReportReversalBinding reversalFooter;

  @NonNull
  public final TextView statusTV;

  @NonNull
  public final LinearLayout terminalInfoLL;

  @NonNull
  public final TextView terminalNumTV;

  @NonNull
  public final TextView timestampTV;

  @NonNull
  public final TextView tipHeaderTV;

  /**
   * Private, so instances come only from bind. Many parameters share a type (TextView, ImageView,
   * ReceiptBatchCloseColumnsBinding), so swapping two arguments here or in the call in bind would
   * still compile but would wire the wrong views to the fields.
   */
  private ReceiptBatchCloseBinding(@NonNull LinearLayout rootView, @NonNull TextView addressTV,
      @NonNull ImageView allClosedBatchesReportFooterDivider,
      @NonNull ReceiptBatchCloseFooterBinding allClosedBatchesReportFooterRL,
      @NonNull TextView batchLabelTV, @NonNull TextView batchNumTV,
      @NonNull LinearLayout creditBatchesContainer,
      @NonNull ReceiptBatchCloseColumnsBinding creditColumnHeaders,
      @NonNull RelativeLayout creditEdcRL, @NonNull ImageView creditFooterDiv,
      @NonNull ReceiptBatchCloseCreditFooterBinding creditFooterRL,
      @NonNull ImageView creditHeaderDivider, @NonNull TextView dbTV, @NonNull TextView dbaNameTV,
      @NonNull ReceiptDetailReportColumnsBinding detailReportColumns,
      @NonNull LinearLayout ebtBatchesContainer, @NonNull ImageView ebtBatchesDivider,
      @NonNull ImageView ebtBatchesDivider2,
      @NonNull ReceiptBatchCloseColumnsBinding ebtColumnHeaders, @NonNull ImageView ebtDivider,
      @NonNull ImageView ebtFooterDivider, @NonNull ReceiptBatchCloseEbtFooterBinding ebtFooterRL,
      @NonNull TextView ebtHeaderTV, @NonNull RelativeLayout ebtRL,
      @NonNull LinearLayout gcBatchesContainer, @NonNull ImageView gcBatchesDivider,
      @NonNull ImageView gcBatchesDivider2,
      @NonNull ReceiptBatchCloseColumnsBinding gcColumnHeaders, @NonNull ImageView gcFooterDivider,
      @NonNull ReceiptBatchCloseGiftCardFooterBinding gcFooterRL, @NonNull TextView gcHeaderTV,
      @NonNull RelativeLayout gcRL, @NonNull ImageView headerDivider, @NonNull TextView hostRspTV,
      @NonNull TextView merchantIdTV, @NonNull LinearLayout nameAddressPhoneLL,
      @NonNull TextView phoneTV, @NonNull ImageView reportEndBottomDivider,
      @NonNull TextView reportEndTV, @NonNull ReceiptBatchCloseFooterBinding reportFooterRL,
      @NonNull ReceiptDetailReportReversalBinding reversalFooter, @NonNull TextView statusTV,
      @NonNull LinearLayout terminalInfoLL, @NonNull TextView terminalNumTV,
      @NonNull TextView timestampTV, @NonNull TextView tipHeaderTV) {
    this.rootView = rootView;
    this.addressTV = addressTV;
    this.allClosedBatchesReportFooterDivider = allClosedBatchesReportFooterDivider;
    this.allClosedBatchesReportFooterRL = allClosedBatchesReportFooterRL;
    this.batchLabelTV = batchLabelTV;
    this.batchNumTV = batchNumTV;
    this.creditBatchesContainer = creditBatchesContainer;
    this.creditColumnHeaders = creditColumnHeaders;
    this.creditEdcRL = creditEdcRL;
    this.creditFooterDiv = creditFooterDiv;
    this.creditFooterRL = creditFooterRL;
    this.creditHeaderDivider = creditHeaderDivider;
    this.dbTV = dbTV;
    this.dbaNameTV = dbaNameTV;
    this.detailReportColumns = detailReportColumns;
    this.ebtBatchesContainer = ebtBatchesContainer;
    this.ebtBatchesDivider = ebtBatchesDivider;
    this.ebtBatchesDivider2 = ebtBatchesDivider2;
    this.ebtColumnHeaders = ebtColumnHeaders;
    this.ebtDivider = ebtDivider;
    this.ebtFooterDivider = ebtFooterDivider;
    this.ebtFooterRL = ebtFooterRL;
    this.ebtHeaderTV = ebtHeaderTV;
    this.ebtRL = ebtRL;
    this.gcBatchesContainer = gcBatchesContainer;
    this.gcBatchesDivider = gcBatchesDivider;
    this.gcBatchesDivider2 = gcBatchesDivider2;
    this.gcColumnHeaders = gcColumnHeaders;
    this.gcFooterDivider = gcFooterDivider;
    this.gcFooterRL = gcFooterRL;
    this.gcHeaderTV = gcHeaderTV;
    this.gcRL = gcRL;
    this.headerDivider = headerDivider;
    this.hostRspTV = hostRspTV;
    this.merchantIdTV = merchantIdTV;
    this.nameAddressPhoneLL = nameAddressPhoneLL;
    this.phoneTV = phoneTV;
    this.reportEndBottomDivider = reportEndBottomDivider;
    this.reportEndTV = reportEndTV;
    this.reportFooterRL = reportFooterRL;
    this.reversalFooter = reversalFooter;
    this.statusTV = statusTV;
    this.terminalInfoLL = terminalInfoLL;
    this.terminalNumTV = terminalNumTV;
    this.timestampTV = timestampTV;
    this.tipHeaderTV = tipHeaderTV;
  }

  /**
   * Returns the LinearLayout that bind received; this is the view a caller adds to a hierarchy or
   * sets as content.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and is not attached
   * anywhere; the caller must place getRoot() in a hierarchy itself.
   */
  @NonNull
  public static ReceiptBatchCloseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiptBatchCloseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so parent only supplies layout params. With true,
    // LayoutInflater would return the parent rather than the layout root, and bind would then
    // search the wrong view.
    View root = inflater.inflate(R.layout.receipt_batch_close, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflation. A null parent with attachToParent set to true
      // throws a NullPointerException on this call.
      parent.addView(root);
    }
    // Returns only after every required child has been found; otherwise bind throws.
    return bind(root);
  }

  /**
   * Looks up each field's view in a fixed order, stops at the first one missing, and reports it.
   * Included layouts are first found as plain Views and then passed to their own binding's bind.
   */
  @NonNull
  public static ReceiptBatchCloseBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block to the throw below; the only way to
    // leave it normally is the return that builds the binding.
    missingId: {
      // The lookup order sets which id gets reported. For example, if addressTV and the
      // allClosedBatches views are found but batchLabelTV is missing, id holds R.id.batchLabelTV
      // at the break, and every later id goes unchecked.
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

      id = R.id.allClosedBatchesReportFooterRL;
      // An included layout is found as a plain View because its type comes from the included file;
      // the typed wrapper is built on the next step.
      View allClosedBatchesReportFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (allClosedBatchesReportFooterRL == null) {
        break missingId;
      }
      // The nested bind can throw on its own if the included view is wrong for it, so a failure
      // can come from inside this call rather than from the missing-id path.
      ReceiptBatchCloseFooterBinding binding_allClosedBatchesReportFooterRL = ReceiptBatchCloseFooterBinding.bind(allClosedBatchesReportFooterRL);

      id = R.id.batchLabelTV;
      TextView batchLabelTV = ViewBindings.findChildViewById(rootView, id);
      if (batchLabelTV == null) {
        break missingId;
      }

      id = R.id.batchNumTV;
      TextView batchNumTV = ViewBindings.findChildViewById(rootView, id);
      if (batchNumTV == null) {
        break missingId;
      }

      id = R.id.creditBatchesContainer;
      LinearLayout creditBatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (creditBatchesContainer == null) {
        break missingId;
      }

      id = R.id.creditColumnHeaders;
      View creditColumnHeaders = ViewBindings.findChildViewById(rootView, id);
      if (creditColumnHeaders == null) {
        break missingId;
      }
      // ReceiptBatchCloseColumnsBinding.bind only casts its argument, so a view with this id that
      // is not a LinearLayout fails here with a ClassCastException.
      ReceiptBatchCloseColumnsBinding binding_creditColumnHeaders = ReceiptBatchCloseColumnsBinding.bind(creditColumnHeaders);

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

      id = R.id.creditFooterRL;
      View creditFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (creditFooterRL == null) {
        break missingId;
      }
      ReceiptBatchCloseCreditFooterBinding binding_creditFooterRL = ReceiptBatchCloseCreditFooterBinding.bind(creditFooterRL);

      id = R.id.creditHeaderDivider;
      ImageView creditHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (creditHeaderDivider == null) {
        break missingId;
      }

      id = R.id.dbTV;
      TextView dbTV = ViewBindings.findChildViewById(rootView, id);
      if (dbTV == null) {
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
      ReceiptDetailReportColumnsBinding binding_detailReportColumns = ReceiptDetailReportColumnsBinding.bind(detailReportColumns);

      id = R.id.ebtBatchesContainer;
      LinearLayout ebtBatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (ebtBatchesContainer == null) {
        break missingId;
      }

      id = R.id.ebtBatchesDivider;
      ImageView ebtBatchesDivider = ViewBindings.findChildViewById(rootView, id);
      if (ebtBatchesDivider == null) {
        break missingId;
      }

      id = R.id.ebtBatchesDivider2;
      ImageView ebtBatchesDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (ebtBatchesDivider2 == null) {
        break missingId;
      }

      id = R.id.ebtColumnHeaders;
      View ebtColumnHeaders = ViewBindings.findChildViewById(rootView, id);
      if (ebtColumnHeaders == null) {
        break missingId;
      }
      // Same columns binding type as creditColumnHeaders, bound from the ebt header id.
      ReceiptBatchCloseColumnsBinding binding_ebtColumnHeaders = ReceiptBatchCloseColumnsBinding.bind(ebtColumnHeaders);

      id = R.id.ebtDivider;
      ImageView ebtDivider = ViewBindings.findChildViewById(rootView, id);
      if (ebtDivider == null) {
        break missingId;
      }

      id = R.id.ebtFooterDivider;
      ImageView ebtFooterDivider = ViewBindings.findChildViewById(rootView, id);
      if (ebtFooterDivider == null) {
        break missingId;
      }

      id = R.id.ebtFooterRL;
      View ebtFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (ebtFooterRL == null) {
        break missingId;
      }
      ReceiptBatchCloseEbtFooterBinding binding_ebtFooterRL = ReceiptBatchCloseEbtFooterBinding.bind(ebtFooterRL);

      id = R.id.ebtHeaderTV;
      TextView ebtHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (ebtHeaderTV == null) {
        break missingId;
      }

      id = R.id.ebtRL;
      RelativeLayout ebtRL = ViewBindings.findChildViewById(rootView, id);
      if (ebtRL == null) {
        break missingId;
      }

      id = R.id.gcBatchesContainer;
      LinearLayout gcBatchesContainer = ViewBindings.findChildViewById(rootView, id);
      if (gcBatchesContainer == null) {
        break missingId;
      }

      id = R.id.gcBatchesDivider;
      ImageView gcBatchesDivider = ViewBindings.findChildViewById(rootView, id);
      if (gcBatchesDivider == null) {
        break missingId;
      }

      id = R.id.gcBatchesDivider2;
      ImageView gcBatchesDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (gcBatchesDivider2 == null) {
        break missingId;
      }

      id = R.id.gcColumnHeaders;
      View gcColumnHeaders = ViewBindings.findChildViewById(rootView, id);
      if (gcColumnHeaders == null) {
        break missingId;
      }
      // Third columns binding, bound from the gc header id; all three share one type but stay
      // separate instances.
      ReceiptBatchCloseColumnsBinding binding_gcColumnHeaders = ReceiptBatchCloseColumnsBinding.bind(gcColumnHeaders);

      id = R.id.gcFooterDivider;
      ImageView gcFooterDivider = ViewBindings.findChildViewById(rootView, id);
      if (gcFooterDivider == null) {
        break missingId;
      }

      id = R.id.gcFooterRL;
      View gcFooterRL = ViewBindings.findChildViewById(rootView, id);
      if (gcFooterRL == null) {
        break missingId;
      }
      ReceiptBatchCloseGiftCardFooterBinding binding_gcFooterRL = ReceiptBatchCloseGiftCardFooterBinding.bind(gcFooterRL);

      id = R.id.gcHeaderTV;
      TextView gcHeaderTV = ViewBindings.findChildViewById(rootView, id);
      if (gcHeaderTV == null) {
        break missingId;
      }

      id = R.id.gcRL;
      RelativeLayout gcRL = ViewBindings.findChildViewById(rootView, id);
      if (gcRL == null) {
        break missingId;
      }

      id = R.id.headerDivider;
      ImageView headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.hostRspTV;
      TextView hostRspTV = ViewBindings.findChildViewById(rootView, id);
      if (hostRspTV == null) {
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

      id = R.id.reportEndBottomDivider;
      ImageView reportEndBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (reportEndBottomDivider == null) {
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
      // Second ReceiptBatchCloseFooterBinding, bound from a different view than
      // binding_allClosedBatchesReportFooterRL.
      ReceiptBatchCloseFooterBinding binding_reportFooterRL = ReceiptBatchCloseFooterBinding.bind(reportFooterRL);

      id = R.id.reversalFooter;
      View reversalFooter = ViewBindings.findChildViewById(rootView, id);
      if (reversalFooter == null) {
        break missingId;
      }
      ReceiptDetailReportReversalBinding binding_reversalFooter = ReceiptDetailReportReversalBinding.bind(reversalFooter);

      id = R.id.statusTV;
      TextView statusTV = ViewBindings.findChildViewById(rootView, id);
      if (statusTV == null) {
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

      // Reached only once all lookups succeed. The cast requires the root passed to bind to be a
      // LinearLayout, and a ClassCastException here comes only after every child has been found.
      return new ReceiptBatchCloseBinding((LinearLayout) rootView, addressTV,
          allClosedBatchesReportFooterDivider, binding_allClosedBatchesReportFooterRL, batchLabelTV,
          batchNumTV, creditBatchesContainer, binding_creditColumnHeaders, creditEdcRL,
          creditFooterDiv, binding_creditFooterRL, creditHeaderDivider, dbTV, dbaNameTV,
          binding_detailReportColumns, ebtBatchesContainer, ebtBatchesDivider, ebtBatchesDivider2,
          binding_ebtColumnHeaders, ebtDivider, ebtFooterDivider, binding_ebtFooterRL, ebtHeaderTV,
          ebtRL, gcBatchesContainer, gcBatchesDivider, gcBatchesDivider2, binding_gcColumnHeaders,
          gcFooterDivider, binding_gcFooterRL, gcHeaderTV, gcRL, headerDivider, hostRspTV,
          merchantIdTV, nameAddressPhoneLL, phoneTV, reportEndBottomDivider, reportEndTV,
          binding_reportFooterRL, binding_reversalFooter, statusTV, terminalInfoLL, terminalNumTV,
          timestampTV, tipHeaderTV);
    }
    // Converts the numeric id left by the last attempted lookup into its resource name in
    // package:type/entry form, so the message names the view instead of showing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning a partly filled binding, which keeps every @NonNull field
    // non-null for callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
